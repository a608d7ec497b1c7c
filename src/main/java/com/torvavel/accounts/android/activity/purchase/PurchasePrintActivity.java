/*
 * Shows one purchase invoice fetched from the server and turns it into an A4 PDF that is either
 * opened in a viewer or sent through a share chooser. On start, two asynchronous requests run side
 * by side: getUserProfile stores the company and user details in jsonLogin, and generatePdf stores
 * the invoice details in jsonInvoice and its line items in arrayList for the RecyclerView.
 * Whichever response arrives second calls setData, which fills the header and footer views and
 * saves the company state in the "state" preference. A menu action later calls createPDF. It
 * snapshots the header and footer layouts as PNG images, builds an iText table from arrayList
 * between them, and uses the count field to pick viewing or sharing.
 */
package com.torvavel.accounts.android.activity.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.sale.SalePDFAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.constant.NewConstants;
import com.torvavel.accounts.android.model.ConstantsModel;
import com.torvavel.accounts.android.util.CircleImageView;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.DevicePermission;
import com.torvavel.accounts.android.util.EnglishNumberToWordsNew;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between the two network callbacks, setData and createPDF, so their
 * values depend on which responses have arrived so far.
 */
public class PurchasePrintActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate; the AQuery callbacks, the Toasts and createPDF all use it,
     * and createPDF casts it back to Activity.
     */
    Context mContext;
    Calendar c;
    /**
     * Created only in init; onResume reads it, which works because the lifecycle runs onCreate
     * (and so init) before the first onResume.
     */
    ConnectionDetector cd;
    RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every successful invoice response, so the list never keeps rows
     * from an older response.
     */
    SalePDFAdapter rvAdapter;
    /**
     * Line items of the current invoice, one JSONObject per row of the server's "invoices" array.
     * createPDF reads arrayList.get(0) to choose the column layout, so an empty list throws
     * IndexOutOfBoundsException there, and the catch-all turns it into the cannot-open-file toast.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<>();
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 10,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);
    /**
     * The profile "details" object, null until getUserProfile succeeds; setData reads it without a
     * null check, so both callers test it before calling.
     */
    JSONObject jsonLogin;
    /**
     * The invoice "details" object kept so that a profile response arriving later can still call
     * setData with it.
     */
    JSONObject jsonInvoice;
    /**
     * Taken from the invoice's "mobile" field in setData.
     */
    String mobileNumber;
    /**
     * Read from the intent's JSON extra. When false, CGST and SGST are shown as half of IGST; when
     * true, the server's own CGST and SCGST values are used. The flag is also passed to the
     * adapter.
     */
    boolean editable;
    /**
     * Chooses the PDF's destination: 0 sends it to a share chooser, and any other value opens it
     * in a viewer. menu_create_pdf leaves it unchanged, so that item repeats the last mode and
     * starts as the viewer because of the initial -1.
     */
    int count = -1;
    Document documentForSmall = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is built with the storage key and then dropped; nothing here keeps a
        // reference to it.
        new DevicePermission(this, "STORAGE");

        setContentView(R.layout.sale_invioce_print_new);
        mContext = this;
        // Must follow setContentView, because setActionBar looks up toolbar_print and its back
        // image inside the inflated layout.
        setActionBar();

        // Starts both server requests; without a connection, only a toast appears and the list
        // stays empty.
        init();
    }

    /**
     * Sets up the item list and, when online, sends the profile request and then the invoice
     * request; neither waits for the other.
     */
    private void init() {
        LinearLayoutManager llm = null;
        // A vertical LinearLayoutManager, so the rows stack one per invoice item as they do in the
        // printed table.
        llm = new LinearLayoutManager(mContext);
        recyclerView = (RecyclerView) findViewById(R.id.rcycler_sale_invoice_pdf);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        cd = new ConnectionDetector(mContext);
        // Checked once here; when this check fails, no request is sent and no retry happens until
        // onResume checks again.
        if (cd.isConnectingToInternet()) {


            try {
                // Sent before the extra is parsed, so the profile request still goes out even if
                // the parse below fails with a JSONException.
                getUserProfile();

                // The extra is named like an id but holds a JSON string with the keys editable,
                // invoice_number and customer_id. A missing key or malformed text ends in the
                // JSONException catch, and the invoice is not requested.
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("purchase_print_invoice_id"));
                editable = jsonObject.getBoolean("editable");


                // The boolean is sent to the server as 1 or 0 in the request's editable field.
                if (editable) {
                    generatePdf(jsonObject.getInt("invoice_number"), jsonObject.getInt("customer_id"), 1);
                } else {
                    generatePdf(jsonObject.getInt("invoice_number"), jsonObject.getInt("customer_id"), 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Repeats init's two requests every time the screen returns to the foreground, so edits made
     * elsewhere show when the user comes back. Because onResume also follows onCreate, the first
     * showing sends each request twice, and the later responses overwrite the earlier data.
     */
    @Override
    public void onResume() {
        super.onResume();
        // cd was created in init during onCreate, which always runs before this first call.
        if (cd.isConnectingToInternet()) {


            try {

                getUserProfile();


                // Same parsing as in init. The extra is not changed anywhere in this class, so
                // every resume asks for the same invoice.
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("purchase_print_invoice_id"));
                editable = jsonObject.getBoolean("editable");


                if (editable) {
                    generatePdf(jsonObject.getInt("invoice_number"), jsonObject.getInt("customer_id"), 1);
                } else {
                    generatePdf(jsonObject.getInt("invoice_number"), jsonObject.getInt("customer_id"), 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Puts the custom toolbar in place as the action bar and hides the title and the home/up
     * affordance, so only the layout's own back image is used for navigation.
     */
    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_print);
        setSupportActionBar(toolbar);
        // The back image is looked up inside the toolbar rather than the whole layout.
        ImageView imgBack = (ImageView) toolbar.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sale_print, menu);
        // Returning true makes the menu visible; the items are handled in onOptionsItemSelected.
        return true;
    }

    /**
     * Every branch builds the PDF from the data already loaded, except edit, which hands the same
     * invoice extra to the update screen and closes this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Keeps whatever count holds, so it opens a viewer on first use and afterwards repeats
            // the mode chosen by the last print or share.
            case R.id.menu_create_pdf:
                createPDF();
                break;
            case R.id.menu_print:
                // -1 makes createPDF end in sharePdf, which opens the file with ACTION_VIEW.
                count = -1;
                createPDF();
                break;
            case R.id.menu_share:
                // 0 makes createPDF end in shareIt, which offers a chooser with ACTION_SEND.
                count = 0;
                createPDF();
                break;
            case R.id.menu_edit_invoice:

                Log.e("EDIt 12  ", "menu_edit_invoice  ");

                // Closes the details screen kept in that static field, if it is set, so that going
                // back from the update screen does not land on stale details.
                if (PurchaseDetailsActivityNew.PurchaseDetailsActivityNewContext != null) {
                    Log.e("EDIt", "purchase");

                    if (PurchaseDetailsActivityNew.PurchaseDetailsActivityNewContext instanceof PurchaseDetailsActivityNew) {
                        PurchaseDetailsActivityNew.PurchaseDetailsActivityNewContext.finish();
                    }
                }

                // Passes the same JSON string this screen received, so the update screen gets the
                // same invoice_number, customer_id and editable values.
                startActivity(new Intent(this, UpdatePurchaseInvoiceActivity.class).putExtra("purchase_print_invoice_id", getIntent().getExtras().getString("purchase_print_invoice_id")));
                // Finished here so that this print view, now out of date, is not left behind the
                // update screen.
                finish();

                break;

            default:
                break;
        }
        // Every item, including the ones handled above, also passes to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Offers the PDF through a system chooser. The content URI is set both as the data and as
     * EXTRA_STREAM, and any failure to start the chooser becomes a toast.
     */
    private void shareIt(Uri uri) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setDataAndType(uri, "application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share via"));
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts the invoice number, customer id and editable flag as JSON. On success it stores the
     * details and fills the item list; the PDF file itself is only written later by createPDF.
     */
    private void generatePdf(final int invoiceNumber, final int customerId, final int editableValue) {
        final ProgressHUD progressHUD;

        // The dialog is dismissed at the top of the callback whatever the status code, so each
        // request opens and closes one dialog.
        progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        final AQuery aq = new AQuery(this);
        JSONObject jsonObject = new JSONObject();
        System.out.println("URL is: " + "http://203.0.113.10/MyGST/public/api/getPurchaseByinvoiceId");
        try {

            // putOpt skips null values, but all three values here are primitives, so the body
            // always has exactly these three keys.
            jsonObject.putOpt("invoice_number", invoiceNumber);
            jsonObject.putOpt("customer_id", customerId);
            jsonObject.putOpt("editable", editableValue);
            System.out.println("jsonObject is: " + jsonObject);
            // Cleared before sending, and again in the callback, so that two overlapping requests
            // (init and onResume) never append the same rows twice.
            arrayList.clear();

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    System.out.println("Staus print is: " + status.getCode());
                    System.out.println("Staus Res is: " + json);
                    System.out.println("url Res is: " + url);

                    try {
                        arrayList.clear();
                        // A 200 status leads to one of three outcomes: success with "No record
                        // found", success with data, or a non-success status whose message is
                        // shown as a toast.
                        if (status.getCode() == 200) {
                            if (Objects.equals(json.getString("status"), "success")) {
                                // The exact message text is used as the empty-invoice marker; the
                                // not_found view replaces the item area, and jsonInvoice keeps any
                                // earlier value.
                                if (json.getString("message").equals("No record found")) {
                                    findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ll_items).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.not_found).setVisibility(View.GONE);
                                    JSONObject jsonObject = json.getJSONObject("details");
                                    // Kept so that a profile response arriving after this one can
                                    // still call setData.
                                    jsonInvoice = jsonObject;
                                    // Joins the two requests in any order. If the profile has
                                    // arrived, setData runs now; if not, the profile callback runs
                                    // it later with jsonInvoice.
                                    if (jsonLogin != null) setData(jsonObject);
                                    findViewById(R.id.ll_items).setVisibility(View.VISIBLE);
                                    // A local broadcast with action GETLOGINUSER. No receiver for
                                    // it is registered in this class.
                                    LocalBroadcastManager.getInstance(mContext)
                                            .sendBroadcast(new Intent("GETLOGINUSER"));

                                    // Each element becomes one list row; the same list object is
                                    // later read by createPDF to build the PDF table.
                                    JSONArray jsonArray = jsonObject.getJSONArray("invoices");


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObject = jsonArray.getJSONObject(i);
                                        arrayList.add(jObject);
                                    }
                                    // The adapter gets the shared list and the current editable
                                    // flag, so a change to editable only reaches the rows after
                                    // the next response.
                                    rvAdapter = new SalePDFAdapter(mContext, arrayList, editable);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // For a non-success status, the server's message is shown as it
                                // is.
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 401) {
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(PurchasePrintActivity.this, LoginActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            PreferenceClass.clearPreference(mContext);
                        } else {
                            // Any other status code shows only a generic server-error toast, and
                            // the screen keeps its previous contents.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Any JSON or view error in the handler is only printed, so a partial
                        // response leaves some views unfilled without notice.
                        e.printStackTrace();
                    }

                }
            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // The token is read from preferences on each request, so a new login is picked up
            // without recreating this screen.
            String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            aq.post("http://203.0.113.10/MyGST/public/api/getPurchaseByinvoiceId", jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + token));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the logged-in user's profile with a GET request; on success it stores the details and
     * fills the views if the invoice is already loaded.
     */
    private void getUserProfile() {
        final ProgressHUD progressHUD;

        progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        final AQuery aq = new AQuery(mContext);


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus
                    status) {
                // Dismissed before any branch, so the dialog closes even on errors.
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                Log.e("USER PRFOLI0", "" + status.getCode());
                if (status.getCode() == 200) {
                    try {
                        Log.e("USER PRFOLI0", "" + object);
                        // Any status other than "success" is treated as a server error.
                        if (object.getString("status").equals("success")) {

                            // Set before the jsonInvoice check, so the invoice callback sees it if
                            // that response comes later.
                            jsonLogin = object.getJSONObject("details");
                            // Covers the case where the invoice response came first and skipped
                            // setData because jsonLogin was still null.
                            if (jsonInvoice != null) setData(jsonInvoice);
                            Log.e("USER PRFOLI0", "" + jsonLogin);

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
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

            }
        }.method(AQuery.METHOD_GET);
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // Both the Authorization and Content-Type headers are attached to this GET.
        aq.ajax("http://203.0.113.10/MyGST/public/api/getUserProfileData", JSONObject.class, cb.header("Authorization", "Bearer" + token).header("Content-Type", "application/json"));
    }


    /**
     * Copies the invoice and profile data into the on-screen invoice layout, which createPDF later
     * renders as images. The first missing key throws a JSONException, which stops the method and
     * leaves the remaining views as they were.
     */
    private void setData(JSONObject object) {

        try {
            // Read from the invoice object, not from the profile.
            mobileNumber = object.getString("mobile");
            Log.e("jsonLogin", "" + jsonLogin);
            // The logo is loaded only when profilepic is not JSON null. Spaces in the stored path
            // are turned into %20 so that the URL is valid, and the app logo is shown until the
            // load completes.
            if (!jsonLogin.getJSONObject("user").isNull("profilepic")) {
                Picasso.with(mContext).load("http://203.0.113.10/MyGST/public/api/" + jsonLogin.getJSONObject("user").getString("profilepic").replaceAll(" ", "%20")).placeholder(R.drawable.logo).into((CircleImageView) findViewById(R.id.imv_copmny_logo));
            }
            ((TextView) findViewById(R.id.tv_salePdf_company_name)).setText(jsonLogin.getJSONObject("company_info").getString("company_name"));
            // The company address is built from the profile's company_info by joining only the
            // non-blank parts with commas, in this order: shop number, floor (plus the Floor
            // label), building, line1, line2, city and state. For example, a blank shop number,
            // floor "2", building "A", blank lines, city "X" and state "Y" give "2 <Floor
            // text>,A,X,Y".
            String regisdAddress = "";
            // The shop number is always the first part, so the address is still empty at this
            // point.
            if (jsonLogin.getJSONObject("company_info").getString("reg_shopno").trim().length() != 0) {
                if (regisdAddress.trim().length() == 0) {
                    regisdAddress = jsonLogin.getJSONObject("company_info").getString("reg_shopno").trim();
                } else {
                    regisdAddress = "," + jsonLogin.getJSONObject("company_info").getString("reg_shopno").trim();
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_floor").trim().length() != 0) {
                if (regisdAddress.trim().length() == 0) {
                    regisdAddress = jsonLogin.getJSONObject("company_info").getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                } else {
                    regisdAddress += "," + jsonLogin.getJSONObject("company_info").getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_building").trim().length() != 0) {
                if (regisdAddress.trim().length() == 0) {
                    regisdAddress = jsonLogin.getJSONObject("company_info").getString("reg_building").trim();
                } else {
                    regisdAddress += "," + jsonLogin.getJSONObject("company_info").getString("reg_building").trim();
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_line1").trim().length() != 0) {
                if (regisdAddress.trim().length() == 0) {
                    regisdAddress = jsonLogin.getJSONObject("company_info").getString("reg_line1").trim();
                } else {
                    regisdAddress += "," + jsonLogin.getJSONObject("company_info").getString("reg_line1").trim();
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_line2").trim().length() != 0) {
                if (regisdAddress.trim().length() == 0) {
                    regisdAddress = jsonLogin.getJSONObject("company_info").getString("reg_line2").trim();
                } else {
                    regisdAddress += "," + jsonLogin.getJSONObject("company_info").getString("reg_line2").trim();
                }

            }

            // When is_other_reg_city is "Y", the free-text other_reg_city_name replaces reg_city;
            // unlike the other parts, it is appended without a blank check.
            if (jsonLogin.getJSONObject("company_info").getString("is_other_reg_city").equals("Y")) {
                if (regisdAddress.trim().length() == 0) {
                    regisdAddress = jsonLogin.getJSONObject("company_info").getString("other_reg_city_name").trim();
                } else {
                    regisdAddress += "," + jsonLogin.getJSONObject("company_info").getString("other_reg_city_name").trim();
                }
            } else {
                if (jsonLogin.getJSONObject("company_info").getString("reg_city").trim().length() != 0) {
                    if (regisdAddress.trim().length() == 0) {
                        regisdAddress = jsonLogin.getJSONObject("company_info").getString("reg_city").trim();
                    } else {
                        regisdAddress += "," + jsonLogin.getJSONObject("company_info").getString("reg_city").trim();
                    }
                }
            }


            // A blank state adds nothing, so the address can end at the city.
            if (jsonLogin.getJSONObject("company_info").getString("reg_state").trim().length() != 0) {
                if (regisdAddress.trim().length() == 0) {
                    regisdAddress = jsonLogin.getJSONObject("company_info").getString("reg_state").trim();
                } else {
                    regisdAddress += "," + jsonLogin.getJSONObject("company_info").getString("reg_state").trim();
                }


            }

            // Saves the company's registered state. The tax-column choice below and in createPDF
            // compares each invoice's state with this preference, so setData must run before
            // createPDF for that comparison to use the current company.
            PreferenceClass.setStringPreference(mContext, "state", jsonLogin.getJSONObject("company_info").getString("reg_state"));

            ((TextView) findViewById(R.id.tv_salePdf_regAdd)).setText(regisdAddress + "");
            ((TextView) findViewById(R.id.tv_salePdf_mbl)).setText(mContext.getResources().getString(R.string.MOBILE) + " " + jsonLogin.getJSONObject("user").getString("mobile"));
            // The GSTIN line is written only for GST-registered companies; otherwise the view
            // keeps its layout text.
            if (jsonLogin.getJSONObject("company_info").get("register_gst").equals("Y")) {
                ((TextView) findViewById(R.id.tv_salePdf_GST)).setText(mContext.getResources().getString(R.string.GSTIN) + " " + jsonLogin.getJSONObject("gst_info").getString("gst_number"));
            }


            // The first invoice row supplies the header fields. An empty invoices array throws a
            // JSONException here, and nothing from this point on is filled.
            JSONObject jsonObjInvoceNumber = object.getJSONArray("invoices").getJSONObject(0);
            ((TextView) findViewById(R.id.tv_salePdf_invoiceNo)).setText(jsonObjInvoceNumber.getString("invoice_number"));

            ((TextView) findViewById(R.id.tv_transportMode)).setText(jsonObjInvoceNumber.getString("transport_mode"));


            // Turns yyyy-MM-dd hh:mm:ss into dd-MM-yy. The English locale on the output keeps the
            // digits and separators the same on every device.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String outputDate = "";
            String outputDate1 = "";
            Date date = null;
            Date date1 = null;
            // Both dates are parsed before either view is set, so a parse failure in one leaves
            // both date views unchanged.
            try {
                date = inputFormat.parse(jsonObjInvoceNumber.getString("date_invoice"));
                date1 = inputFormat.parse(jsonObjInvoceNumber.getString("date_of_supply"));
                outputDate = outputFormat.format(date);

                outputDate1 = outputFormat.format(date1);
                ((TextView) findViewById(R.id.tv_dateInvoice)).setText(outputDate);
                ((TextView) findViewById(R.id.tv_date_of_supply)).setText(outputDate1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The vehicle number is set only when it is non-empty; an empty value keeps the
            // layout's default text.
            if (!jsonObjInvoceNumber.getString("vehicle_number").equals("")) {
                ((TextView) findViewById(R.id.tv_vehicleNumber)).setText(jsonObjInvoceNumber.getString("vehicle_number"));
            }
            Log.e("REVERSE charge", "" + jsonObjInvoceNumber.getInt("is_reverse_charges"));
            if (jsonObjInvoceNumber.getInt("is_reverse_charges")==1){
                ((TextView) findViewById(R.id.tv_reverseCharge)).setText(mContext.getString(R.string.No));

            }else{
                ((TextView) findViewById(R.id.tv_reverseCharge)).setText(mContext.getString(R.string.Yes));

            }
            ((TextView) findViewById(R.id.tv_state)).setText(object.getString("reg_state"));
            ((TextView) findViewById(R.id.tv_state_code)).setText(object.getString("reg_state_code"));
            ((TextView) findViewById(R.id.place_of_supply)).setText(jsonObjInvoceNumber.getString("place_of_supply"));


            ((TextView) findViewById(R.id.tv_BTPName)).setText(jsonObjInvoceNumber.getString("company_name"));
            ((TextView) findViewById(R.id.tv_STPName)).setText(jsonObjInvoceNumber.getString("company_name"));
            // The billing address follows the same joining rule as the company address, but uses
            // the invoice object's reg_* fields.
            String billingAddress = "";
            if (object.getString("reg_shopno").trim().length() != 0) {
                if (billingAddress.trim().length() == 0) {
                    billingAddress = object.getString("reg_shopno").trim();
                } else {
                    billingAddress = "," + object.getString("reg_shopno").trim();
                }
            }
            if (object.getString("reg_floor").trim().length() != 0) {
                if (billingAddress.trim().length() == 0) {
                    billingAddress = object.getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                } else {
                    billingAddress += "," + object.getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }
            if (object.getString("reg_building").trim().length() != 0) {
                if (billingAddress.trim().length() == 0) {
                    billingAddress = object.getString("reg_building").trim();
                } else {
                    billingAddress += "," + object.getString("reg_building").trim();
                }
            }
            if (object.getString("reg_line1").trim().length() != 0) {
                if (billingAddress.trim().length() == 0) {
                    billingAddress = object.getString("reg_line1").trim();
                } else {
                    billingAddress += "," + object.getString("reg_line1").trim();
                }
            }
            if (object.getString("reg_line2").trim().length() != 0) {
                if (billingAddress.trim().length() == 0) {
                    billingAddress = object.getString("reg_line2").trim();
                } else {
                    billingAddress += "," + object.getString("reg_line2").trim();
                }

            }

            // The same other-city substitution as above, here controlled by the invoice's own
            // is_other_reg_city flag.
            if (object.getString("is_other_reg_city").equals("Y")) {
                if (billingAddress.trim().length() == 0) {
                    billingAddress = object.getString("other_reg_city_name").trim();
                } else {
                    billingAddress += "," + object.getString("other_reg_city_name").trim();
                }
            } else {
                if (object.getString("reg_city").trim().length() != 0) {
                    if (billingAddress.trim().length() == 0) {
                        billingAddress = object.getString("reg_city").trim();
                    } else {
                        billingAddress += "," + object.getString("reg_city").trim();
                    }
                }
            }


            if (object.getString("reg_state").trim().length() != 0) {
                if (billingAddress.trim().length() == 0) {
                    billingAddress = object.getString("reg_state").trim();
                } else {
                    billingAddress += "," + object.getString("reg_state").trim();
                }
            }


            ((TextView) findViewById(R.id.tv_BTPAddress)).setText(billingAddress + "");


            // Shipping Address

            String shippingAddress = "";
            // The shipping address uses the same rule with the ship_* fields and
            // is_other_ship_city.
            if (object.getString("ship_shopno").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_shopno").trim();
                } else {
                    shippingAddress = "," + object.getString("ship_shopno").trim();
                }
            }
            if (object.getString("ship_floor").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_floor").trim() + " " + mContext.getString(R.string.Floor);
                } else {
                    shippingAddress += "," + object.getString("ship_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }
            if (object.getString("ship_building").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_building").trim();
                } else {
                    shippingAddress += "," + object.getString("ship_building").trim();
                }
            }
            if (object.getString("ship_line1").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_line1").trim();
                } else {
                    shippingAddress += "," + object.getString("ship_line1").trim();
                }
            }
            if (object.getString("ship_line2").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_line2").trim();
                } else {
                    shippingAddress += "," + object.getString("ship_line2").trim();
                }

            }

            // When is_other_ship_city is "Y", other_ship_city_name is appended even if it is
            // blank.
            if (object.getString("is_other_ship_city").equals("Y")) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("other_ship_city_name").trim();
                } else {
                    shippingAddress += "," + object.getString("other_ship_city_name").trim();
                }
            } else {
                if (object.getString("ship_city").trim().length() != 0) {
                    if (shippingAddress.trim().length() == 0) {
                        shippingAddress = object.getString("ship_city").trim();
                    } else {
                        shippingAddress += "," + object.getString("ship_city").trim();
                    }
                }
            }


            // Closes the shipping address with the state when one is present.
            if (object.getString("ship_state").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_state").trim();
                } else {
                    shippingAddress += "," + object.getString("ship_state").trim();
                }
            }


            ((TextView) findViewById(R.id.tv_STPAddress)).setText(shippingAddress + "");

            ((TextView) findViewById(R.id.tv_BTPGSTIN)).setText(object.getJSONArray("invoices").getJSONObject(0).getString("gst_number"));

            ((TextView) findViewById(R.id.tv_STPGSTIN)).setText(object.getJSONArray("invoices").getJSONObject(0).getString("gst_number"));

            ((TextView) findViewById(R.id.tv_BTPState)).setText(object.getString("reg_state"));
            ((TextView) findViewById(R.id.tv_BTPState_code)).setText(object.getString("reg_state_code"));

            ((TextView) findViewById(R.id.tv_STPState)).setText(object.getString("ship_state"));
            ((TextView) findViewById(R.id.tv_STPState_code)).setText(object.getString("ship_state_code"));

            // Bank details are written only when the profile has a non-null bank_info object;
            // otherwise the three views keep their layout text.
            if (!jsonLogin.isNull("bank_info")) {
                ((TextView) findViewById(R.id.tvbank_name)).setText(jsonLogin.getJSONObject("bank_info").getString("bank_name"));
                ((TextView) findViewById(R.id.tvbank_acount)).setText(jsonLogin.getJSONObject("bank_info").getString("account_no"));
                ((TextView) findViewById(R.id.tvbank_ifsc)).setText(jsonLogin.getJSONObject("bank_info").getString("IFSC_code"));
            }


            // The first row's state decides the tax layout: a match with the stored company state
            // shows CGST and SGST, and a mismatch shows only IGST.
            Log.e("STATAEEE", jsonObjInvoceNumber.getString("state"));
            Log.e("STATggggAEEE", PreferenceClass.getStringPreferences(mContext, "state"));
            if (jsonObjInvoceNumber.getString("state").equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                // When twoDecimalDouble returns 180.0 for total_IGST, each of the four CGST and
                // SGST fields shows 90.00.
                if (!editable) {
                    // Split the integrated tax evenly between CGST and SGST
                    findViewById(R.id.ll_cgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_sgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_igst).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_TIgst)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_TCgst)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_TCgst)).setText(String.format("%.2f", Utility.twoDecimalDouble(object.getDouble("total_IGST")) / 2.0));
                    ((TextView) findViewById(R.id.tv_TSgst)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_TSgst)).setText(String.format("%.2f", Utility.twoDecimalDouble(object.getDouble("total_IGST")) / 2.0));
                    findViewById(R.id.ll_Tcgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_Tsgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_Tigst).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvCGST)).setText(String.format("%.2f", Utility.twoDecimalDouble(object.getDouble("total_IGST")) / 2.0));
                    ((TextView) findViewById(R.id.tv_SGST)).setText(String.format("%.2f", Utility.twoDecimalDouble(object.getDouble("total_IGST")) / 2.0));
                } else {
                    // Editable invoices show the server's separate total_CGST and total_SCGST
                    // values instead of halves of total_IGST.
                    findViewById(R.id.ll_cgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_sgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_igst).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_TIgst)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_TCgst)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_TCgst)).setText(String.format("%.2f", object.getDouble("total_CGST")));
                    ((TextView) findViewById(R.id.tv_TSgst)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_TSgst)).setText(String.format("%.2f", object.getDouble("total_SCGST")));
                    findViewById(R.id.ll_Tcgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_Tsgst).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_Tigst).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvCGST)).setText(String.format("%.2f", object.getDouble("total_CGST")));
                    ((TextView) findViewById(R.id.tv_SGST)).setText(String.format("%.2f", object.getDouble("total_SCGST")));

                }
            } else {
                // Inter-state: the CGST and SGST rows and totals are hidden, and total_IGST is
                // shown in both IGST places.
                findViewById(R.id.ll_cgst).setVisibility(View.GONE);
                findViewById(R.id.ll_sgst).setVisibility(View.GONE);
                findViewById(R.id.ll_igst).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_TIgst)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_TCgst)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_TSgst)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_TIgst)).setText(String.format("%.2f", object.getDouble("total_IGST")));
                findViewById(R.id.ll_Tcgst).setVisibility(View.GONE);
                findViewById(R.id.ll_Tsgst).setVisibility(View.GONE);
                findViewById(R.id.ll_Tigst).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_IGST)).setText(String.format("%.2f", object.getDouble("total_IGST")));
            }

            ((TextView) findViewById(R.id.tv_tQty)).setText(String.format("%.2f", object.getDouble("total_quantity")));

            ((TextView) findViewById(R.id.tv_TDiscout)).setText(String.format("%.2f", object.getDouble("total_discount")));

            ((TextView) findViewById(R.id.tv_TTaxValue)).setText(String.format("%.2f", object.getDouble("total_taxable_amount")));
            ((TextView) findViewById(R.id.tv_tTotal)).setText(String.format("%.2f", object.getDouble("total_amount")));

            ((TextView) findViewById(R.id.tv_taxAmountBeforeTax)).setText(String.format("%.2f", object.getDouble("total_taxable_amount")));

            object.getString("reg_state").equals(PreferenceClass.getStringPreferences(mContext, "state"));


            ((TextView) findViewById(R.id.tv_totalTaxAmount)).setText(String.format("%.2f", object.getDouble("total_tax_amount")));
            ((TextView) findViewById(R.id.tvTotalAMountAfterTax)).setText(String.format("%.2f", object.getDouble("total_amount")));
            // total_amount is read as a double for the numeric views above and as a string for the
            // conversion to words below.
            Log.e("total_amount    ",""+object.getDouble("total_amount"));
            // Receives the raw string from the JSON, not the two-decimal text shown in the views.
            String text = EnglishNumberToWordsNew.convertToIndianCurrency(object.getString("total_amount"));
            Log.e("Converted ", text);
            ((TextView) findViewById(R.id.tv_totalAmountInWords)).setText(text);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the invoice-PDF folder: the external path when external storage is mounted, and the
     * internal path otherwise. It creates the folder if it is missing and publishes the path in
     * ConstantsModel and in the "createdDirPath" preference.
     */
    public void createDirectry() {

        String createdDirPath = "";
        // Only the mounted state is checked, so read-only external media still selects the
        // external path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File newFolder = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_INVOICE_PDF);
            if (!newFolder.exists()) {
                // The result of mkdirs is not checked; if it fails, the FileOutputStream in
                // createPDF fails and shows the cannot-open-file toast.
                newFolder.mkdirs();
            }
            Log.e("createDirectry", "createDirectry  in  External Storage");
            createdDirPath = newFolder.toString();
        } else {
            File newFolder = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_INVOICE_PDF);
            if (!newFolder.exists()) {
                newFolder.mkdirs();
            }
            Log.e("createDirectry", "createDirectry  in  Internal Storage");
            createdDirPath = newFolder.toString();

        }

        Log.e("createdDirPath", createdDirPath);
        ConstantsModel.setRootPath(createdDirPath);
        // createPDF reads the folder back from this preference right after calling this method, so
        // both must use the same key.
        PreferenceClass.setStringPreference(mContext, "createdDirPath", createdDirPath);

        Log.e("PATH permission IS", "" + PreferenceClass.getStringPreferences(mContext, "createdDirPath"));
    }


    /**
     * Builds the PDF from the current screen and data: the header layout image, a table made from
     * arrayList, and the footer layout image, in that order. It then hands the file's content URI
     * to the viewer or the share chooser, depending on count.
     */
    public void createPDF() {
        // Must run first, because the file path below comes from the preference this call writes.
        createDirectry();
        // Cleared here; in this class only getScreenshotFromRecyclerView adds to the list.
        Constant.lstBitmapSalePrint.clear();

        Calendar date = Calendar.getInstance();

        LinearLayout llHeader = (LinearLayout) findViewById(R.id.ll_header);

        LinearLayout llFooter = (LinearLayout) findViewById(R.id.ll_footer);

        RecyclerView rvItems = (RecyclerView) ((Activity) mContext).findViewById(R.id.rcycler_sale_invoice_pdf);

        // The views are drawn at their current on-screen size. Before layout, a width or height of
        // 0 makes createBitmap throw IllegalArgumentException, which the catch-all turns into the
        // cannot-open-file toast.
        Bitmap bitmapHeader = loadBitmapFromView(llHeader, llHeader.getWidth(), llHeader.getHeight());
        Bitmap bitmapFooter = loadBitmapFromView(llFooter, llFooter.getWidth(), llFooter.getHeight());
        String createdDirPath = PreferenceClass.getStringPreferences(mContext, "createdDirPath");
        Document docBitmap = null;
        try {
            // The file is named "Purchase " plus a dd-MM HH-mm-ss timestamp, so two PDFs made
            // within the same second use the same name and the second replaces the first.
            File invoicePdf = new File(createdDirPath, "Purchase " + new SimpleDateFormat("dd-MM HH-mm-ss", Locale.ENGLISH).format(date.getTime()) + ".pdf");

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();

            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmapHeader.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bitmapFooter.compress(Bitmap.CompressFormat.PNG, 100, stream1);
            byte[] byteArrayHeader = stream.toByteArray();
            byte[] byteArrayFooter = stream1.toByteArray();


            // An A4 page with iText's default 36-point margins, leaving a 523 by 770 point content
            // area.
            docBitmap = new Document(PageSize.A4);
            Log.e("documentForSmall  1  ", "" + docBitmap.getPageSize());
            // The writer streams to the file as content is added; nothing is complete until the
            // document is closed.
            PdfWriter writer = PdfWriter.getInstance(docBitmap, new FileOutputStream(invoicePdf));

            docBitmap.open();


            // A one-column table at 100% width makes iText scale the header image to the page's
            // content width.
            PdfPTable header = new PdfPTable(1);
            Image myImgHdr = Image.getInstance(byteArrayHeader);

            header.setWidthPercentage(100);
            header.addCell(myImgHdr);
            docBitmap.add(header);

            PdfPTable table;
            // Twelve columns are used when the first row's state matches the company state (seven
            // item columns, CGST value and rate, SGST value and rate, and the total); otherwise
            // there are ten (seven, IGST value and rate, and the total). Each row below must add
            // exactly that many cells, or the cells wrap into the next row.
            if (arrayList.get(0).getString("state").equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                table = new PdfPTable(12);
                table.setWidths(new float[]{1.6f, 1.65f, 1.6f, 1.2f, 1.4f, 1.2f, 1.5f, 1.0f, 1.0f, 1.0f, 1.0f, 1.5f});

            } else {
                table = new PdfPTable(10);
                table.setWidths(new float[]{1.6f, 1.65f, 1.6f, 1.2f, 1.4f, 1.2f, 1.5f, 1.0f, 1.0f, 1.5f});
            }

            table.getDefaultCell().setHorizontalAlignment(1);
            table.getDefaultCell().setVerticalAlignment(1);


            BaseColor baseColor = new BaseColor(Color.parseColor("#39c6f4"));
            table.setWidthPercentage(100);
            //this is a static function from FontFactory
            Font myFont = FontFactory.getFont("Times-Bold");
            //set the size
            myFont.setSize(10);

            // Adds exactly one table row per item in arrayList, in list order.
            for (int i = 0; i < arrayList.size(); i++) {
                table.addCell(getNormalCell(arrayList.get(i).getString("goods_name"), 10f));
                // A blank HSN code and the literal "Not Applicable" both print as the localized
                // Not_Appli text.
                if (arrayList.get(i).getString("HSN_code").equals("") || arrayList.get(i).getString("HSN_code").equals("Not Applicable")) {
                    table.addCell(getNormalCell(mContext.getString(R.string.Not_Appli), 10f));

                } else {
                    table.addCell(getNormalCell(arrayList.get(i).getString("HSN_code"), 10f));
                }
                table.addCell(getNormalCell(arrayList.get(i).getString("UOM"), 10f));
                table.addCell(getNormalCell(arrayList.get(i).getString("quantity"), 10f));
                // purchase_price is used when present; otherwise sale_price fills the price
                // column.
                if (arrayList.get(i).has("purchase_price")) {
                    table.addCell(getNormalCell(arrayList.get(i).getString("purchase_price"), 10f));
                } else {
                    table.addCell(getNormalCell(arrayList.get(i).getString("sale_price"), 10f));
                }
// Passed as the server's raw string, while the taxable value next to it is reformatted to two
// decimals.
table.addCell(getNormalCell(arrayList.get(i).getString("discount"), 10f));
                table.addCell(getNormalCell(String.format("%.2f", arrayList.get(i).getDouble("taxable_value")), 10f));

                Log.e("Arraylist state", arrayList.get(i).getString("state"));
                Log.e("Prefer state", PreferenceClass.getStringPreferences(mContext, "state"));
                // Same rule as in setData, but checked per row: a matching state adds four tax
                // cells and a different state adds two.
                if (arrayList.get(i).getString("state").equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                    Log.e("EDITABLE", ""+editable);
                    Log.e("EDITABLffffE", ""+arrayList.get(i).getDouble("IGST_value"));
                    // Not editable: the row's IGST value is halved for both CGST and SGST, and the
                    // same gst_ratio with its % removed is printed beside each half.
                    if (editable == false) {
                        table.addCell(getNormalCell(String.format("%.2f", Utility.twoDecimalDouble(arrayList.get(i).getDouble("IGST_value")) / 2.0), 10f));
                        table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10f));
                        table.addCell(getNormalCell(String.format("%.2f", Utility.twoDecimalDouble(arrayList.get(i).getDouble("IGST_value")) / 2.0), 10f));
                        table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10f));

                    } else {

                        // Editable: the row's own CGST_value and SCGST_value are printed, and the
                        // rate columns still repeat gst_ratio.
                        Log.e("Prefer eeee", ""+arrayList.get(i).getDouble("CGST_value"));
                        table.addCell(getNormalCell(String.format("%.2f", arrayList.get(i).getDouble("CGST_value")), 10f));
                        table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10f));
                        table.addCell(getNormalCell(String.format("%.2f", arrayList.get(i).getDouble("SCGST_value")), 10f));
                        table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10f));
                    }

                } else {

                    // Inter-state rows print the full IGST value and its rate.
                    Log.e("Prefer else", ""+arrayList.get(i).getDouble("IGST_value"));
                    table.addCell(getNormalCell(String.format("%.2f", arrayList.get(i).getDouble("IGST_value")), 10f));
                    table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10f));
                }


                // The row total, formatted to two decimals, is always the last cell.
                table.addCell(getNormalCell(String.format("%.2f", arrayList.get(i).getDouble("tatol_amount")), 10f));
            }

            docBitmap.add(table);


            PdfPTable footer = new PdfPTable(1);
            Image myImgFtr = Image.getInstance(byteArrayFooter);

            footer.setWidthPercentage(100);
            footer.addCell(myImgFtr);
            docBitmap.add(footer);

            // Closing flushes the file, so it must come before the URI is handed to another app.
            docBitmap.close();


            // The authority string must match a FileProvider declared in the manifest, and the
            // file must lie under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException and the catch shows the toast.
            Uri uri = FileProvider.getUriForFile(
                    mContext,
                    ".com.torvavel.accounts.android",
                    invoicePdf);

            // count is 0 only after menu_share, so print, and create PDF on first use, open the
            // viewer.
            if (count == 0) {
                shareIt(uri);
            } else {
                sharePdf(uri);
            }
        } catch (FileNotFoundException e) {
            // Raised when the output file cannot be created, for example when the folder from
            // createDirectry does not exist.
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Covers everything else, including JSON errors in arrayList, an empty arrayList and
            // the FileProvider check.
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        } finally {
            // isOpen is false after a successful close, so this closes the document only when an
            // exception left it open.
            if (docBitmap != null && docBitmap.isOpen()) {
                docBitmap.close();
            }
        }


    }

    /**
     * Builds a centered table cell in Times-Roman at the given size. An empty string gives a blank
     * cell with no phrase, and a negative size is made positive, so -10 and 10 both give 10-point
     * text.
     */
    public static PdfPCell getNormalCell(String string, float textSize) throws DocumentException, IOException {
        String FONT = "Times-Roman";
        // Only the empty string takes this shortcut; null goes on into the Phrase constructor.
        if (string != null && "".equals(string)) {
            return new PdfPCell();
        }
        // A fresh Font object is built on each call, so setting its size here never changes the
        // font of another cell.
        Font font = FontFactory.getFont(FONT);
        font.setSize(textSize < 0 ? -textSize : textSize);
        PdfPCell cell = new PdfPCell(new Phrase(string, font));

        // Every data cell in createPDF comes from here, so these alignments decide the table's
        // look rather than the table's default cell.
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        return cell;
    }


    /**
     * Renders every adapter item off screen at the RecyclerView's width, collects each item's
     * drawing cache, and stacks them top to bottom into one white-backed bitmap. It returns null
     * when the view has no adapter.
     */
    public Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            // Runtime.maxMemory is in bytes, so dividing by 1024 gives kilobytes; a 256 MB limit
            // gives 262144 and then a cache size of 32768.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);


            // Use an eighth of the maximum memory (in kilobytes) for the cache.
            final int cacheSize = maxMemory / 8;

            LruCache<String, Bitmap> bitmapCache = new LruCache<>(cacheSize);
            Log.e("ADAPTER SIZE", "" + size);
            // Builds and binds a new holder for each position instead of reusing the views on
            // screen, so rows that are scrolled out of view are drawn too.
            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // The width is exact at the RecyclerView's width and the height is unspecified, so
                // each item takes its natural height for that width.
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Layout at the measured size is needed before buildDrawingCache, or the cache
                // would have no size.
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                Bitmap drawingCache1 = holder.itemView.getDrawingCache(true);
                if (drawingCache != null) {

                    Log.e("newww    iiii ", " fdfdf " + i);
                    // Keyed by position as a string, so the drawing loop below can fetch the
                    // bitmaps in order.
                    bitmapCache.put(String.valueOf(i), drawingCache);
                    Bitmap bitmap = Bitmap.createBitmap(holder.itemView.getDrawingCache(true));

                    // A copy of the cache goes into the shared static list that createPDF clears
                    // at its start.
                    Constant.lstBitmapSalePrint.add(bitmap);
                } else {
                    Log.e("elseeeeeee    iiii ", " elsee " + i);
                }

                // Each item's height is added whether or not its cache was built, so the final
                // bitmap leaves room for every row.
                height += holder.itemView.getMeasuredHeight();
            }

            // The width is the RecyclerView's measured width and the height is the sum of the item
            // heights; for items 40 and 60 pixels tall, the bitmap is 100 pixels tall.
            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            bigCanvas.drawColor(Color.WHITE);

            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmapCache.get(String.valueOf(i));
                // Each bitmap is drawn at the running offset, so in the 40 and 60 pixel example
                // the items land at y 0 and y 40.
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();

                bitmap.recycle();
            }
        }

        return bigBitmap;
    }


    /**
     * Draws every adapter item into one bitmap using a single holder of view type 0. Every row is
     * taken to be as tall as the first, so 3 items whose first row is 50 pixels give a 150 pixel
     * bitmap with rows at y 0, 50 and 100.
     */
    public static Bitmap getRecyclerViewScreenshot(RecyclerView view) {
        // A null adapter throws NullPointerException here.
        int size = view.getAdapter().getItemCount();

        // The holder is created for view type 0 and reused for every position, so this method
        // suits lists with one row type.
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().onBindViewHolder(holder, 0);
        // Measured only once; the later rebinds are not measured again, so taller rows are clipped
        // to the first row's height.
        holder.itemView.measure(
                View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());

        // With zero items the height is 0, which Bitmap.createBitmap rejects with
        // IllegalArgumentException.
        Bitmap bigBitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(), holder.itemView.getMeasuredHeight() * size, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);
        bigCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        int iHeight = 0;

        // Deal with the first ViewHolder created earlier
        holder.itemView.setDrawingCacheEnabled(true);
        // The cache is rebuilt and then destroyed around each draw, so the next buildDrawingCache
        // captures the new binding instead of the previous row.
        holder.itemView.buildDrawingCache();
        bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
        holder.itemView.setDrawingCacheEnabled(false);
        holder.itemView.destroyDrawingCache();
        // Each step adds the first row's measured height, which is why the rows line up with the
        // bitmap height worked out above.
        iHeight += holder.itemView.getMeasuredHeight();

        for (int i = 1; i < size; i++) {
            // Rebinding the same holder changes only its content, not its measured size.
            view.getAdapter().onBindViewHolder(holder, i);
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
            iHeight += holder.itemView.getMeasuredHeight();

            holder.itemView.setDrawingCacheEnabled(false);
            holder.itemView.destroyDrawingCache();
        }

        return bigBitmap;
    }

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of the given size; anything
     * outside that size is clipped, and a width or height of 0 throws IllegalArgumentException.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Draws the view as it is now; no new measure or layout pass happens first.
        v.draw(c);
        return b;
    }


    /**
     * Adds header, body and footer images to an open document, in that order, each scaled to the
     * page's content width. Any failure is only printed, which can leave the document partly
     * filled.
     */
    private static void addImage(Document document, byte[] byteArrayHeader, byte[] byteArrayRecycler, byte[] byteArrayFooter) {
        Image header = null;
        Image footer = null;
        Image market = null;
        try {

            header = Image.getInstance(byteArrayHeader);
            market = Image.getInstance(byteArrayRecycler);
            footer = Image.getInstance(byteArrayFooter);
            float currentHeigth = 0f;


            // currentHeigth is 0, so this is the content width divided by the image width, times
            // 100. An A4 page with 36-point margins has 523 points of content width, so a 1046
            // pixel wide header gets 50 percent.
            float scalerFactor = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - currentHeigth) / header.getWidth()) * 100;
            header.scalePercent(scalerFactor);


            header.setAlignment(Image.ALIGN_CENTER);
            header.setAlignment(Image.ALIGN_CENTER);


            // The body and footer reuse the header's factor, so they match their size to the page
            // only when they are as wide as the header.
            market.scalePercent(scalerFactor);
            market.setAlignment(Image.ALIGN_CENTER);
            market.setAlignment(Image.ALIGN_CENTER);


            footer.scalePercent(scalerFactor);
            footer.setAlignment(Image.ALIGN_CENTER);
            footer.setAlignment(Image.ALIGN_CENTER);

            // With A4 and default margins, this gives a box of 523 by 770 points.
            float fitWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float fitHeight = document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin();


            // scaleToFit works from the original image size and keeps the aspect ratio, so it
            // replaces the percentage above. A 1046 by 400 header becomes 523 by 200, and a very
            // tall body shrinks until its height is 770.
            header.scaleToFit(fitWidth, fitHeight);

            market.scaleToFit(fitWidth, fitHeight);

            footer.scaleToFit(fitWidth, fitHeight);

            // Images are added in reading order; one taller than the space left on a page moves to
            // the next page.
            document.add(header);
            document.add(market);
            document.add(footer);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the PDF in an app that handles application/pdf, granting that app read access to the
     * content URI; if no such app can start, the cannot-open-file toast appears.
     */
    private void sharePdf(Uri uri) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Without this grant, the viewer could not read the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }
}
