/*
 * Edits one saved expense. It loads the expense and its line items from preferences, fills the
 * form, lets the user change fields and items, and posts the result to the update endpoint.
 * Startup reads the cached expense, builds the payment and GST spinners, and starts an
 * asynchronous category fetch. That fetch's callback caches the categories, fills the category
 * spinner and reapplies the saved selections, and startup then fills the fields and the item list.
 * Line items are shared with ExpensesEdititemAdapter, and this activity is registered as its
 * OnEditTextChanged listener so that totals are recomputed on edits. Saving validates the form,
 * resolves the category id from the spinner index, sends the body through updateExpenses and
 * closes the screen on success; an HTTP 401 clears all preferences and opens the login screen.
 */
package com.torvavel.accounts.android.activity.expenses;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.expenses.ExpensesEdititemAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.database.SQLiteHelper;
import com.torvavel.accounts.android.interfaces.OnEditTextChanged;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields that the startup steps, the spinner and click callbacks, and the
 * network callbacks all read and write, so the order of those calls matters.
 */
@SuppressWarnings("ALL")
public class EditExpensesItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnEditTextChanged {

    Context mContext;
    Toolbar mToolbar;
    ActionBar actionBar;
    RecyclerView recyclerView;
    LinearLayout cardView, llRoot;
    EditText edtTotalAmount;
    private RelativeLayout layoutActionSheet;
    SQLiteHelper helper;
    /**
     * Category names in the same order as the cached CategoryDetails array, so a category spinner
     * position is also an index into that array.
     */
    ArrayList<String> lstExpense = new ArrayList<>();
    Dialog dialogPick;
    /**
     * The expense being edited, taken from the first entry of arrayExpenses; it supplies the form
     * defaults and the expenses_id sent on update.
     */
    JSONObject jObjectData;
    JSONArray arrayExpenses;

    /**
     * Rebuilt on save from the ExpenseData preference without the selected entry, then the edited
     * expense is appended.
     */
    ArrayList<JSONObject> lstExpenseData = new ArrayList<>();

    ArrayList<String> arrayListGst;
    ArrayList<String> lstPaymentType;
    /**
     * Labels keep the percent sign; it is stripped before comparing with the stored GST_percentage
     * and before sending.
     */
    String[] gst_percentage = {"0%", "0.25%", "3%", "5%", "12%", "18%", "28%"};
    /**
     * Written by the GST spinner handler and updateTotalItem: SubTotalTax is the item subtotal
     * times the rate over 100, and finalAmount is the subtotal plus that tax.
     */
    Double finalAmount, SubTotalTax = 0.0;

    String imgPath, filePath, posSalePer, posUom;
    ExpensesEdititemAdapter rvAdapter;

    List<EditText> myArray2 = new ArrayList<>();
    /**
     * sp_category_def starts at -1, meaning no category matched yet; it becomes a real index once
     * setSpinner finds the stored category or the user picks one.
     */
    int count = 0, gst_per_default = 0, payment_type_def = 0, sp_category_def = -1, day_first, month_first, year_first;

    private Animation showPicker, hidePicker;

    /**
     * Draft of the edited expense: seeded with the stored values in setDefaultData and overwritten
     * with form values in validateEditText.
     */
    JSONObject jsonObject = new JSONObject();
    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    ArrayList<String> arrayListName = new ArrayList<>();
    Double totalQuantity = 0.0, totalAmount = 0.0;
    /**
     * Item rows shared with ExpensesEdititemAdapter; this activity only reads it, summing the
     * amount and quantity of entries that have a non-empty amount.
     */
    ArrayList<JSONObject> lstItemDetails = new ArrayList<JSONObject>();

    OnEditTextChanged onEditTextChanged;

    /**
     * These values match the literals 1 and 2 that imageBrowse tests, and onActivityResult tells
     * the two results apart by them.
     */
    static final int PICK_IMAGE_REQUEST = 1, CAPTURE_IMAGE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every step in init looks views up by id.
        setContentView(R.layout.activity_edit_expenses_item);

