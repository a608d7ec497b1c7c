/*
 * Shows one month's transactions in a list, lets the user record a payment against a tapped row
 * through one reused dialog, and posts that update to the server. onCreate builds the toolbar,
 * then initComponent reads the year and month from the launching intent, requests the month's rows
 * and totals, and creates the update dialog once. A row tap stores that row's id, child id and
 * current balance in fields that the update button, the spinner handler and the part-payment
 * watcher all read later. The update button validates the chosen payment type, builds a JSON
 * payload and posts it through addSubTransaction; a successful reply reloads the same month so the
 * list and totals match the server.
 */
package com.torvavel.accounts.android.activity.transaction;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.transaction.TransactionDetailsAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for row taps, the dialog's clickable views, the payment-type spinner
 * and the part-payment field, so the dialog wiring in updateTransaction and selectPaymentType
 * passes this instance.
 */
public class TransactionDetailsActivity extends BaseActivity implements RecyclerClickListner, View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {
    private Context mContext;
    private Toolbar mToolbar;
    /**
     * Rows of the shown month as returned by the server; emptied on each 200 reply and refilled
     * before being handed to a new adapter.
     */
    private ArrayList<JSONObject> lstTransactionDetails = new ArrayList<JSONObject>();
    private RecyclerView recyclerView;
    private TransactionDetailsAdapter transactionPayableAdapter;
    /**
     * Holds this activity as the row-tap listener given to each new adapter.
     */
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * Date picker state in calendar form with a zero-based month, filled by setDateParams and
     * overwritten by the picker's callback.
     */
    private int yearDP, monthDP, dayDP;
    /**
     * Created once in updateTransaction and reused for every row; onItemClick resets its inputs
     * instead of rebuilding the view.
     */
    private Dialog dialogTransactionUpdate;
    private ConnectionDetector cd;
    /**
     * Set from the tapped row in onItemClick and read by onClick and onTextChanged; the balance
     * must parse as a number for the part-payment check and the remaining-amount calculation to
     * work.
     */
    private String strCurrentTransactionBalance = "", strTransactionID = "", strChildID = "";
    JSONObject jObjectTransaction;
    /**
     * Year and month from the launching intent, kept as strings so onResume and the refresh after
     * an update reload the same month.
     */
    private String year;
    private String month;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        mContext = this;
        mRecyclerClickListner = this;
        // Must run before initComponent, which writes the month title into mToolbar.
        setActionBar();
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so each visit to the screen, including a return
        // from another activity, requests the month again; cd is created in onCreate and is needed
        // here.
        if (cd.isConnectingToInternet()) {
            getMonthlyTransactionDetails(year, month);
        } else {
            toastHelper(mContext.getString(R.string.Check_Internet));
        }
    }

    private void initComponent() {
        cd = new ConnectionDetector(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView = (RecyclerView) findViewById(R.id.rv_trans_payble);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        try {
            // The extra is a JSON string holding at least year and month; if it is missing or
            // malformed the catch skips the load and leaves year and month null. The title indexes
            // the month list from zero, so a month of "3" shows month_list[2].
            JSONObject jObject = new JSONObject(getIntent().getExtras().getString("transaction_details_object"));
            ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(Constant.AppConstant.month_list[Integer.parseInt(jObject.getString("month")) - 1] + "-Transactions");
            year = jObject.getString("year");
            month = jObject.getString("month");
            if (cd.isConnectingToInternet()) {
                getMonthlyTransactionDetails(year, month);
            } else {
                toastHelper(mContext.getString(R.string.Check_Internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // selectPaymentType works on dialogTransactionUpdate, so the dialog has to be built first;
        // both must exist before any row tap reaches onItemClick.
        updateTransaction();
        selectPaymentType();
        Utility.showadd((AdView) findViewById(R.id.adView));
    }

    /**
     * Posts the year and month; on HTTP 200 with status "success" it refills the list and both
     * totals, a 200 with another status shows the server's message, 400 is handled as an expired
     * token that clears preferences and opens login, and any other code shows a server-error
     * toast.
     */
    private void getMonthlyTransactionDetails(String strYear, final String strMonth) {
        // Progress indicator kept up until the callback dismisses it; its cancel listener does
        // nothing.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aQuery = new AQuery(mContext);
        final JSONObject jsonObject = new JSONObject();
        try {
            // org.json's putOpt skips a null value, so if the intent parse failed the body goes
            // out without that key.
            jsonObject.putOpt("year", strYear);
            jsonObject.putOpt("month", strMonth);
            Log.e("Jsonbect transcation", "" + jsonObject);
            AjaxCallback<JSONObject> jsonObjectAjaxCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Closed before any branch so it goes away whatever the response code or parse
                    // outcome.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        if (status.getCode() == 200) {
                            // The list is emptied on any 200 reply, before the status field is
                            // checked.
                            lstTransactionDetails.clear();
                            if (Objects.equals(json.getString("status"), "success")) {
                                ((TextView) findViewById(R.id.tv_totalReceivble)).setText(mContext.getString(R.string.Rs) + json.getJSONObject("details").getString("totalReceiable"));
                                ((TextView) findViewById(R.id.tv_totalPayble)).setText(mContext.getString(R.string.Rs) + json.getJSONObject("details").getString("totalPayable"));
                                // Each element of details.data becomes one row; an empty array
                                // gives an empty list.
                                JSONArray jsonArrayTransactionData = json.getJSONObject("details").getJSONArray("data");
                                for (int ia = 0; ia < jsonArrayTransactionData.length(); ia++) {
                                    lstTransactionDetails.add(jsonArrayTransactionData.getJSONObject(ia));
                                }
                                // A new adapter is built for each load rather than notifying the
                                // old one, so the recycler always shows the list just filled.
                                transactionPayableAdapter = new TransactionDetailsAdapter(mContext, lstTransactionDetails, mRecyclerClickListner);
                                recyclerView.setAdapter(transactionPayableAdapter);
                                transactionPayableAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 400) {
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            // Opens the login screen as a new task with CLEAR_TOP and SINGLE_TOP,
                            // so an existing login instance is brought forward instead of stacking
                            // another.
                            Intent intent = new Intent(TransactionDetailsActivity.this, LoginActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // POST with a JSON content type so the body object is sent as JSON.
            jsonObjectAjaxCallback.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // Token saved in preferences at login and sent in the Authorization header of the
            // request below.
            String user_auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            aQuery.post("http://203.0.113.10/~user/MyGST/public/api/getMonthlyTracationDetail", jsonObject, JSONObject.class, jsonObjectAjaxCallback.header("Authorization", "Bearer" + user_auth_token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the layout's toolbar with its own title view and back image; the built-in title, up
     * arrow and home button are turned off so only the custom views show.
     */
    private void setActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_transaction_payble);
        setSupportActionBar(mToolbar);
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    /**
     * Builds the update dialog in the state that matches a "No" answer: payment-type row and
     * part-payment section hidden, date row shown. The radio group, date icon, update button and
     * part-payment field all report back to this activity.
     */
    private void updateTransaction() {
        dialogTransactionUpdate = new Dialog(mContext);
        dialogTransactionUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTransactionUpdate.setContentView(R.layout.dialog_transaction_update);

        dialogTransactionUpdate.findViewById(R.id.imgvwPaymentDate).setOnClickListener(this);
        dialogTransactionUpdate.findViewById(R.id.btnUpdateTransaction).setOnClickListener(this);
        ((RadioGroup) dialogTransactionUpdate.findViewById(R.id.rgTransaction)).setOnCheckedChangeListener(changeListener);
        dialogTransactionUpdate.findViewById(R.id.llPaymentType).setVisibility(View.GONE);
        dialogTransactionUpdate.findViewById(R.id.layoutPartPaymentInfo).setVisibility(View.GONE);
        dialogTransactionUpdate.findViewById(R.id.rlPaymentDate).setVisibility(View.VISIBLE);
        ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPartPayment)).addTextChangedListener(this);
        Log.e("Date is", "" + ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).getText().toString().trim());
        // Adds the watcher that inserts '-' separators while a date is typed by hand.
        dateManualValid(((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)));
    }


    /**
     * Toggles the dialog between "received a payment" and "no payment" layouts; the date row stays
     * visible in both cases because a date is always sent.
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.rgTransaction) {
                if (checkedId == R.id.rbYesTransaction) {
                    // Rebuilding the adapter returns the spinner to "Select Type Of Payment", so a
                    // choice made for an earlier row is not carried over.
                    selectPaymentType();
                    dialogTransactionUpdate.findViewById(R.id.llPaymentType).setVisibility(View.VISIBLE);
                    dialogTransactionUpdate.findViewById(R.id.rlPaymentDate).setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.rbNoTransaction) {
                    dialogTransactionUpdate.findViewById(R.id.llPaymentType).setVisibility(View.GONE);
                    dialogTransactionUpdate.findViewById(R.id.rlPaymentDate).setVisibility(View.VISIBLE);
                    dialogTransactionUpdate.findViewById(R.id.layoutPartPaymentInfo).setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onItemClick(View view, final int position, String json) {
        try {
            ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).setText("");
            ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPartPayment)).setText("");
            ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetRemainingPayment)).setText("");
            // Expects a "tracation" object with id, child_id, current_balance and customer_type; a
            // missing key throws, the catch logs it and the dialog is not shown.
            jObjectTransaction = new JSONObject(json);
            strTransactionID = jObjectTransaction.getJSONObject("tracation").getString("id");
            strChildID = jObjectTransaction.getJSONObject("tracation").getString("child_id");
            strCurrentTransactionBalance = jObjectTransaction.getJSONObject("tracation").getString("current_balance");
            Log.e("customer_type", "" + jObjectTransaction.getJSONObject("tracation").getString("customer_type"));
            // Only the exact value "Receivable" gets the received-payment wording; any other type
            // is worded as a payment made.
            if (jObjectTransaction.getJSONObject("tracation").getString("customer_type").equals("Receivable")) {
                ((TextView) dialogTransactionUpdate.findViewById(R.id.txtTransactionHeadingtitle)).setText(mContext.getString(R.string.Received_Payment));
                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPartPayment)).setHint(mContext.getString(R.string.Received_Payment));
            } else {
                ((TextView) dialogTransactionUpdate.findViewById(R.id.txtTransactionHeadingtitle)).setText(mContext.getString(R.string.Make_Payment));
                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPartPayment)).setHint(mContext.getString(R.string.Make_Payment));
            }
            dialogTransactionUpdate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdateTransaction:
                try {
                    boolean isValidation = true;
                    // Read for every choice because it is sent as next_due_date whether or not a
                    // payment was made.
                    String strNextDueDate = ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).getText().toString().trim().trim();
                    if(((RadioButton) dialogTransactionUpdate.findViewById(R.id.rbYesTransaction)).isChecked()) {
                        // Spinner entries are compared by their text, so these literals must match
                        // the list built in selectPaymentType.
                        if (((Spinner) dialogTransactionUpdate.findViewById(R.id.spPaymentType)).getSelectedItem().equals("Select Type Of Payment")) {
                            isValidation = false;
                            toastHelper("" + mContext.getString(R.string.select_payment_type));
                        } else if (((Spinner) dialogTransactionUpdate.findViewById(R.id.spPaymentType)).getSelectedItem().equals("Part Payment")) {
                            // Part payment needs a date that passes Utility.validateDOB, a
                            // non-empty amount and an amount no larger than the balance;
                            // non-numeric text makes Double.valueOf throw into the outer catch, so
                            // nothing is sent.
                            if (strNextDueDate.length() > 0) {
                                if (Utility.validateDOB(strNextDueDate)) {
                                    Log.e("Part Payment", "Part Payment");
                                    String strPartPayment = ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPartPayment)).getText().toString().trim().trim();
                                    if (strPartPayment.length() == 0) {
                                        isValidation = false;
                                        toastHelper("" + mContext.getString(R.string.enter_paid_amount));
                                    } else if (Double.valueOf(strPartPayment) > Double.valueOf(strCurrentTransactionBalance)) {
                                        isValidation = false;
                                        toastHelper("Paid amount not more than current balance");
                                    }
                                } else {
                                    isValidation = false;
                                    toastHelper("" + mContext.getString(R.string.select_next_due_date));
                                }
                            } else {
                                isValidation = false;
                                toastHelper("" + mContext.getString(R.string.select_next_due_date));
                            }
                        } else {
                            Log.e("Clicked", "Full Payment");
                        }
                    }else{
                        Log.e("Clicked 11", "Full Payment");
                    }
                    if (isValidation) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("transaction_id", strTransactionID);
                        jsonObject.putOpt("child_id", strChildID);
                        jsonObject.putOpt("next_due_date", strNextDueDate);
                        if(((RadioButton) dialogTransactionUpdate.findViewById(R.id.rbYesTransaction)).isChecked()) {
                            jsonObject.putOpt("received_payment", "Y");
                            jsonObject.putOpt("current_balance", strCurrentTransactionBalance);
                            // When "Yes" is checked, a choice other than Full Payment can only be
                            // Part Payment here, since "Select Type Of Payment" already failed
                            // validation.
                            if (((Spinner) dialogTransactionUpdate.findViewById(R.id.spPaymentType)).getSelectedItem().equals("Full Payment")) {
                                // Full payment settles the whole balance: nothing remains, the
                                // paid amount equals the balance, type "1".
                                jsonObject.putOpt("remaining_payment", "0");
                                jsonObject.putOpt("paid_payment", strCurrentTransactionBalance);
                                jsonObject.putOpt("payment_type", "1");
                            } else {
                                // Remaining comes from the field onTextChanged fills, so a balance
                                // of 500 with 120 paid sends "380.00" remaining and "120" paid,
                                // type "2".
                                jsonObject.putOpt("remaining_payment", ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetRemainingPayment)).getText().toString().trim().trim());
                                jsonObject.putOpt("paid_payment", ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPartPayment)).getText().toString().trim().trim());
                                jsonObject.putOpt("payment_type", "2");
                            }
                        }else{
                            // No payment keeps the whole balance outstanding; payment_type and
                            // paid_payment go out as the number 0, not as strings.
                            jsonObject.putOpt("received_payment", "N");
                            jsonObject.putOpt("current_balance", strCurrentTransactionBalance);
                            jsonObject.putOpt("payment_type", 0);
                            jsonObject.putOpt("remaining_payment", strCurrentTransactionBalance);
                            jsonObject.putOpt("paid_payment", 0);
                        }
                        System.out.println("jObjectSubTransaction iss: " + jsonObject);
                        // The dialog closes right after the request is queued, without waiting for
                        // the reply; when offline it stays open so the input is kept.
                        if (cd.isConnectingToInternet()) {
                            addSubTransaction(jsonObject);
                            if (dialogTransactionUpdate.isShowing()) {
                                if (dialogTransactionUpdate != null) {
                                    dialogTransactionUpdate.dismiss();
                                }
                            }
                        } else {
                            toastHelper("" + getString(R.string.Check_Internet));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgvwPaymentDate:
                // Opens the picker at the date already in the field, or at today's date when the
                // field is empty.
                String strInitialDate = ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).getText().toString().trim().trim();
                if (strInitialDate.length() == 0) {
                    strInitialDate = Utility.getCurrentDate();
                }
                setDateParams(strInitialDate);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the sub-transaction; on a 200 reply a "fail" status only shows the message, any other
     * status reloads the current month and then shows the message; 400 and other codes are handled
     * as in getMonthlyTransactionDetails.
     */
    private void addSubTransaction(JSONObject jsonObject) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aQuery = new AQuery(this);
        Log.e("jObjectSubTransaction", "" + jsonObject);
        AjaxCallback<JSONObject> jsonObjectAjaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                try {
                    if (status.getCode() == 200) {
                        if (Objects.equals(json.getString("status"), "fail")) {
                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // Refreshes the list and totals so the updated balance shows; uses the
                            // year and month kept from the intent.
                            getMonthlyTransactionDetails(year, month);
                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.getCode() == 400) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        Intent intent = new Intent(TransactionDetailsActivity.this, LoginActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PreferenceClass.clearPreference(mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        jsonObjectAjaxCallback.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
        String user_auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aQuery.post("http://203.0.113.10/~user/MyGST/public/api/addSubTracationDetail", jsonObject, JSONObject.class, jsonObjectAjaxCallback.header("Authorization", "Bearer" + user_auth_token));
    }

    /**
     * Expects three '-'-separated numbers in day, month, year order, the same order
     * Utility.getCurrentDate is split by here; the month is made zero-based for the picker, so a
     * month part of 3 becomes 2.
     */
    private void setDateParams(String strDate) {
        String str1[] = strDate.split("-");
        int yearSelectCal = Integer.parseInt(str1[2]);
        int monthSelectCal = Integer.parseInt(str1[1]) - 1;
        int daySelectCAl = Integer.parseInt(str1[0]);
        yearDP = yearSelectCal;
        monthDP = monthSelectCal;
        dayDP = daySelectCAl;
        showDateDailog();
    }

    private void showDateDailog() {
        DatePickerDialog mDatePicker = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                yearDP = selectedyear;
                monthDP = selectedmonth;
                dayDP = selectedday;
                // The Date constructor counts years from 1900 and months from zero, matching the
                // picker's zero-based month, so no further shift is needed.
                Date dateobj = new Date(yearDP - 1900, monthDP, dayDP);
                // Formatted with the app-wide date format and written back into the dialog's date
                // field with the cursor at the end.
                String strDob = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(dateobj);

                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).setText(strDob);
                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).setSelection(strDob.length());
            }
        }, yearDP, monthDP, dayDP);
        // Limits the picker to the current moment onward, so earlier dates cannot be picked from
        // the calendar.
        mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        mDatePicker.show();
    }

    /**
     * Fills the payment-type spinner with a prompt entry followed by the two payment kinds; the
     * texts here are the ones onClick and onItemSelected compare against.
     */
    private void selectPaymentType() {
        try {
            ArrayList<String> lstPaymentType = new ArrayList<String>();
            lstPaymentType.add("Select Type Of Payment");
            lstPaymentType.add("Full Payment");
            lstPaymentType.add("Part Payment");
            ((Spinner) dialogTransactionUpdate.findViewById(R.id.spPaymentType)).setOnItemSelectedListener(this);
            ArrayAdapter<String> dataAdapterGender = new ArrayAdapter<String>(TransactionDetailsActivity.this, android.R.layout.simple_spinner_item, lstPaymentType);
            dataAdapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) dialogTransactionUpdate.findViewById(R.id.spPaymentType)).setAdapter(dataAdapterGender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Part Payment shows the amount section and relabels the date as a due date; Full Payment
        // hides it, relabels the date as a payment date and fills in today; the prompt entry only
        // hides the amount section.
        if (((Spinner) parent).getId() == R.id.spPaymentType) {
            if (((Spinner) dialogTransactionUpdate.findViewById(R.id.spPaymentType)).getSelectedItem().equals("Part Payment")) {
                dialogTransactionUpdate.findViewById(R.id.layoutPartPaymentInfo).setVisibility(View.VISIBLE);
                dialogTransactionUpdate.findViewById(R.id.rlPaymentDate).setVisibility(View.VISIBLE);
                ((TextInputLayout) dialogTransactionUpdate.findViewById(R.id.inptLyout_date)).setHint(mContext.getString(R.string.Payment_Due_Date));
            } else if (((Spinner) dialogTransactionUpdate.findViewById(R.id.spPaymentType)).getSelectedItem().equals("Full Payment")) {
                dialogTransactionUpdate.findViewById(R.id.layoutPartPaymentInfo).setVisibility(View.GONE);
                dialogTransactionUpdate.findViewById(R.id.rlPaymentDate).setVisibility(View.VISIBLE);
                ((TextInputLayout) dialogTransactionUpdate.findViewById(R.id.inptLyout_date)).setHint(mContext.getString(R.string.Payment_Date));
                ((EditText)dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).setText(Utility.getCurrentDate());
                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).setSelection(((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetPaymentDate)).getText().toString().trim().trim().length());
            } else {
                dialogTransactionUpdate.findViewById(R.id.layoutPartPaymentInfo).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // Inserts '-' separators into the date while the user types it
    private void dateManualValid(final EditText editTextDob) {
        // Watches raw typing: when the trimmed text reaches 3 or 6 characters it appends '-' and,
        // if the last character typed is not already '-', swaps the two so the separator comes
        // before it.
        editTextDob.clearFocus();
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strMentionMarkAmount = editTextDob.getText().toString().trim().trim();
                // Traced: "123" becomes "123-", the character before the new dash is '3', swapping
                // gives "12-3"; "12-345" becomes "12-34-5". Typing "12-" leaves it unchanged.
                if ((strMentionMarkAmount.length() == 3) || (strMentionMarkAmount.length() == 6)) {
                    String str1 = strMentionMarkAmount + "-";
                    char cAt1 = str1.charAt(str1.length() - 2);
                    if (cAt1 != '-') {
                        char[] c1 = str1.toCharArray();
                        c1[str1.length() - 2] = c1[str1.length() - 1];
                        c1[str1.length() - 1] = cAt1;
                        str1 = new String(c1);
                        // setText calls this watcher again, but the text is then 4 or 7 characters
                        // long, so no further change is made.
                        editTextDob.setText(str1);
                        editTextDob.setSelection(str1.length());
                    }
                }
            }
        };
        editTextDob.addTextChangedListener(tw);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Updates the remaining-payment field as the part payment is typed; an empty field leaves
        // it as it is.
        String strPaidAmount = s.toString().trim();
        if (strPaidAmount.length() > 0) {
            Double dblPaidAmount, dblCurrentBalance;
            try {
                // A text that does not parse, such as a lone ".", empties the remaining field and
                // stops here.
                dblPaidAmount = Double.valueOf(strPaidAmount);
                dblCurrentBalance = Double.valueOf(strCurrentTransactionBalance);
            } catch (NumberFormatException e) {
                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetRemainingPayment)).setText("");
                return;
            }
            // Balance 500 and paid 120 show "380.00"; paid 600 exceeds the balance, so the full
            // "500.00" is shown and a toast warns the user.
            if (dblPaidAmount <= dblCurrentBalance) {
                Double dblRemainingPayment = dblCurrentBalance - dblPaidAmount;
                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetRemainingPayment)).setText("" + String.format(Locale.US, "%.2f", dblRemainingPayment));
            } else {
                ((EditText) dialogTransactionUpdate.findViewById(R.id.edtSetRemainingPayment)).setText("" + String.format(Locale.US, "%.2f", dblCurrentBalance));
                toastHelper("Paid amount not more than current balance");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
