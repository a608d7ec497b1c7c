/*
 * Runs a form for recording an expense: category and payment-type spinners, a date, a GST-rate
 * spinner, one fixed item row from the layout, any number of item rows built at runtime, and
 * computed subtotal, quantity, tax and total fields. Categories are fetched from the server when
 * the screen opens and are loaded into the spinner; the add-category dialog posts a new name and
 * then fetches the list again. TextWatchers on the item fields and the GST spinner listener
 * recompute the totals. They share the Double total fields and lstItemDetails, whose index 0
 * mirrors the fixed row and whose later entries belong to the runtime rows. Saving checks the
 * fixed row, appends a JSON record to a preference-held array, posts it to the server when a
 * connection is available, and writes it through the SQLite helper.
 */
package com.torvavel.accounts.android.activity.expenses;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.database.SQLiteHelper;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the form's buttons and picker entries, and as the selection
 * listener for the category, payment-type and GST spinners; each handler dispatches on the view
 * id.
 */
public class AddExpensesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Horizontal container of the row most recently built by addViewDynamically; it is replaced
     * each time a row is added.
     */
    LinearLayout llRoot;
    Toolbar mToolbar;
    ActionBar actionBar;
    Context mContext;
    /**
     * Labels shown in the category spinner. Index 0 is the Select_Expense prompt, then one name
     * per lstCategory entry in the same order, and the last entry is "Add New Category". So
     * spinner position p of 1 or more maps to lstCategory index p - 1.
     */
    ArrayList<String> lstExpense = new ArrayList<>();
    /**
     * Category objects taken from the "details" array of the category response; this class reads
     * their "id" and "category_name" fields.
     */
    ArrayList<JSONObject> lstCategory = new ArrayList<>();
    /**
     * Expense records read back from the "ExpenseData" preference, plus the record being saved; it
     * is cleared and rebuilt on each save.
     */
    ArrayList<JSONObject> lstExpenseData = new ArrayList<>();

    /**
     * Request codes passed to startActivityForResult by imageBrowse and matched again in
     * onActivityResult.
     */
    static final int PICK_IMAGE_REQUEST = 1;
    static final int CAPTURE_IMAGE = 2;
    /**
     * The image-source dialog, kept so that onClick can dismiss it after the camera or gallery
     * entry is tapped.
     */
    Dialog dialogPick;
    /**
     * Filesystem path that getPath resolves for an image picked from the gallery.
     */
    String filePath;
    /**
     * Label of the GST spinner item last selected, for example "12%".
     */
    String posSalePer;
    LinearLayout cardView;
    /**
     * Today's year, zero-based month and day, refilled by showCalender each time it opens the date
     * picker.
     */
    int year_first, month_first, day_first;
    ConnectionDetector cd;
    Dialog addCategoryDialog;
    ArrayAdapter<String> adapterExpe;
    /**
     * These always point at the most recently added runtime row. Earlier rows stay only in the
     * layout, and their values live in their own JSONObjects inside lstItemDetails.
     */
    private EditText edtItemName, edtQty, edtUnitPrice, edtAmount;
    /**
     * Labels for the GST spinner. setSpinner puts the GST_Percentage prompt in front of them, so
     * position 1 is "0%" and any position above 1 is a nonzero rate.
     */
    String[] gst_percentage = {"0%", "0.25%", "3%", "5%", "12%", "18%", "28%"};
    SQLiteHelper helper;
    /**
     * GST spinner labels: the prompt at index 0 followed by the gst_percentage entries.
     */
    ArrayList<String> arrayListGst;
    /**
     * Tax computed as subtotal times rate divided by 100; for example, 200 at 18% gives 36.
     */
    Double SubTotalTax = 0.00;
    /**
     * Subtotal plus tax from the latest recalculation. The save path reads the on-screen total
     * field instead of this value.
     */
    Double finalAmount = 0.00;
    /**
     * Written by several recalculation paths, sometimes with a subtotal and sometimes with the
     * tax. Saving reads the subtotal label rather than this field.
     */
    Double TaxableAmount = 0.00;

    /**
     * Index 0 holds a snapshot of the fixed row. The tv_add_row handler, the amount watcher and
     * the save path replace it in place rather than adding a second copy. Each addViewDynamically
     * call appends one live JSONObject for its row, so entry k (k of 1 or more) belongs to child k
     * - 1 of ll_edtItemDynamic.
     */
    ArrayList<JSONObject> lstItemDetails = new ArrayList<>();
    /**
     * Tax that the total-amount watcher copies into the tax field each time the total field
     * changes.
     */
    Double totalTaxAmount = 0.00;
    /**
     * Child index of the newest runtime row inside ll_edtItemDynamic, or -1 when there is none.
     * Adding a row raises it by one and removing a row lowers it by one, so that row's record sits
     * at lstItemDetails index count + 1.
     */
    int count = -1;
    /**
     * Last position chosen in the category spinner; it is -1 until the first selection callback.
     */
    int selectedCategoryPos = -1;
    /**
     * Sum of all item quantities, recomputed at the start of addViewDynamically.
     */
    Double totalQuantity = 0.00;
    /**
     * In removeView this holds subtotal times the rate before it is divided by 100.
     */
    Double totalAmount = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__expenses);
        mContext = this;
        // init must run after setContentView because every step looks views up by id.
        // calculatePriceTotal attaches the fixed row's watchers last, after init has filled the
        // date and built the spinners.
        init();
        setActionBar();
        calculatePriceTotal();
    }

    private void init() {
        cd = new ConnectionDetector(mContext);

        // The preference outlives this screen, so it is reset here. This lets the first tv_add_row
        // press add a row without checking for a previous runtime row's fields.
        PreferenceClass.setBooleanPreference(mContext, "ADDEDDYNAMICVIEW", false);
        // The category request runs asynchronously. The spinner below is built at once with only
        // the prompt and "Add New Category", and the response callback rebuilds it with the
        // fetched names.
        if (cd.isConnectingToInternet()) {
            getCategotyNamesList();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
        // lstCategory is still empty at this point, so the spinner holds only its two fixed
        // entries until the fetch returns.
        selectExpenseCategory();
        selectPaymentType();
        setSpinner();
        // The SQLite helper is created after the spinners, but before any save can call it.
        helper = new SQLiteHelper(mContext);

        ((EditText) findViewById(R.id.edt_expense_date)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_saveExpense)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvItemDetails)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_add_row)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_remove_row)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_uploadImage)).setOnClickListener(this);

        ((Spinner) findViewById(R.id.sp_Expense_Category)).setOnItemSelectedListener(this);
        ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
        // Default date in dd-MM-yyyy, the same pattern saveExpenses parses before it reorders the
        // fields for the server.
        DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        ((EditText) findViewById(R.id.edt_expense_date)).setText(strDate);

        ((EditText) findViewById(R.id.edt_quantity)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on both focus gain and loss. Non-empty text is rewritten to two decimals,
                // so "3" becomes "3.00". That setText fires the quantity TextWatcher again and
                // recomputes the totals. Unparseable text is left unchanged and only its stack
                // trace is printed.
                if (!((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim().isEmpty()) {
                    try {

                        Double UnitPrice = Double.parseDouble(((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim());
                        ((EditText) findViewById(R.id.edt_quantity)).setText(String.format(Locale.ENGLISH, "%.2f", UnitPrice));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ((EditText) findViewById(R.id.edt_unit_price)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same two-decimal rewrite for the fixed row's unit price; "12.5" becomes "12.50",
                // and the unit-price watcher then recomputes the totals.
                if (!((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim().isEmpty()) {
                    try {

                        Double UnitPrice = Double.parseDouble(((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim());
                        ((EditText) findViewById(R.id.edt_unit_price)).setText(String.format(Locale.ENGLISH, "%.2f", UnitPrice));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /* Set back action bar*/
    private void setActionBar() {
        // The toolbar carries its own title text view and back image. The back image calls
        // onBackPressed, so the standard back behaviour applies.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Expense));
        ImageView imgBack = (ImageView) mToolbar.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Turns off the default title and the home/up affordance so that only the toolbar's custom
        // views are shown.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // imagePickertDialog registers this activity as the click listener for its two
            // entries, so txtFromCamera and txtFromGallery also arrive in this switch.
            case R.id.rl_uploadImage:
                imagePickertDialog();
                break;
            case R.id.edt_expense_date:
                showCalender();
                break;
            case R.id.btn_saveExpense:
                // Any exception from validation is caught here, so a failed save prints a stack
                // trace and leaves the form as it is.
                try {
                    validateEditText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvItemDetails:
                validateVisibility();
                break;
            case R.id.tv_add_row:
                Log.e("lstItemDetails ", lstItemDetails.toString());
                // The toast appears only when all four fixed-row fields are empty. If any one
                // field has text, the row snapshot and the add go ahead.
                if (((EditText) findViewById(R.id.edt_itemName)).getText().toString().trim().isEmpty() &&
                        ((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim().isEmpty() &&
                        ((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim().isEmpty() &&
                        ((EditText) findViewById(R.id.edt_amount)).getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.Fill_Above_Field_First, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Snapshots the fixed row as trimmed strings. It replaces index 0 rather
                        // than appending, so the fixed row is never counted twice in the sums.
                        JSONObject fill = new JSONObject();
                        fill.putOpt("expenses_name", ((EditText) findViewById(R.id.edt_itemName)).getText().toString().trim());
                        fill.putOpt("quantity", ((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim());
                        fill.putOpt("unit_price", ((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim());
                        fill.putOpt("amount", ((EditText) findViewById(R.id.edt_amount)).getText().toString().trim());
                        if (lstItemDetails.size() == 0) {
                            lstItemDetails.add(0, fill);
                        } else if (lstItemDetails.size() > 0) {
                            lstItemDetails.remove(0);
                            lstItemDetails.add(0, fill);
                        }

                        // A true flag means the last action added a runtime row. That row's name,
                        // quantity and unit price must then be filled before another row is added.
                        // After a removal the flag is false, so the next add skips this check.
                        if (PreferenceClass.getBooleanPreferences(mContext, "ADDEDDYNAMICVIEW")) {
                            if (!edtItemName.getText().toString().trim().isEmpty() &&
                                    !edtQty.getText().toString().trim().isEmpty() &&
                                    !edtUnitPrice.getText().toString().trim().isEmpty()) {
                                addViewDynamically();
                                // count is raised after the row is appended, so it stays equal to
                                // the newest row's child index. The first add moves it from -1 to
                                // 0.
                                count = count + 1;
                            } else {
                                Toast.makeText(mContext, R.string.Fill_Above_Field_First, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            addViewDynamically();
                            count = count + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.tv_remove_row:
                // Removes the newest runtime row. The flag is then cleared so that the next add
                // does not check the edt fields, which still reference the removed row's views.
                removeView();
                PreferenceClass.setBooleanPreference(mContext, "ADDEDDYNAMICVIEW", false);
                break;

            case R.id.txtFromCamera:
                // The camera or gallery intent is started before the dialog is dismissed;
                // isShowing guards against dismissing a dialog that has already closed.
                imageBrowse(CAPTURE_IMAGE);
                if (dialogPick.isShowing())
                    dialogPick.dismiss();
                break;
            case R.id.txtFromGallery:
                imageBrowse(PICK_IMAGE_REQUEST);
                if (dialogPick.isShowing())
                    dialogPick.dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * Removes the newest runtime row's view (child index count) and its record at index count + 1,
     * then recomputes the quantity, subtotal and total from all remaining records and applies the
     * GST rate again. With count at -1 nothing changes. For example, with the fixed row and two
     * runtime rows, count is 1: child 1 and list index 2 are removed and count drops to 0.
     */
    private void removeView() {
        try {
            Double TotalQty = 0.00, TotalAmount = 0.00;

            if (count == 0 || count > 0) {
                LinearLayout cardView = (LinearLayout) findViewById(R.id.ll_edtItemDynamic);
                cardView.removeView(cardView.getChildAt(count));
                int index = count + 1;
                lstItemDetails.remove(index);
                // The flag is written and then read back at once, so the decrement follows every
                // removal.
                PreferenceClass.setBooleanPreference(mContext, "REMOVEDDYNAMICVIEW", true);
                if (PreferenceClass.getBooleanPreferences(mContext, "REMOVEDDYNAMICVIEW")) {
                    count = count - 1;
                }
                if (lstItemDetails.size() > 0) {
                    for (int i = 0; i < lstItemDetails.size(); i++) {
                        // Entries with a missing or empty "amount" or "quantity" are skipped.
                        // Amounts "10.00" and "5.50" give a subtotal of 15.50. An unparseable
                        // value throws to the outer catch, and the recalculation stops there.
                        if (lstItemDetails.get(i).has("amount") && !lstItemDetails.get(i).getString("amount").isEmpty()) {
                            TotalAmount = TotalAmount + Double.parseDouble(lstItemDetails.get(i).getString("amount"));
                            TaxableAmount = TotalAmount;
                        }
                        if (lstItemDetails.get(i).has("quantity") && !lstItemDetails.get(i).getString("quantity").isEmpty()) {
                            TotalQty = TotalQty + Double.parseDouble(lstItemDetails.get(i).getString("quantity"));
                        }

                    }
                    TaxableAmount = TotalAmount;
                    finalAmount = TotalAmount;
                    totalTaxAmount = 0.00;
                    Log.e("totalAmount re 1", totalAmount + " SubTotal re" + SubTotalTax + " finalAmount " + finalAmount);
                    ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));
                    ((TextView) findViewById(R.id.tvTotal_Qty)).setText(String.format(Locale.ENGLISH, "%.2f", TotalQty));
                    ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));
                }

                // Compares against the literal "GST %" and "0%". The prompt is therefore treated
                // as "no tax" here only when the GST_Percentage resource text equals "GST %".
                if (!(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("GST %")) &&
                        !(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("0%"))) {
                    // Strips the percent sign from the label, so "18%" parses to 18.0.
                    Double GSTPercent = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                    if (lstItemDetails.size() > 0) {
                        // The totals are reset before summing again, so the figures from the first
                        // loop are not added twice.
                        TotalQty = 0.0;
                        TaxableAmount = 0.0;
                        finalAmount = 0.0;
                        SubTotalTax = 0.0;
                        TotalAmount = 0.0;
                        for (int i = 0; i < lstItemDetails.size(); i++) {
                            if (lstItemDetails.get(i).has("amount") && !lstItemDetails.get(i).getString("amount").isEmpty()) {
                                TotalAmount = TotalAmount + Double.parseDouble(lstItemDetails.get(i).getString("amount"));
                                TaxableAmount = TotalAmount;

                            }
                            if (lstItemDetails.get(i).has("quantity") && !lstItemDetails.get(i).getString("quantity").isEmpty()) {
                                TotalQty = TotalQty + Double.parseDouble(lstItemDetails.get(i).getString("quantity"));
                            }

                        }
                        TaxableAmount = TotalAmount;

                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));
                        ((TextView) findViewById(R.id.tvTotal_Qty)).setText(String.format(Locale.ENGLISH, "%.2f", TotalQty));
                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));
                    }
                    // For example, a subtotal of 200 at 18%: totalAmount becomes 3600, SubTotalTax
                    // 36 and finalAmount 236. The total field shows 236.00 and the tax field shows
                    // 36.00.
                    totalAmount = TotalAmount * GSTPercent;
                    SubTotalTax = totalAmount / 100;
                    totalTaxAmount = SubTotalTax;
                    finalAmount = TotalAmount + SubTotalTax;
                    TaxableAmount = SubTotalTax;
                    Log.e("totalAmount re", totalAmount + " SubTotal re" + SubTotalTax + " finalAmount " + finalAmount);
                    ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                    ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", totalTaxAmount));

                } else {
                    // No-tax branch: the tax field shows 0.00. When records remain, the loop above
                    // has already written the subtotal into the total field.
                    totalTaxAmount = 0.00;
                    TaxableAmount = Double.parseDouble(((TextView) findViewById(R.id.tvSub_Toatal)).getText().toString().trim());
                    ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", totalTaxAmount));
                    TaxableAmount = TotalAmount;
                    finalAmount = TotalAmount;
                    Log.e("totalAmount re 2", totalAmount + " SubTotal re" + SubTotalTax + " finalAmount " + finalAmount);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Attaches watchers to the fixed row. Editing unit price or quantity computes the line amount
     * (price × quantity) and writes it to edt_amount. It also updates the subtotal and quantity
     * labels and sets the total with or without GST. The edt_amount write fires the amount
     * watcher, which snapshots the row into lstItemDetails[0]. Each total write fires the total
     * watcher, which refreshes the tax field.
     */
    private void calculatePriceTotal() {

        ((EditText) findViewById(R.id.edt_unit_price)).addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    // Both fields must be non-empty. A price of 12.50 and a quantity of 4 give
                    // 50.00. At 5% the tax is 2.50 and the total 52.50. These labels show this row
                    // alone and do not add in the runtime rows.
                    if (!((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim().isEmpty() &&
                            !((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim().isEmpty()) {
                        Double TotalPrice;
                        Double UnitPrice = Double.parseDouble(((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim());
                        Double Qty = Double.parseDouble(((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim());
                        TotalPrice = UnitPrice * Qty;
                        TaxableAmount = TotalPrice;
                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        ((EditText) findViewById(R.id.edt_amount)).setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        ((TextView) findViewById(R.id.tvTotal_Qty)).setText(String.format(Locale.ENGLISH, "%.2f", Qty));

                        // A rate is applied only when the GST spinner shows neither the prompt nor
                        // "0%"; otherwise the total equals the line amount and the tax is zero.
                        if (!(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("GST %")) &&
                                !(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("0%"))) {

                            Double GST = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                            Double gstTotal = UnitPrice * Qty * GST;
                            SubTotalTax = gstTotal / 100;
                            finalAmount = UnitPrice * Qty + SubTotalTax;
                            // totalTaxAmount is set before the total field is written, because
                            // that write triggers the watcher that copies totalTaxAmount into the
                            // tax field.
                            totalTaxAmount = SubTotalTax;
                            ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                        } else {
                            finalAmount = UnitPrice * Qty;
                            totalTaxAmount = 0.0;
                        }
                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        ((EditText) findViewById(R.id.edt_quantity)).addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    ((TextView) findViewById(R.id.tvTotal_Qty)).setText(((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim());
                    if (!((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim().isEmpty() &&
                            !((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim().isEmpty()) {
                        Double UnitPrice = Double.parseDouble(((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim());
                        Double Qty = Double.parseDouble(((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim());
                        Double TotalPrice = UnitPrice * Qty;
                        TaxableAmount = TotalPrice;
                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        ((EditText) findViewById(R.id.edt_amount)).setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        ((TextView) findViewById(R.id.tvTotal_Qty)).setText(String.format(Locale.ENGLISH, "%.2f", Qty));

                        // Same GST rule as the unit-price watcher. For example, quantity 2 at a
                        // price of 100 with 12% gives a tax of 24 and a total of 224.
                        if (!(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("GST %")) &&
                                !(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("0%"))) {

                            Double GST = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                            Double gstTotal = UnitPrice * Qty * GST;
                            SubTotalTax = gstTotal / 100;
                            finalAmount = UnitPrice * Qty + SubTotalTax;
                            totalTaxAmount = SubTotalTax;
                            ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                        } else {
                            finalAmount = UnitPrice * Qty;
                            totalTaxAmount = 0.0;
                        }
                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        ((EditText) findViewById(R.id.edt_amount)).addTextChangedListener(new TextWatcher() {

            // Keeps lstItemDetails[0] in step with the fixed row each time its amount text
            // changes. Because the price and quantity watchers write the amount, editing either
            // one refreshes the snapshot. Changing only the item name does not, until the amount
            // changes or tv_add_row or save snapshots the row.
            public void afterTextChanged(Editable s) {
                try {
                    JSONObject fill = new JSONObject();
                    fill.putOpt("expenses_name", ((EditText) findViewById(R.id.edt_itemName)).getText().toString().trim());
                    fill.putOpt("quantity", ((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim());
                    fill.putOpt("unit_price", ((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim());
                    fill.putOpt("amount", ((EditText) findViewById(R.id.edt_amount)).getText().toString().trim());
                    if (lstItemDetails.size() == 0) {
                        lstItemDetails.add(0, fill);
                    } else if (lstItemDetails.size() > 0) {
                        lstItemDetails.remove(0);
                        lstItemDetails.add(0, fill);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).addTextChangedListener(new TextWatcher() {

            // Mirrors totalTaxAmount into the tax field on every change to the total field.
            // Callers therefore set totalTaxAmount before writing the total so that the two fields
            // agree.
            public void afterTextChanged(Editable s) {
                ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", totalTaxAmount));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }


    /* Alert dialog to select operation*/
    private void imagePickertDialog() {
        // Builds a new untitled dialog on each tap and stores it in dialogPick. The click handler
        // for its two entries lives in onClick.
        dialogPick = new Dialog(mContext);
        dialogPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPick.setContentView(R.layout.image_picker);
        TextView pick = (TextView) dialogPick.findViewById(R.id.txtFromGallery);
        pick.setOnClickListener(this);
        TextView capture = (TextView) dialogPick.findViewById(R.id.txtFromCamera);
        capture.setOnClickListener(this);
        dialogPick.show();
    }

    /* Set GST SPINNER percentage*/
    private void setSpinner() {
        // The prompt is inserted at index 0 after the percentages are copied, giving positions 0
        // prompt, 1 "0%", 2 "0.25%" and so on up to 7 "28%". onItemSelected depends on these
        // positions.
        arrayListGst = new ArrayList<>();
        for (int i = 0; i < gst_percentage.length; i++) {
            arrayListGst.add(gst_percentage[i]);
        }
        arrayListGst.add(0, mContext.getString(R.string.GST_Percentage));
        ((Spinner) findViewById(R.id.sp_gstPercentage)).setOnItemSelectedListener(this);
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayListGst);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.sp_gstPercentage)).setAdapter(dateAdapter);
    }

    /* Validate item details linear layout visibility*/
    private void validateVisibility() {
        // isShown is also false when an ancestor is hidden; in that case this call makes the list
        // visible. The arrow drawable is switched to match the new state.
        if (((RelativeLayout) findViewById(R.id.rl_expensesItemList)).isShown()) {
            ((RelativeLayout) findViewById(R.id.rl_expensesItemList)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvItemDetails)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_expensesItemList)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvItemDetails)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up, 0, 0, 0);
        }
    }

    /* Select Date*/
    public void showCalender() {
        // The picker always opens on today's date, not on the date already in the field.
        final Calendar c = Calendar.getInstance();
        year_first = c.get(Calendar.YEAR);
        month_first = c.get(Calendar.MONTH);
        day_first = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        ((EditText) findViewById(R.id.edt_expense_date)).setText(dayOfMonth
                                + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, year_first, month_first, day_first);
        datePickerDialog.show();
    }

    /* Validate edit text for expenses*/
    private void validateEditText() {
        // Checks the category and the fixed row, then builds one expense record from the on-screen
        // fields. The record is appended to the "ExpenseData" preference array, posted to the
        // server when connected, and saved through the SQLite helper. Any exception, such as a
        // non-numeric total field, ends the save without a message.
        try {
            Log.e("selectedCategoryPos 11", "" + selectedCategoryPos);
            Log.e("selectedCategoryPos 11", "" + ((Spinner) findViewById(R.id.sp_Expense_Category)).getSelectedItem().toString());

            // Choosing "Add New Category" opens the add dialog. The checks below still run
            // afterwards.
            if ((((Spinner) findViewById(R.id.sp_Expense_Category)).getSelectedItem().equals("Add New Category"))) {
                addCategoryDailog();
            }
            // Position 0 is the Select_Expense prompt, so choosing it stops the save with the
            // Expense_Name toast.
            if (((Spinner) findViewById(R.id.sp_Expense_Category)).getSelectedItem().equals(R.string.Select_Expense) || selectedCategoryPos == 0) {
                Toast.makeText(mContext, R.string.Expense_Name, Toast.LENGTH_SHORT).show();
            } else if (((EditText) findViewById(R.id.edt_itemName)).getText().toString().trim().isEmpty()) {
                Toast.makeText(mContext, R.string.Expense_Goods_name, Toast.LENGTH_SHORT).show();
            } else if (((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim().isEmpty()) {
                Toast.makeText(mContext, R.string.Expense_qty, Toast.LENGTH_SHORT).show();
            } else if (((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim().isEmpty()) {
                Toast.makeText(mContext, R.string.Expense_Unti_Price, Toast.LENGTH_SHORT).show();
            } else {
                String category_name = "";
                int cate_id;

                if (selectedCategoryPos == 0 && selectedCategoryPos == lstExpense.size() && selectedCategoryPos == -1) {
                    cate_id = -1;
                } else {
                    // Spinner position p maps to lstCategory index p - 1 because the prompt takes
                    // index 0; position 1 is the first fetched category.
                    cate_id = Integer.parseInt(lstCategory.get(selectedCategoryPos - 1).getString("id"));
                    category_name = lstCategory.get(selectedCategoryPos - 1).getString("category_name");
                }


                lstExpenseData.clear();
                // The preference holds the JSON array text of every earlier record. Only text
                // longer than 30 characters is parsed; shorter text counts as no history.
                if (PreferenceClass.getStringPreferences(mContext, "ExpenseData").length() > 30) {
                    JSONArray array = new JSONArray(PreferenceClass.getStringPreferences(mContext, "ExpenseData"));
                    for (int i = 0; i < array.length(); i++) {
                        lstExpenseData.add(array.getJSONObject(i));
                    }
                }
                // Tax, subtotal, quantity and total are parsed from the fields on screen rather
                // than taken from the Double members, so the record matches what the user sees.
                totalTaxAmount = Double.parseDouble(((EditText) findViewById(R.id.edt_expense_Tax_Amount)).getText().toString().trim());
                JSONObject all = new JSONObject();
                Double sub_total = Double.parseDouble(((TextView) findViewById(R.id.tvSub_Toatal)).getText().toString().trim());
                Double total_Qty = Double.parseDouble(((TextView) findViewById(R.id.tvTotal_Qty)).getText().toString().trim());
                Double total_Amt = Double.parseDouble(((EditText) findViewById(R.id.edt_expense_Total_Amount)).getText().toString().trim());
                all.putOpt("category_id", lstCategory.get(selectedCategoryPos - 1).getString("id"));
                all.putOpt("expenses_date", ((EditText) findViewById(R.id.edt_expense_date)).getText().toString().trim());
                all.putOpt("description", ((EditText) findViewById(R.id.edt_expense_description)).getText().toString().trim());
                all.putOpt("total_amount", String.format(Locale.ENGLISH, "%.2f", total_Amt));
                all.putOpt("TotalQuantity", String.format(Locale.ENGLISH, "%.2f", total_Qty));
                all.putOpt("payment_type", ((Spinner) findViewById(R.id.sp_payment_type)).getSelectedItem().toString());
                all.putOpt("reference_number", ((EditText) findViewById(R.id.edt_ref_no)).getText().toString().trim());
                all.putOpt("taxable_amount", String.format(Locale.ENGLISH, "%.2f", sub_total));
                all.putOpt("tax_amount", String.format(Locale.ENGLISH, "%.2f", totalTaxAmount));
                // The prompt label contains "GST" and is sent as "0". Any other label loses its
                // percent sign, so "12%" is sent as "12".
                String GST = "0";
                if (((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().contains("GST")) {
                    all.putOpt("GST_percentage", "0");
                    Log.e("000", "ooo");
                } else {
                    Log.e("1111", "11111");
                    GST = ((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", "");
                    all.putOpt("GST_percentage", GST);
                }
                // The record stores a fixed "photo" string and carries the payment type under both
                // "payment_type" and "Payment_type".
                all.putOpt("photo", "photo");
                all.putOpt("Payment_type", ((Spinner) findViewById(R.id.sp_payment_type)).getSelectedItem().toString());
                try {
                    // Snapshots the fixed row again with quantity, price and amount in two
                    // decimals, so "3" becomes "3.00". Index 0 is replaced only when the list
                    // already has entries. A parse failure here is caught locally and the earlier
                    // snapshot stays.
                    JSONObject fill = new JSONObject();
                    fill.putOpt("expenses_name", ((EditText) findViewById(R.id.edt_itemName)).getText().toString().trim());
                    fill.putOpt("quantity", String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim())));
                    fill.putOpt("unit_price", String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim())));
                    fill.putOpt("amount", String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(((EditText) findViewById(R.id.edt_amount)).getText().toString().trim())));
                    if (lstItemDetails.size() > 0) {
                        lstItemDetails.remove(0);
                        lstItemDetails.add(0, fill);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each save appends one record and writes the whole list back as JSON array text.
                // The stored history therefore grows by one entry per save, even when offline.
                all.putOpt("items", new JSONArray(lstItemDetails));
                lstExpenseData.add(all);
                PreferenceClass.setStringPreference(mContext, "ExpenseData", "" + lstExpenseData.toString());
                JSONArray items_array = new JSONArray(lstItemDetails);
                // The server post happens only with a connection. The local SQLite save below runs
                // in both cases.
                if (cd.isConnectingToInternet()) {
                    saveExpenses(cate_id, ((EditText) findViewById(R.id.edt_expense_date)).getText().toString().trim(),
                            ((EditText) findViewById(R.id.edt_expense_description)).getText().toString().trim(), GST,
                            String.format(Locale.ENGLISH, "%.2f", total_Amt), String.format(Locale.ENGLISH, "%.2f", sub_total),
                            String.format(Locale.ENGLISH, "%.2f", totalTaxAmount), ((Spinner) findViewById(R.id.sp_payment_type)).getSelectedItem().toString(),
                            ((EditText) findViewById(R.id.edt_ref_no)).getText().toString().trim(),
                            items_array);
                } else {
                    Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                }

                //helper methods
                helper.saveExpenses(cate_id + "", ((EditText) findViewById(R.id.edt_expense_date)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.edt_expense_description)).getText().toString().trim(), GST,
                        String.format(Locale.ENGLISH, "%.2f", total_Amt), String.format(Locale.ENGLISH, "%.2f", sub_total),
                        String.format(Locale.ENGLISH, "%.2f", totalTaxAmount), ((Spinner) findViewById(R.id.sp_payment_type)).getSelectedItem().toString(),
                        ((EditText) findViewById(R.id.edt_ref_no)).getText().toString().trim(), "",
                        items_array, category_name);

                Log.e("data  ", helper.getAllExpenses().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* select expense name*/
    private void selectExpenseCategory() {
        // Builds a fresh label list and a new adapter on every call. It is called from init and
        // again after a successful category fetch.
        try {
            lstExpense.clear();
            if (lstCategory.size() > 0) {
                for (int i = 0; i < lstCategory.size(); i++) {
                    lstExpense.add(lstCategory.get(i).getString("category_name"));
                }
            }
            lstExpense.add(0, getResources().getString(R.string.Select_Expense));
            // "Add New Category" is appended after the fetched names, so it always takes the last
            // position.
            lstExpense.add(lstExpense.size(), "Add New Category");
            ((Spinner) findViewById(R.id.sp_Expense_Category)).setOnItemSelectedListener(this);
            adapterExpe = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstExpense);
            adapterExpe.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_Expense_Category)).setAdapter(adapterExpe);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* select payment type*/
    private void selectPaymentType() {
        // Two fixed labels; the selected label's text is sent as the payment type.
        try {
            ArrayList<String> paymentList = new ArrayList<>();
            paymentList.add("Cash");
            paymentList.add("Cheque");
            ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
            ArrayAdapter<String> dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentList);
            dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_payment_type)).setAdapter(dateAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* handle category and gst percentage selection*/
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // Category selections record their position and open the add dialog for "Add New
        // Category". GST selections recompute the total over all item records, or reset the tax
        // when the prompt or "0%" is chosen.
        Spinner spinner = (Spinner) adapterView;
        switch (spinner.getId()) {
            case R.id.sp_Expense_Category:
                selectedCategoryPos = i;
                if ((((Spinner) findViewById(R.id.sp_Expense_Category)).getSelectedItem().equals("Add New Category"))) {
                    addCategoryDailog();
                }
                ((Spinner) findViewById(R.id.sp_Expense_Category)).getItemAtPosition(i).equals(getResources().getString(R.string.Select_Expense));
                break;
            case R.id.sp_gstPercentage:
                // posSalePer keeps the chosen label.
                posSalePer = ((Spinner) findViewById(R.id.sp_gstPercentage)).getItemAtPosition(i).toString();

                // Positions 0 (prompt) and 1 ("0%") go to the no-tax branch; any higher position
                // carries a rate.
                if (i > 1) {
                    try {
                        Log.e("lst dTR ", lstItemDetails.toString());
                        // The fixed row's quantity and unit price must both be filled, even when
                        // the runtime rows hold amounts. Otherwise the totals are left unchanged.
                        if (!((EditText) findViewById(R.id.edt_quantity)).getText().toString().trim().isEmpty() &&
                                !((EditText) findViewById(R.id.edt_unit_price)).getText().toString().trim().isEmpty()) {
                            Double totalAmount = 0.0;
                            Double TotalQty = 0.0;

                            Double GST = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                            if (lstItemDetails.size() > 0) {
                                Log.e("lst dTR size ", "" + lstItemDetails.size());

                                for (int j = 0; j < lstItemDetails.size(); j++) {
                                    if (lstItemDetails.get(j).has("amount") && !lstItemDetails.get(j).getString("amount").isEmpty()) {

                                        Log.e("lst not empty ", lstItemDetails.toString());
                                        // Amounts and quantities are summed over all records. The
                                        // labels get the raw Double text, so the sum shows as 15.5
                                        // rather than 15.50 until a watcher formats it.
                                        totalAmount = totalAmount + Double.parseDouble(lstItemDetails.get(j).getString("amount"));
                                        Log.e("lst totalAmount1 ", totalAmount.toString());
                                    }
                                    if (lstItemDetails.get(j).has("quantity") && !lstItemDetails.get(j).getString("quantity").isEmpty()) {
                                        Log.e("lst totalAmount 5", totalAmount.toString());
                                        TotalQty = TotalQty + Double.parseDouble(lstItemDetails.get(j).getString("quantity"));
                                        Log.e("lst qty  ", TotalQty.toString());
                                    }
                                }
                                ((TextView) findViewById(R.id.tvSub_Toatal)).setText("" + totalAmount);
                                ((TextView) findViewById(R.id.tvTotal_Qty)).setText("" + TotalQty);
                                ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText("" + totalAmount);
                            }
                            // For example, a sum of 15.5 at 18% gives a tax of 2.79 and a total of
                            // 18.29. If the list is empty the sum stays 0 and the total shows
                            // 0.00.
                            Double gstTotal = totalAmount * GST;
                            SubTotalTax = gstTotal / 100;
                            finalAmount = totalAmount + SubTotalTax;
                            totalTaxAmount = SubTotalTax;
                            Log.e("totalAmount 11", gstTotal + " SubTotal " + SubTotalTax + " finalAmount " + finalAmount);
                            ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // The subtotal label is copied into the total field and the tax is zeroed.
                        // An unparseable label stops the rest of this block, leaving the total and
                        // tax fields as they were.
                        TaxableAmount = Double.parseDouble(((TextView) findViewById(R.id.tvSub_Toatal)).getText().toString().trim());
                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(((TextView) findViewById(R.id.tvSub_Toatal)).getText().toString().trim());
                        totalTaxAmount = 0.00;
                        ((EditText) findViewById(R.id.edt_expense_Tax_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", totalTaxAmount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Builds one row of four EditTexts inside ll_edtItemDynamic and points the edt fields at them.
     * Watchers on the row write into a new JSONObject appended to lstItemDetails and recompute the
     * form totals. The method sets the flag that tv_add_row checks.
     */
    private void addViewDynamically() {
        try {
            // The totals are reset, then quantities are summed over the current records. A record
            // with a missing or non-numeric quantity throws into the catch, leaving totalQuantity
            // as a partial sum.
            TaxableAmount = 0.0;
            finalAmount = 0.0;
            SubTotalTax = 0.0;
            totalQuantity = 0.00;
            for (int i = 0; i < lstItemDetails.size(); i++) {
                totalQuantity = totalQuantity + Double.parseDouble(lstItemDetails.get(i).getString("quantity"));
                Log.e("totalQuantity  ", totalQuantity.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("count ", "" + count);
        // This row's record. lstItemDetails stores a reference to this same object, so the row's
        // watchers update the summed data without the record being added again.
        final JSONObject jObjectEditData = new JSONObject();
        cardView = (LinearLayout) findViewById(R.id.ll_edtItemDynamic);
        llRoot = new LinearLayout(mContext);
        // The row spans the container's width. Each field below has weight 1 with equal base
        // widths, so the four fields share the width equally.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRoot.setOrientation(LinearLayout.HORIZONTAL);
        lp1.gravity = Gravity.BOTTOM;
        llRoot.setLayoutParams(lp1);

        // item name EditText

        edtItemName = new EditText(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        edtItemName.setLayoutParams(lp);
        edtItemName.setHint("");
        edtItemName.setGravity(Gravity.CENTER);
        edtItemName.setTextColor(Color.BLACK);
        edtItemName.setTextSize(15);
        edtItemName.setInputType(InputType.TYPE_CLASS_TEXT);
        edtItemName.setFocusable(true);
        edtItemName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Tints the item-name field's background with the parsed colour using SRC_ATOP.
        Drawable drawable = edtItemName.getBackground();
        int color = Color.parseColor("#39c6f4");
        edtItemName.setBackground(drawable);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        llRoot.addView(edtItemName);

        //QTY EditText
        edtQty = new EditText(mContext);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.weight = 1;
        edtQty.setLayoutParams(lp2);
        edtQty.setHint("");
        edtQty.setGravity(Gravity.CENTER);
        edtQty.setTextColor(Color.BLACK);
        edtQty.setTextSize(15);
        // Numeric keyboard that accepts a decimal point.
        edtQty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        edtQty.setFocusable(true);
        edtQty.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        llRoot.addView(edtQty);


        // unit price EditText
        edtUnitPrice = new EditText(mContext);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.weight = 1;
        edtUnitPrice.setLayoutParams(lp3);
        edtUnitPrice.setHint("");
        edtUnitPrice.setGravity(Gravity.CENTER);

        edtUnitPrice.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        edtUnitPrice.setTextColor(Color.BLACK);
        edtUnitPrice.setTextSize(15);
        edtUnitPrice.setFocusable(true);
        edtUnitPrice.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        llRoot.addView(edtUnitPrice);

        // Amount EditText
        edtAmount = new EditText(mContext);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp4.weight = 1;
        edtAmount.setLayoutParams(lp4);
        edtAmount.setHint("");
        edtAmount.setGravity(Gravity.CENTER);
        edtAmount.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edtAmount.setTextColor(Color.BLACK);
        edtAmount.setTextSize(15);
        edtAmount.setFocusable(true);
        edtAmount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        llRoot.addView(edtAmount);


        // Same two-decimal rewrite on focus change as the fixed row's quantity; it fires this
        // row's quantity watcher again.
        edtQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!edtQty.getText().toString().trim().isEmpty()) {
                    try {
                        Double UnitPrice = Double.parseDouble(edtQty.getText().toString().trim());
                        edtQty.setText(String.format(Locale.ENGLISH, "%.2f", UnitPrice));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });


        // Same two-decimal rewrite on focus change for this row's unit price.
        edtUnitPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!edtUnitPrice.getText().toString().trim().isEmpty()) {
                    try {
                        Double UnitPrice = Double.parseDouble(edtUnitPrice.getText().toString().trim());
                        edtUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f", UnitPrice));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });


        edtItemName.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {
                try {
                    // The name goes into the row's record as typed, without trimming.
                    jObjectEditData.putOpt("expenses_name", s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        edtQty.addTextChangedListener(new TextWatcher() {

            // When price and quantity are both present, the row amount (price × quantity) is
            // written to edtAmount, which fires the amount watcher. The quantity is put into the
            // record only after that, so the amount watcher still sees the old quantity. The sums
            // below then correct the quantity and subtotal labels using the new value.
            public void afterTextChanged(Editable s) {
                try {

                    if (!edtUnitPrice.getText().toString().trim().isEmpty() &&
                            !edtQty.getText().toString().trim().isEmpty()) {
                        Double TotalPrice = 0.0;

                        Double UnitPrice = Double.parseDouble(edtUnitPrice.getText().toString().trim());
                        Double Qty = Double.parseDouble(edtQty.getText().toString().trim());
                        TotalPrice = UnitPrice * Qty;
                        TaxableAmount = TotalPrice;
                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        edtAmount.setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        finalAmount = TotalPrice;
                        if (!(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("GST %")) &&
                                !(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("0%"))) {

                            Double GST = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                            Double gstTotal = UnitPrice * Qty * GST;
                            SubTotalTax = gstTotal / 100;
                            totalTaxAmount = SubTotalTax;
                            finalAmount = UnitPrice * Qty + SubTotalTax;
                            Log.e("totalAmount 13 ", gstTotal + " SubTotal " + SubTotalTax + " finalAmount " + finalAmount);
                        }
                    }
                    jObjectEditData.putOpt("quantity", s.toString());
                    // Recomputes the quantity and subtotal labels over every record, skipping
                    // missing or empty values. The total field is left for the amount watcher to
                    // update.
                    if (lstItemDetails.size() > 0 && !s.toString().isEmpty()) {
                        Double TotalQty = 0.0;
                        Double TotalAmount = 0.0;
                        for (int i = 0; i < lstItemDetails.size(); i++) {
                            if (lstItemDetails.get(i).has("amount") && !lstItemDetails.get(i).getString("amount").isEmpty()) {
                                TotalAmount = TotalAmount + Double.parseDouble(lstItemDetails.get(i).getString("amount"));

                                TaxableAmount = TotalAmount;
                            }
                            if (lstItemDetails.get(i).has("quantity") && !lstItemDetails.get(i).getString("quantity").isEmpty()) {
                                TotalQty = TotalQty + Double.parseDouble(lstItemDetails.get(i).getString("quantity"));
                            }

                        }
                        ((TextView) findViewById(R.id.tvTotal_Qty)).setText(String.format(Locale.ENGLISH, "%.2f", TotalQty));
                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        edtUnitPrice.addTextChangedListener(new TextWatcher() {

            // Like the quantity watcher: the row amount is written first, and the unit price
            // reaches the record afterwards. For example, a price of 40 and a quantity of 2.5 give
            // an amount of 100.00, and at 5% the tax is 5.
            public void afterTextChanged(Editable s) {
                try {
                    if (!edtUnitPrice.getText().toString().trim().isEmpty() &&
                            !edtQty.getText().toString().trim().isEmpty()) {
                        Double TotalPrice;
                        Double UnitPrice = Double.parseDouble(edtUnitPrice.getText().toString().trim());
                        Double Qty = Double.parseDouble(edtQty.getText().toString().trim());
                        TotalPrice = UnitPrice * Qty;
                        TaxableAmount = TotalPrice;
                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        edtAmount.setText(String.format(Locale.ENGLISH, "%.2f", TotalPrice));
                        finalAmount = TotalPrice;
                        if (!(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("GST %")) &&
                                !(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("0%"))) {

                            Double GST = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                            Double gstTotal = UnitPrice * Qty * GST;
                            SubTotalTax = gstTotal / 100;
                            totalTaxAmount = SubTotalTax;
                            finalAmount = UnitPrice * Qty + SubTotalTax;
                            TaxableAmount = SubTotalTax;

                        }
                    }
                    jObjectEditData.putOpt("unit_price", s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        edtAmount.addTextChangedListener(new TextWatcher() {

            // Stores the amount in the row's record, then sums all records into the subtotal,
            // quantity and total fields and applies the GST rate. It first parses this row's price
            // and quantity. If either is empty or unparseable, the parse throws and nothing after
            // it runs, although the amount is already in the record.
            public void afterTextChanged(Editable s) {
                try {
                    Log.e("edtAmount ", "" + s.toString());

                    Double TotalAmount = 0.0, TotalQty = 0.0;
                    jObjectEditData.putOpt("amount", s.toString());
                    Double UnitPrice = Double.parseDouble(edtUnitPrice.getText().toString().trim());
                    Double Qty = Double.parseDouble(edtQty.getText().toString().trim());
                    Double TotalPrice = UnitPrice * Qty;

                    if (lstItemDetails.size() > 0) {
                        for (int i = 0; i < lstItemDetails.size(); i++) {
                            if (lstItemDetails.get(i).has("amount") && !lstItemDetails.get(i).getString("amount").isEmpty()) {
                                TotalAmount = TotalAmount + Double.parseDouble(lstItemDetails.get(i).getString("amount"));
                                TaxableAmount = TotalAmount;

                            }
                            if (lstItemDetails.get(i).has("quantity") && !lstItemDetails.get(i).getString("quantity").isEmpty()) {
                                TotalQty = TotalQty + Double.parseDouble(lstItemDetails.get(i).getString("quantity"));
                            }

                        }
                        TaxableAmount = TotalAmount;
                        ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));
                        ((TextView) findViewById(R.id.tvTotal_Qty)).setText(String.format(Locale.ENGLISH, "%.2f", TotalQty));

                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));

                    }

                    if (!(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("GST %")) &&
                            !(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().equals("0%"))) {

                        Double GST = Double.parseDouble(((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().replace("%", ""));
                        if (lstItemDetails.size() > 0) {
                            // The totals are reset before summing again, so values from the loop
                            // above are not counted twice.
                            TaxableAmount = 0.0;
                            finalAmount = 0.0;
                            SubTotalTax = 0.0;
                            totalQuantity = 0.00;
                            TotalAmount = 0.00;
                            TotalQty = 0.0;
                            for (int i = 0; i < lstItemDetails.size(); i++) {
                                if (lstItemDetails.get(i).has("amount") && !lstItemDetails.get(i).getString("amount").isEmpty()) {
                                    TotalAmount = TotalAmount + Double.parseDouble(lstItemDetails.get(i).getString("amount"));
                                    TaxableAmount = TotalAmount;

                                }
                                if (lstItemDetails.get(i).has("quantity") && !lstItemDetails.get(i).getString("quantity").isEmpty()) {
                                    TotalQty = TotalQty + Double.parseDouble(lstItemDetails.get(i).getString("quantity"));
                                }

                            }
                            TaxableAmount = TotalAmount;
                            ((TextView) findViewById(R.id.tvSub_Toatal)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));
                            ((TextView) findViewById(R.id.tvTotal_Qty)).setText(String.format(Locale.ENGLISH, "%.2f", TotalQty));

                            ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", TotalAmount));

                        }
                        // For example, a sum of 300 at 12% gives a tax of 36 and a total of 336.
                        // The tax is set before the total field is written, so the total watcher
                        // shows 36.00 in the tax field.
                        Double gstTotal = TotalAmount * GST;
                        SubTotalTax = gstTotal / 100;
                        totalTaxAmount = SubTotalTax;
                        finalAmount = TotalAmount + SubTotalTax;
                        TaxableAmount = SubTotalTax;
                        Log.e("totalAmount edt", gstTotal + " SubTotal " + SubTotalTax + " finalAmount " + finalAmount);
                        ((EditText) findViewById(R.id.edt_expense_Total_Amount)).setText(String.format(Locale.ENGLISH, "%.2f", finalAmount));

                    } else {
                        // No-tax branch: only the Double members change here. The total field
                        // already shows the sum written above.
                        totalTaxAmount = 0.00;
                        TaxableAmount = Double.parseDouble(((TextView) findViewById(R.id.tvSub_Toatal)).getText().toString().trim());
                        TaxableAmount = TotalAmount;
                        finalAmount = TotalAmount;
                        Log.e("totalAmount edt el ", TotalPrice + " SubTotal " + SubTotalTax + " finalAmount " + finalAmount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // The record is appended after the watchers are attached. The new fields start empty, so
        // no watcher fires before the record is in the list. The row view is added to the layout
        // last.
        lstItemDetails.add(jObjectEditData);
        PreferenceClass.setBooleanPreference(mContext, "ADDEDDYNAMICVIEW", true);

        cardView.addView(llRoot);
    }


    /**
     * Starts either the gallery picker or the camera. The matching request code brings the result
     * back to onActivityResult.
     */
    private void imageBrowse(int i) {

        if (i == PICK_IMAGE_REQUEST) {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
        if (i == CAPTURE_IMAGE) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, CAPTURE_IMAGE);
        }
    }

    /**
     * Only successful results are handled. A gallery pick resolves a file path and shows the image
     * from its URI. A camera result takes the bitmap from the "data" extra, inserts it into the
     * media store to get a URI and file path, and shows the bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST && null != data.getData()) {
                Uri filePathgallery = data.getData();
                filePath = getPath(filePathgallery);
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setImageURI(filePathgallery);
            }

            if (requestCode == CAPTURE_IMAGE) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Uri imageUri_Camera = getImageUri(getApplicationContext(), photo);
                File finalFile_Cam = new File(getRealPathFromURI(imageUri_Camera));
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.imgvw_uploaded)).setImageBitmap(photo);
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG in memory, then inserts it into the media store titled "Title"
     * and parses the returned content URI string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Queries every column for the URI and returns the DATA column of the first row. The cursor is
     * closed before returning.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * loadInBackground runs the query on the calling thread and returns the cursor directly.
     * getColumnIndexOrThrow throws if the provider has no DATA column.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /* Method to save expenses */
    private void saveExpenses(int cate_id, String expense_date, String description, String gst_percentage,
                              final String total_amt, String sub_total, String totalTax, String paymentType, String refnumSTR, final JSONArray items_array) {

        // Shows a progress dialog that cannot be cancelled and has an empty cancel listener; the
        // callback dismisses it when the response arrives.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery androidAQuery = new AQuery(this);
        final JSONObject jsonObject = new JSONObject();
        System.out.println("URL is: " + "http://203.0.113.10/~appuser/MyGST/public/api/setExpenses");

        try {
            // The form's day-month-year text is reordered to year-month-day for the server. If the
            // date does not parse, the catch is reached before any key is added, and the body is
            // sent empty.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
            Date d = input.parse(expense_date);
            String formatted = sdf1.format(d);
            Log.e("dats parse ", "" + d);
            jsonObject.putOpt("category_id", cate_id);
            jsonObject.putOpt("expenses_date", formatted);
            jsonObject.putOpt("description", description);
            jsonObject.putOpt("GST_percentage", gst_percentage);
            jsonObject.putOpt("total_amount", total_amt);
            jsonObject.putOpt("taxable_amount", sub_total);
            jsonObject.putOpt("tax_amount", totalTax);
            jsonObject.putOpt("payment_type", paymentType);
            jsonObject.putOpt("reference_number", refnumSTR);
            jsonObject.putOpt("photo", "photo");
            // The items are built from lstItemDetails at this point, the same list the items_array
            // parameter was made from.
            jsonObject.putOpt("items", new JSONArray(lstItemDetails));

        } catch (Exception e) {
            e.printStackTrace();
        }

        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                // A 200 response whose "status" is "success" shows the message and closes the
                // screen. Any other status shows the server message and keeps the form. A 401
                // response clears every stored preference and opens the login screen. Other codes
                // show a generic error.
                if (progressHUD.isShowing()) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                }
                Log.e("Status ", "" + status.getCode());
                Log.e("Json Object ", "" + jsonObject);
                try {
                    if (status.getCode() == 200) {
                        Log.e("saveExpenses Object ", "" + object);
                        String message = "";

                        if (Objects.equals(object.getString("status"), "success")) {

                            message = object.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            message = object.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.getCode() == 401) {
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
        };


        // The JSON body is posted with a JSON content type. The token is read from preferences
        // when the request is built and sent in the Authorization header.
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
        String tokenSTR = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        androidAQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/setExpenses", jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + tokenSTR));
    }


    /* Modal to add category*/
    private void addCategoryDailog() {
        // An empty name shows a toast and keeps the dialog open. Otherwise the dialog is dismissed
        // and the trimmed name is posted. The EditText still holds its text after the dismiss, so
        // reading it afterwards works.
        addCategoryDialog = new Dialog(mContext);
        addCategoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addCategoryDialog.setContentView(R.layout.add_category_dialog);
        addCategoryDialog.show();
        ((Button) addCategoryDialog.findViewById(R.id.btn_addCategory)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((EditText) addCategoryDialog.findViewById(R.id.edt_expense_category_name)).getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.Expense_Name, Toast.LENGTH_SHORT).show();
                } else {
                    addCategoryDialog.dismiss();
                    addCategory(((EditText) addCategoryDialog.findViewById(R.id.edt_expense_category_name)).getText().toString().trim());
                }
            }
        });
    }


    /*Load all category list*/
    private void getCategotyNamesList() {
        // Fetches the categories with a GET carrying the stored token. lstCategory is cleared
        // before the status is checked, so a failed request leaves it empty while the spinner
        // keeps its old labels. The spinner is rebuilt only when the response returns a non-empty
        // list.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        AQuery androidAQuery = new AQuery(mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing()) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                }

                Log.e("URL is: get ca ", url);
                lstCategory.clear();
                if (status.getCode() == 200) {
                    Log.e("respo get ca ", "" + json);
                    try {
                        // Only a "success" status fills the list. An empty "details" array leaves
                        // it empty and does not rebuild the spinner.
                        if (json.getString("status").equals("success")) {
                            JSONArray jsonArray = json.getJSONArray("details");
                            if (jsonArray.length() == 0) {
                                lstCategory.clear();
                            } else {
                                Log.e("JsonArray length", "" + jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    lstCategory.add(jsonArray.getJSONObject(i));
                                }
                                selectExpenseCategory();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (status.getCode() == 401) {
                    Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        };
        cb.method(AQuery.METHOD_GET);
        String tokenSTR = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        androidAQuery.ajax("http://203.0.113.10/~appuser/MyGST/public/api/getCategory", JSONObject.class, cb.header("Authorization", "Bearer" + tokenSTR));
    }


    /*ADD CATEGORY*/
    private void addCategory(String category) {
        // Posts the new category name. Both success and failure statuses fetch the list again, so
        // the spinner shows whatever the server now holds. Non-200 codes, including 401, show only
        // the generic error.
        adapterExpe.notifyDataSetChanged();
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery androidAQuery = new AQuery(this);
        final JSONObject jsonObject = new JSONObject();
        System.out.println("URL is: " + "http://203.0.113.10/~appuser/MyGST/public/api/setCategory");
        try {
            jsonObject.putOpt("category_name", category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                if (progressHUD.isShowing()) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                }
                Log.e("Status ", "" + status.getCode());
                try {
                    if (status.getCode() == 200) {
                        Log.e("response Object ", "" + jsonObject);
                        String message = "";

                        if (Objects.equals(jsonObject.getString("status"), "success")) {
                            message = jsonObject.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            getCategotyNamesList();
                        } else {
                            message = jsonObject.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            getCategotyNamesList();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
        String tokenSTR = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        androidAQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/setCategory", jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + tokenSTR));
    }
}