        mContext = EditExpensesItemActivity.this;
        // init runs before setActionBar; all of its failures are caught inside it, so the toolbar
        // is still set up even when the cached data cannot be parsed.
        init();
        setActionBar();

    }

    private void init() {
        try {
            onEditTextChanged = this;
            // The cached list must be valid JSON with at least one entry; otherwise the catch
            // below ends init early, and the later listeners, the list setup and the defaults are
            // skipped.
            arrayExpenses = new JSONArray(PreferenceClass.getStringPreferences(mContext, "expenses_data"));
            Log.e("arrayExpenses 12 ", "" + arrayExpenses);
            lstPaymentType = new ArrayList<>();
            // Reading the value with getString and parsing it again accepts "expenses" whether it
            // is stored as a JSON string or as a nested object.
            jObjectData = new JSONObject(arrayExpenses.getJSONObject(0).getString("expenses"));
            Log.e("jObjectData 12 ", "" + jObjectData);
            Log.e("jObjectData ", jObjectData.toString());
            // Payment types must exist before setSpinner, which reads lstPaymentType.get(0).
            selectPaymentType();
            // The fetch returns at once; its callback runs later and calls setSpinner again after
            // the category list has been rebuilt.
            getExpensesCategory();
            // At this point the category lookup uses whatever CategoryDetails is already cached,
            // and lstExpense is still empty, so the category selection is applied again from the
            // fetch callback.
            setSpinner();


            helper = new SQLiteHelper(mContext);
            ((EditText) findViewById(R.id.edt_expense_date)).setOnClickListener(this);
            ((Button) findViewById(R.id.btn_saveExpense)).setOnClickListener(this);
            ((TextView) findViewById(R.id.tvItemDetails)).setOnClickListener(this);
            ((RelativeLayout) findViewById(R.id.rl_uploadImage)).setOnClickListener(this);
            ((Spinner) findViewById(R.id.sp_Expense_Category)).setOnItemSelectedListener(this);
            ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
            // The list must have its layout manager before setDefaultData attaches the adapter.
            recyclerView = (RecyclerView) findViewById(R.id.recyclerViewItems);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // Runs last because it fills views and the adapter set up above.
            setDefaultData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the default title with the custom toolbar title view and wires its back image to
     * onBackPressed.
     */
    private void setActionBar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Edit_Expense));

        ((ImageView) mToolbar.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

    }

    //load the items of the selected expense
    private void getExpenseItemList() {

        // Totals are reset so that repeated calls do not add onto earlier sums.
        totalAmount = 0.0;
        totalQuantity = 0.0;

        arrayListItem = new ArrayList<>();
        arrayListItem.clear();
        Log.e("dfdfgdfg", PreferenceClass.getStringPreferences(mContext, "selectedExpense"));
        try {
            // A stored string of 20 characters or fewer is treated as no selected expense, and
            // nothing is shown.
            if (PreferenceClass.getStringPreferences(mContext, "selectedExpense").length() > 20) {
                JSONArray arrayList = new JSONObject(PreferenceClass.getStringPreferences(mContext, "selectedExpense")).getJSONArray("expenses_items");

                for (int i = 0; i < arrayList.length(); i++) {
                    arrayListItem.add(arrayList.getJSONObject(i));
                    // Quantity and amount are stored as strings; for example, items with
                    // quantities "2" and "1" and amounts "100" and "50" give 3.0 and 150.0.
                    totalQuantity = totalQuantity + Double.parseDouble(arrayList.getJSONObject(i).getString("quantity"));
                    totalAmount = totalAmount + Double.parseDouble(arrayList.getJSONObject(i).getString("amount"));
                }

                ((TextView) findViewById(R.id.tvQuantity_total_set)).setText("" + totalQuantity);
                ((TextView) findViewById(R.id.tv_ExpenseTotalAmount)).setText("" + "Total: " + totalAmount);
                Log.e("arrayListItem ex", arrayListItem.toString());
                rvAdapter = new ExpensesEdititemAdapter(mContext, arrayListItem, lstItemDetails, EditExpensesItemActivity.this, onEditTextChanged);
                recyclerView.setAdapter(rvAdapter);
                rvAdapter.notifyDataSetChanged();

                // With more than one item the list section is shown and the description is hidden;
                // a single item shows the description instead.
                if (arrayList.length() > 1) {
                    ((TextView) findViewById(R.id.tv_ExpenseTotalAmount)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_ExpenseDes)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.ll_main)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.tv_ExpenseTotalAmount)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_ExpenseDes)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.ll_main)).setVisibility(View.GONE);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setDefaultData() {
        try {

            // Cleared first so that the rows below are not appended to rows from an earlier call.
            arrayListItem.clear();

            String dateTime = jObjectData.getString("expenses_date");
            SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            // Stored dates carry a time part; only the day, month and year are kept for display as
            // dd-MM-yyyy, which is the format updateExpenses parses back.
            SimpleDateFormat dpf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            try {
                String date = spf.format(dpf.parse(dateTime));
                ((EditText) findViewById(R.id.edt_expense_date)).setText(date);
            } catch (ParseException e) {
                // On a parse failure the date field stays unchanged, and the rest of the defaults
                // still load.
                e.printStackTrace();
            }

            ((EditText) findViewById(R.id.edt_expense_description)).setText(jObjectData.getString("description"));

            // Items come from the same first cached entry as jObjectData.
            JSONArray arrayList = arrayExpenses.getJSONObject(0).getJSONArray("expenses_items");
            Log.e("dxcxdv cv", arrayList.toString());

            for (int i = 0; i < arrayList.length(); i++) {

                arrayListItem.add(arrayList.getJSONObject(i));

            }

            Log.e("arrayListItem  ", "" + arrayListItem);

            rvAdapter = new ExpensesEdititemAdapter(mContext, arrayListItem, lstItemDetails, EditExpensesItemActivity.this, onEditTextChanged);
            recyclerView.setAdapter(rvAdapter);
            rvAdapter.notifyDataSetChanged();

            // Amount and quantity sums are taken only over items with a non-empty amount; for
            // example, amounts "100" and "" with quantities "2" and "5" give 100.0 and 2.0.
            Double lst_edt_quantity = 0.0;
            Double lst_qty = 0.0;

            if (arrayListItem.size() > 0) {

                for (int i = 0; i < arrayListItem.size(); i++) {
                    if (arrayListItem.get(i).has("amount") && !arrayListItem.get(i).getString("amount").isEmpty()) {
                        Log.e("ledt_quantity empty45 ", arrayListItem.toString());
                        lst_edt_quantity = lst_edt_quantity + Double.parseDouble(arrayListItem.get(i).getString("amount"));
                        lst_qty = lst_qty + Double.parseDouble(arrayListItem.get(i).getString("quantity"));

                        Log.e("lst edt_quantity54 ", lst_edt_quantity.toString());
                        Log.e("lst qty 154 ", lst_qty.toString());

                    }

                    Log.e("lst edt_quantityd 32 54", lst_edt_quantity.toString());
                    Log.e("lst qty 145 ", lst_qty.toString());

                }

            }

            ((EditText) findViewById(R.id.edt_ref_no)).setText(jObjectData.getString("reference_number"));
            ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(jObjectData.getString("total_amount"));
            ((TextView) findViewById(R.id.tvSub_Toatal)).setText(jObjectData.getString("taxable_amount"));
            ((TextView) findViewById(R.id.tvTotal_Qty1)).setText("" + lst_qty);
            ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(jObjectData.getString("tax_amount"));

            // Must follow the field setup above; it installs the GST and payment adapters with the
            // stored selections.
            setSpinnerDefaultValue();

            // Seeds the draft with the stored values; validateEditText later overwrites each key
            // with what is on screen.
            jsonObject.putOpt("category_id", jObjectData.getString("category_id"));
            jsonObject.putOpt("expenses_date", jObjectData.getString("expenses_date"));
            jsonObject.putOpt("description", jObjectData.getString("description"));
            jsonObject.putOpt("total_amount", jObjectData.getString("total_amount"));
            jsonObject.putOpt("payment_type", jObjectData.getString("payment_type"));
            jsonObject.putOpt("reference_number", jObjectData.getString("reference_number"));
            jsonObject.putOpt("taxable_amount", jObjectData.getString("taxable_amount"));
            jsonObject.putOpt("tax_amount", jObjectData.getString("tax_amount"));
            jsonObject.putOpt("GST_percentage", jObjectData.getString("GST_percentage"));
            jsonObject.putOpt("payment_type", jObjectData.getString("payment_type"));


            // Maps the stored category id to its name through the cached categories; the name is
            // held only in this local.
            JSONArray jsonArray = new JSONArray(PreferenceClass.getStringPreferences(mContext, "CategoryDetails"));

            String category_id = jObjectData.getString("category_id");
            String todo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("id").equals(category_id)) {
                    todo = jsonArray.getJSONObject(i).getString("category_name");

                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    private void setSpinnerDefaultValue() {
        try {

            // Finds the index whose label, without the percent sign, equals the stored
            // GST_percentage; for example, stored "18" matches "18%" at index 5, and no match
            // keeps the previous gst_per_default.
            for (int i = 0; i < gst_percentage.length; i++) {


                if (gst_percentage.length != 0) {

                    if (jObjectData.getString("GST_percentage").equals(gst_percentage[i].replace("%", ""))) {

                        gst_per_default = i;

                        Log.e("posiotion ", "" + i);
                    } else {
                        Log.e("posiotion not ", "" + i);
                    }
                }

                ((Spinner) findViewById(R.id.sp_gstPercentage)).setOnItemSelectedListener(this);
                // The GST and payment adapters are set inside the loop, so the last pass leaves
                // them in place with the final gst_per_default selection.
                ArrayAdapter SpinnerAdapterm = new ArrayAdapter(this, android.R.layout.simple_spinner_item, gst_percentage);
                SpinnerAdapterm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) findViewById(R.id.sp_gstPercentage)).setAdapter(SpinnerAdapterm);
                ((Spinner) findViewById(R.id.sp_gstPercentage)).setSelection(gst_per_default);

                ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, lstPaymentType);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) findViewById(R.id.sp_payment_type)).setAdapter(adapter);

                // Any stored payment type other than "Cash" selects index 1, which is "Cheque".
                if (jObjectData.getString("payment_type").equals("Cash")) {
                    ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(0);
                } else {
                    ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Handling clicks, implemented from View.OnClickListener
    @Override
    public void onClick(View view) {

        // This activity is the click listener for the form views and for the two picker dialog
        // entries.
        switch (view.getId()) {

            case R.id.edt_expense_date:
                showCalender();
                break;

            case R.id.btn_saveExpense:
                validateEditText();
                break;

            case R.id.tvItemDetails:
                validateVisibility();
                break;

            case R.id.rl_uploadImage:
                imagePickertDialog();
                break;

            // Relies on dialogPick having been created by imagePickertDialog, the only place these
            // two ids get this listener.
            case R.id.txtFromCamera:
                imageBrowse(CAPTURE_IMAGE);
                if (dialogPick.isShowing()) {
                    dialogPick.dismiss();
                }
                break;

            case R.id.txtFromGallery:
                imageBrowse(PICK_IMAGE_REQUEST);
                if (dialogPick.isShowing()) {
                    dialogPick.dismiss();
                }

                break;
            case R.id.edt_quantity:

                try {

                    // The view's tag must hold the row position as an integer string; any other
                    // tag throws and is caught below.
                    int pos = Integer.parseInt(view.getTag().toString());

                    Double lst_edt_quantit = 0.0;
                    Double lst_qty = 0.0;

                    // These sums stay local and are not written to any view.
                    if (lstItemDetails.size() > 0) {

                        for (int j = 0; j < lstItemDetails.size(); j++) {
                            if (lstItemDetails.get(j).has("amount") && !lstItemDetails.get(j).getString("amount").isEmpty()) {
                                lst_edt_quantit = lst_edt_quantit + Double.parseDouble(lstItemDetails.get(j).getString("amount"));
                                lst_qty = lst_qty + Double.parseDouble(lstItemDetails.get(j).getString("quantity"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
        }
    }


    /**
     * A fresh untitled dialog is built on each tap; its gallery and camera entries route back to
     * onClick, which launches the picker and dismisses this dialog.
     */
    private void imagePickertDialog() {

        dialogPick = new Dialog(mContext);
        dialogPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPick.setContentView(R.layout.image_picker);
        ((TextView) dialogPick.findViewById(R.id.txtFromGallery)).setOnClickListener(this);
        ((TextView) dialogPick.findViewById(R.id.txtFromCamera)).setOnClickListener(this);
        dialogPick.show();


    }

    //Disply spinner value
    private void setSpinner() {
        try {
            // The GST labels are copied into a list so that they can be compared with the stored
            // percentage without the percent sign.
            arrayListGst = new ArrayList<>();
            for (int i = 0; i < gst_percentage.length; i++) {
                arrayListGst.add(gst_percentage[i]);
            }
            String gstPercentage = jObjectData.getString("GST_percentage");
            // The last matching index wins; with no match gst_per_default keeps its earlier value.
            for (int i = 0; i < arrayListGst.size(); i++) {
                if (arrayListGst.get(i).replace("%", "").equals(gstPercentage)) {
                    gst_per_default = i;
                    Log.e("sp_category_def   ", "" + sp_category_def);

                } else {
                    Log.e("sp_category_def k  ", "" + i);
                }
            }

            Log.e("gst_per_default  ", "" + gst_per_default);
            Log.e("arrayListGst fgvdg", "" + arrayListGst);
            ((Spinner) findViewById(R.id.sp_gstPercentage)).setSelection(gst_per_default);

            // The stored category id is turned into a name through the cached categories, and that
            // name into a spinner position, since the spinner lists names only.
            JSONArray jsonArrayCategory = new JSONArray(PreferenceClass.getStringPreferences(mContext, "CategoryDetails"));
            Log.e("jsonArrayCategory fgvdg", "" + jsonArrayCategory);
            String category_id = jObjectData.getString("category_id");

            String category_name = "";

            for (int i = 0; i < jsonArrayCategory.length(); i++) {

                if (jsonArrayCategory.getJSONObject(i).getString("id").equals(category_id)) {
                    Log.e("category_id fgvdg", jsonArrayCategory.getJSONObject(i).getString("id") + "  " + category_id);
                    category_name = jsonArrayCategory.getJSONObject(i).getString("category_name");
                } else {
                    Log.e("category_id else", jsonArrayCategory.getJSONObject(i).getString("id") + "  " + category_id);

                }
            }

            for (int i = 0; i < lstExpense.size(); i++) {

                // Names are compared after trimming; if none matches, sp_category_def keeps its
                // previous value, which is -1 before any match or pick.
                if (lstExpense.get(i).trim().equals(category_name.trim())) {

                    sp_category_def = i;

                    Log.e("sp_category_def   ", "" + sp_category_def);

                } else {
                    Log.e("sp_category_def k  ", "" + i);
                }

            }

            ((Spinner) findViewById(R.id.sp_Expense_Category)).setSelection(sp_category_def);

            String payment_type = jObjectData.getString("payment_type");

            // lstPaymentType.get(0) is "Cash", so any stored payment type other than "Cash"
            // selects "Cheque".
            if (lstPaymentType.get(0).equals(payment_type)) {
                ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(0);
            } else {
                ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(1);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //call api for expense category
    private void getExpensesCategory() {

        // The progress dialog is dismissed in the callback whatever the status code.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery androidQuery = new AQuery(mContext);

        AjaxCallback<JSONObject> CallApi = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }

                // Only HTTP 200 with a "success" status updates the categories; other 200 bodies
                // are ignored.
                if (status.getCode() == 200) {

                    try {
                        if (json.getString("status").equals("success")) {
                            JSONArray response = json.getJSONArray("details");
                            // An empty or missing details array leaves the older cached categories
                            // in place.
                            if (response != null && response.length() > 0) {
                                PreferenceClass.setStringPreference(mContext, "CategoryDetails", response.toString());
                            }
                            // setCategory must run first, because setSpinner maps the category
                            // name to a position in lstExpense.
                            setCategory();
                            setSpinner();

                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                } else if (status.getCode() == 401) {

                    // An expired token wipes every stored preference, not only the token, before
                    // the login screen opens.
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        }.method(AQuery.METHOD_GET);

        String user_auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // The token is read at call time and sent as a Bearer Authorization header on the GET.
        androidQuery.ajax("http://203.0.113.10/~example/MyGST/public/api/getCategory", JSONObject.class, CallApi.header("Authorization", "Bearer" + user_auth_token));
    }

    private void validateVisibility() {

        // isShown is true only when the section and all of its ancestors are visible; each tap
        // flips the section and swaps the arrow icon to match.
        if (((RelativeLayout) findViewById(R.id.rl_expensesItemList)).isShown()) {
            ((RelativeLayout) findViewById(R.id.rl_expensesItemList)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvItemDetails)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_expensesItemList)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvItemDetails)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up, 0, 0, 0);
        }
    }

    //clander onclick selecting date
    public void showCalender() {

        // The picker opens on today's date, which is also stored in the year, month and day
        // fields.
        final Calendar calendar = Calendar.getInstance();
        year_first = calendar.get(Calendar.YEAR);
        month_first = calendar.get(Calendar.MONTH);
        day_first = calendar.get(Calendar.DAY_OF_MONTH);

        // The picked date is written as day-month-year without zero padding; the month is 0-based
        // in the picker, so index 0 shows as 1. SimpleDateFormat parsing accepts one-digit day and
        // month values, so updateExpenses can read it back.
        DatePickerDialog datePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                ((EditText) (findViewById(R.id.edt_expense_date))).setText(i2 + "-" + (i1 + 1) + "-" + i);


            }
        }, year_first, month_first, day_first);

        datePicker.show();
    }

    //calling validation edit text on save expense click
    private void validateEditText() {


        // Checks run in order and only the first failure shows a message; the save goes ahead only
        // when a category is selected and the description, item name, quantity and unit price
        // fields are non-empty.
        if (((Spinner) findViewById(R.id.sp_Expense_Category)).getSelectedItem() == null || ((Spinner) findViewById(R.id.sp_Expense_Category)).getSelectedItem().toString().isEmpty()) {
            Toast.makeText(mContext, R.string.Expense_Name, Toast.LENGTH_SHORT).show();

        } else if (((EditText) findViewById(R.id.edt_expense_description)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, R.string.Expense_Des, Toast.LENGTH_SHORT).show();

        } else if (((EditText) findViewById(R.id.edt_itemName)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, R.string.Expense_Goods_name, Toast.LENGTH_SHORT).show();

        } else if (((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, R.string.Expense_qty, Toast.LENGTH_SHORT).show();

        } else if (((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, R.string.Expense_Unti_Price, Toast.LENGTH_SHORT).show();

        } else {

            try {

                Log.e("before update ", PreferenceClass.getStringPreferences(mContext, "ExpenseData"));

                // Position of the edited expense within the ExpenseData list; that entry is left
                // out so that the edited copy can take its place.
                int pos = PreferenceClass.getIntegerPreferences(mContext, Constant.SELECTED_EXPENSES_ITEM_POSITION);

                Log.e("selected pos ", "" + pos);

                lstExpenseData.clear();

                // A stored string of 30 characters or fewer is treated as no saved list, and
                // lstExpenseData then holds only the edited expense.
                if (PreferenceClass.getStringPreferences(mContext, "ExpenseData").length() > 30) {

                    JSONArray jsonArrayExp = new JSONArray(PreferenceClass.getStringPreferences(mContext, "ExpenseData"));


                    for (int i = 0; i < jsonArrayExp.length(); i++) {


                        // For example, with three saved entries and pos 1, entries 0 and 2 are
                        // kept and the edited one is appended after them.
                        if (pos != i) {
                            lstExpenseData.add(jsonArrayExp.getJSONObject(i));

                            Log.e("addedd ", "" + jsonArrayExp.getJSONObject(i));


                        } else {
                            Log.e("skip  ", "" + jsonArrayExp.getJSONObject(i));

                        }

                    }

                }

                // The taxable amount sent to the server is the sum of item amounts, skipping items
                // with an empty amount.
                Double lst_edt_quantit = 0.0;

                if (lstItemDetails.size() > 0) {

                    for (int j = 0; j < lstItemDetails.size(); j++) {
                        if (lstItemDetails.get(j).has("amount") && !lstItemDetails.get(j).getString("amount").isEmpty()) {
                            lst_edt_quantit = lst_edt_quantit + Double.parseDouble(lstItemDetails.get(j).getString("amount"));
                        }
                    }
                }

                final JSONArray jsonArray = new JSONArray(PreferenceClass.getStringPreferences(mContext, "CategoryDetails"));
                // Relies on the category spinner and CategoryDetails sharing one order; an index
                // of -1 or one past the end makes getJSONObject throw, and the catch below stops
                // the save before any request is sent.
                jsonObject.putOpt("category_id", jsonArray.getJSONObject(sp_category_def).getString("id"));
                jsonObject.putOpt("expenses_date", ((EditText) findViewById(R.id.edt_expense_date)).getText().toString().trim());
                jsonObject.putOpt("description", ((EditText) findViewById(R.id.edt_expense_description)).getText().toString().trim());
                jsonObject.putOpt("total_amount", ((EditText) findViewById(R.id.edt_expense_Total_Amount)).getText().toString().trim());
                jsonObject.putOpt("payment_type", ((Spinner) (findViewById(R.id.sp_payment_type))).getSelectedItem().toString());
                jsonObject.putOpt("reference_number", ((EditText) (findViewById(R.id.edt_ref_no))).getText().toString().trim());
                jsonObject.putOpt("taxable_amount", "" + lst_edt_quantit);
                jsonObject.putOpt("tax_amount", ((EditText) (findViewById(R.id.edt_amount))).getText().toString().trim());
                // The label is sent without its percent sign, so "12%" goes out as "12".
                jsonObject.putOpt("GST_percentage", ((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));

                Log.e("dfsdf lstItemDetails ", "" + lstItemDetails);

                // The items array is built from the shared list at the moment of saving.
                jsonObject.putOpt("expenses_items", new JSONArray(lstItemDetails));

                lstExpenseData.add(jsonObject);

                // The values are read from the form again here rather than taken from jsonObject;
                // the tax amount passed comes from edt_expense_Tax_Amount.
                updateExpenses(jsonArray.getJSONObject(sp_category_def).getString("id"), ((EditText) findViewById(R.id.edt_expense_date)).getText().toString().trim(), ((EditText) findViewById(R.id.edt_expense_description)).getText().toString().trim(), ((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""), ((EditText) findViewById(R.id.edt_expense_Total_Amount)).getText().toString().trim(), "" + lst_edt_quantit, ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).getText().toString().trim(), ((Spinner) (findViewById(R.id.sp_payment_type))).getSelectedItem().toString(), ((EditText) (findViewById(R.id.edt_ref_no))).getText().toString().trim(), new JSONArray(lstItemDetails));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the JSON body, posts it with the stored Bearer token and handles the reply; on
     * success the activity finishes.
     */
    private void updateExpenses(String category_id, String expenses_date, String descrption, String gst, String total_amount, String taxable_amount, String tax_amount, String payment_type, String refno, JSONArray jsonArray) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        AQuery aQuery = new AQuery(this);
        // This local body shadows the jsonObject field; only the local object is posted.
        JSONObject jsonObject = new JSONObject();

        System.out.println("URL is: " + "http://203.0.113.10/~example/MyGST/public/api/updateExpensesByExpensesId");

        try {


            String date_time = expenses_date;
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat dpf = new SimpleDateFormat("dd-MM-yyyy");


            // The form date in dd-MM-yyyy is converted to yyyy-MM-dd for the server; text that
            // cannot be parsed throws and ends the call in the catch below.
            String date = spf.format(dpf.parse(date_time));

            // The expense id comes from the loaded record, so the server updates that expense
            // rather than creating a new one.
            jsonObject.putOpt("expenses_id", jObjectData.getString("id"));
            jsonObject.putOpt("category_id", category_id);
            jsonObject.putOpt("expenses_date", date);
            jsonObject.putOpt("description", descrption);
            jsonObject.putOpt("GST_percentage", gst);
            jsonObject.putOpt("total_amount", total_amount);
            jsonObject.putOpt("taxable_amount", taxable_amount);
            jsonObject.putOpt("tax_amount", tax_amount);
            jsonObject.putOpt("payment_type", payment_type);
            jsonObject.putOpt("reference_number", refno);
            // The photo field is the fixed text "photo"; the picked image path is not sent.
            jsonObject.putOpt("photo", "photo");
            jsonObject.putOpt("items", jsonArray);

            Log.e("obj response  ", "" + jsonObject);

        } catch (Exception e) {
            // On any failure while building the body, the progress dialog is closed and no request
            // is made.
            e.printStackTrace();
            if (progressHUD != null && progressHUD.isShowing()) {
                progressHUD.dismiss();
            }
            return;
        }

        // Status 200 with a "success" body shows the server message and closes the screen; a 200
        // with any other status shows the message and stays open.
        AjaxCallback<JSONObject> apicall = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }

                try {
                    if (status.getCode() == 200) {
                        if (Objects.equals(json.getString("status"), "success")) {

                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();

                            finish();

                        } else {
                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.getCode() == 401) {
                        // An expired token clears all preferences and opens the login screen, as
                        // in the category fetch.
                        Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");

        String user_auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // The JSON body is posted with a Content-Type of application/json and the Bearer
        // Authorization header.
        aQuery.post("http://203.0.113.10/~example/MyGST/public/api/updateExpensesByExpensesId", jsonObject, JSONObject.class, apicall.header("Authorization", "Bearer" + user_auth_token));

    }

    //add payment types cash and cheque
    private void selectPaymentType() {

        try {

            // The order fixes the indexes used elsewhere: 0 is "Cash" and 1 is "Cheque".
            lstPaymentType.add("Cash");
            lstPaymentType.add("Cheque");
            ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, lstPaymentType);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_payment_type)).setAdapter(adapter);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    //add expense Category
    private void setCategory() {

        try {

            // Each call appends to lstExpense without clearing it; names are added in cache order
            // so that positions line up with CategoryDetails.
            JSONArray jsonArray = new JSONArray(PreferenceClass.getStringPreferences(mContext, "CategoryDetails"));

            String selectCategory = jObjectData.getString("category_id");

            for (int i = 0; i < jsonArray.length(); i++) {
                lstExpense.add(jsonArray.getJSONObject(i).getString("category_name"));
            }

            ((Spinner) findViewById(R.id.sp_Expense_Category)).setOnItemSelectedListener(this);
            // Installing the adapter gives the spinner its entries; setSpinner then picks the
            // stored category by position.
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, lstExpense);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_Expense_Category)).setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Both the listener in init and the one set here point to this method; the category
        // spinner records its position, payment changes need no action, and GST changes recompute
        // tax and total.
        switch (((Spinner) adapterView).getId()) {
            case R.id.sp_Expense_Category:
                sp_category_def = i;
                break;
            case R.id.sp_payment_type:

                break;

            case R.id.sp_gstPercentage:

                try {
                    // gst_per_default tracks the user's pick so that later code sees the current
                    // GST position.
                    gst_per_default = i;
                    posSalePer = ((Spinner) findViewById(R.id.sp_gstPercentage)).getItemAtPosition(i).toString();
                    Double lst_edt_quantity = 0.0;

                    // Position 0 is "0%", so only later positions add tax.
                    if (i > 0) {
                        Double gstPervalue = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                        if (lstItemDetails.size() > 0) {
                            for (int j = 0; j < lstItemDetails.size(); j++) {
                                if (lstItemDetails.get(j).has("amount") && !lstItemDetails.get(j).getString("amount").isEmpty()) {
                                    lst_edt_quantity = lst_edt_quantity + Double.parseDouble(lstItemDetails.get(j).getString("amount"));
                                }
                            }
                            // For example, item amounts summing to 200 at 18% give a tax of 36.00
                            // and a total of 236.00.
                            SubTotalTax = lst_edt_quantity * gstPervalue / 100;
                            finalAmount = lst_edt_quantity + SubTotalTax;
                            ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                            ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", SubTotalTax));
                        } else {
                            ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", lst_edt_quantity));
                            ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", 0.0));
                        }
                    } else {
                        // At 0% the total equals the item sum and the tax is shown as 0.00; with
                        // no items both show 0.00.
                        if (lstItemDetails.size() > 0) {
                            for (int j = 0; j < lstItemDetails.size(); j++) {
                                if (lstItemDetails.get(j).has("amount") && !lstItemDetails.get(j).getString("amount").isEmpty()) {
                                    lst_edt_quantity = lst_edt_quantity + Double.parseDouble(lstItemDetails.get(j).getString("amount"));
                                }
                                finalAmount = lst_edt_quantity;
                            }
                        }
                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", lst_edt_quantity));
                        ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", 0.0));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //browsing photo from camera and gallary
    private void imageBrowse(int catgy) {
        // 1 opens the gallery picker and 2 the camera; any other value does nothing.
        if (catgy == 1) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
        if (catgy == 2) {
            Intent kk = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(kk, CAPTURE_IMAGE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the preview unchanged.
        if (resultCode == RESULT_OK) {
            // A gallery result without a data URI is ignored.
            if (requestCode == PICK_IMAGE_REQUEST && data.getData() != null) {

                Uri img = data.getData();
                filePath = getPath(img);
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setImageURI(img);

            }

            if (requestCode == CAPTURE_IMAGE) {
                // The camera returns only a small bitmap in the "data" extra; it is saved through
                // getImageUri so that a file path can be looked up.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                Uri tempUri = getImageUri(getApplicationContext(), bitmap);
                File finalFile = new File(getRealPathFromURI(tempUri));
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setImageBitmap(bitmap);
            }


        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // The JPEG bytes written to this stream are not used afterwards; insertImage stores the
        // bitmap itself under the title "Title" and returns its content URI as a string.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // Reads the DATA column, the file path, from the first row; the finally block closes the
        // cursor even when the read throws.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

    private String getPath(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // loadInBackground runs the query at once on the calling thread; getColumnIndexOrThrow
        // throws if the provider has no DATA column.
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    @Override
    public void onTextChanged(final int position, String text) {

        // Any change in any row recomputes all totals, so the position and text are not needed
        // here.
        updateTotalItem();

    }

    /**
     * Recomputes from lstItemDetails the item subtotal and quantity shown in the summary, and the
     * tax and total in the form; with no items nothing is changed.
     */
    public void updateTotalItem() {
        Double lst_edt_quantity;
        Double lst_qty;
        lst_edt_quantity = 0.0;
        lst_qty = 0.0;

        try {
            if (lstItemDetails.size() > 0) {

                for (int j = 0; j < lstItemDetails.size(); j++) {
                    // Items with an empty or missing amount are skipped entirely, including their
                    // quantity.
                    if (lstItemDetails.get(j).has("amount") && !lstItemDetails.get(j).getString("amount").isEmpty()) {
                        lst_edt_quantity = lst_edt_quantity + Double.parseDouble(lstItemDetails.get(j).getString("amount"));
                        lst_qty = lst_qty + Double.parseDouble(lstItemDetails.get(j).getString("quantity"));

                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", lst_edt_quantity));
                        ((TextView) findViewById(R.id.tvTotal_Qty1)).setText(String.format(Locale.ENGLISH, "%.2f", lst_qty));
                    }
                }

                ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", lst_edt_quantity));
                ((TextView) findViewById(R.id.tvTotal_Qty1)).setText(String.format(Locale.ENGLISH, "%.2f", lst_qty));

                // The selected GST label without its percent sign gives the rate, so "5%" becomes
                // 5.0.
                Double gstPervalue = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                if (gstPervalue > 0.0) {

                    if (lstItemDetails.size() > 0) {
                        Double lst_edt_quantity1 = 0.0;
                        Double lst_qty1 = 0.0;
                        for (int j = 0; j < lstItemDetails.size(); j++) {
                            if (lstItemDetails.get(j).has("amount") && !lstItemDetails.get(j).getString("amount").isEmpty()) {
                                lst_edt_quantity1 = lst_edt_quantity1 + Double.parseDouble(lstItemDetails.get(j).getString("amount"));
                                lst_qty1 = lst_qty1 + Double.parseDouble(lstItemDetails.get(j).getString("quantity"));
                            }
                        }
                        ((TextView) findViewById(R.id.tvTotal_Qty1)).setText(String.format(Locale.ENGLISH, "%.2f", lst_qty1));

                        // For example, amounts 100 and 50 at 5% give a subtotal of 150.00, a tax
                        // of 7.50 and a total of 157.50.
                        SubTotalTax = lst_edt_quantity1 * gstPervalue / 100;
                        finalAmount = lst_edt_quantity1 + SubTotalTax;
                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                        ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", SubTotalTax));
                        ((TextView) findViewById(R.id.tvTotal_Qty1)).setText(String.format(Locale.ENGLISH, "%.2f", lst_qty1));

                    } else {
                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", lst_edt_quantity));
                        ((TextView) findViewById(R.id.tvTotal_Qty1)).setText(String.format(Locale.ENGLISH, "%.2f", lst_qty));
                    }
                } else {
                    ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", lst_edt_quantity));
                    ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", 0.0));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
