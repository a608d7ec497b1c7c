/*
 * Shows one sale invoice fetched from the server and exports it as a PDF, which is then opened in
 * a viewer or shared. Each time the screen is created and each time it resumes, it fires two
 * independent requests if a connection is reported: the user profile fills jsonLogin, and the
 * invoice fills jsonDetails and the arrayList of line items behind the RecyclerView. The header
 * drawn by setData needs both, so whichever reply finds the other already stored calls it. setData
 * also saves the company's registered state in preferences, and both the screen and the PDF
 * compare each invoice's state with it to choose CGST plus SGST columns or a single IGST column.
 * The menu sets count and calls createPDF, which writes an A4 PDF of header image, line-item table
 * and footer image, then passes its content URI to a viewer or a share chooser.
 */
package com.torvavel.accounts.android.activity.sale;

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
 * Holds state shared by the invoice and profile callbacks, setData and createPDF, so the order in
 * which those run decides what each of them sees.
 */
public class SalePrintActivity extends BaseActivity {

    Context mContext;

    RecyclerView recyclerView;
    SalePDFAdapter rvAdapter;
    /**
     * Line items of the current invoice, filled from details.invoices by the invoice reply. The
     * same list instance is handed to SalePDFAdapter and read row by row by createPDF, so clearing
     * it affects both.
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

    Calendar c;
    ConnectionDetector cd;
    /**
     * jsonLogin keeps the profile details and jsonDetails the invoice details from the latest
     * successful replies; setData reads both, so it is only called once both are non-null.
     */
    JSONObject jsonLogin, jsonDetails;
    String mobileNumber;
    /**
     * Chooses what createPDF does with the file: 0 sends it to a share chooser, and any other
     * value opens it in a viewer. It starts at -1, and only the print and share menu items change
     * it.
     */
    int count = -1;
    Document documentForSmall = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicePermission permission;
        permission = new DevicePermission(this, "STORAGE");
        // Every findViewById in this class depends on this layout, so it has to be set before
        // setActionBar and init look up their views.
        setContentView(R.layout.sale_invioce_print_new);
        mContext = SalePrintActivity.this;
        setActionBar();
        init();
    }

    /**
     * Prepares the list and, when a connection is reported, starts the profile and invoice
     * requests. onResume sends the same pair again, and Android calls it right after onCreate, so
     * a first launch sends each request twice.
     */
    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.rcycler_sale_invoice_pdf);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes don't alter the list's own size, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        cd = new ConnectionDetector(mContext);
        if (cd.isConnectingToInternet()) {
            try {
                getUserProfile();
                // The extra is a JSON object serialised as a string, and only its invoice_number
                // field is used. A missing or non-numeric field throws JSONException, which is
                // only logged, leaving just the profile request in flight.
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("sale_print_invoice_id"));
                generatePdf(jsonObject.getInt("invoice_number"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is requested and the screen keeps whatever it last showed.
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cd.isConnectingToInternet()) {
            try {
                getUserProfile();
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("sale_print_invoice_id"));
                generatePdf(jsonObject.getInt("invoice_number"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Installs the custom toolbar as the action bar and wires its back image to onBackPressed. The
     * default title and home-up button are switched off, so only the layout's own toolbar views
     * show.
     */
    private void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_print);
        setSupportActionBar(toolbar);
        ImageView imgBack = toolbar.findViewById(R.id.imgBack);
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
        getMenuInflater().inflate(R.menu.menu_sale_print, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_create_pdf:
                // Create PDF leaves count as it is, so it repeats the last print or share choice,
                // or opens the viewer if neither has been used yet.
                createPDF();
                break;
            case R.id.menu_edit_invoice:
                // Opens the edit screen with the same invoice extra string, then finishes the
                // details screen and this one, so neither stays on the back stack behind the edit
                // screen.
                startActivity(new Intent(SalePrintActivity.this, UpdatteSaleInvoiceActivity.class)
                        .putExtra("sale_print_invoice_id", getIntent().getExtras().getString("sale_print_invoice_id")));

                // The static reference may be null or may hold some other activity, so both cases
                // are checked before finish is called on it.
                if (SaleDetailsActivityNew.SaleDetailsActivityNewContext != null) {
                    Log.e("EDIt", "saleee");

                    if (SaleDetailsActivityNew.SaleDetailsActivityNewContext instanceof SaleDetailsActivityNew) {
                        SaleDetailsActivityNew.SaleDetailsActivityNewContext.finish();
                    }
                }
                finish();
                break;

            case R.id.menu_print:
                // Print hands the PDF to a viewer app: with count at -1, createPDF calls sharePdf,
                // which uses ACTION_VIEW.
                count = -1;
                createPDF();
                break;

            case R.id.menu_share:
                // With count at 0, the new PDF goes to the ACTION_SEND chooser in shareIt.
                count = 0;
                createPDF();
                break;
        }

        // Every selection, handled or not, is also passed to the superclass, and its return value
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the PDF to any app that accepts ACTION_SEND with an application/pdf stream; if
     * starting the chooser throws, a toast says the file can't be opened.
     */
    private void shareIt(Uri path) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setDataAndType(path, "application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, path);
            startActivity(Intent.createChooser(share, "Share via"));
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the invoice number as JSON. On success it replaces arrayList with the invoice's line
     * items and fills the header through setData if the profile is already known. A progress HUD
     * covers the wait and is dismissed at the start of the callback, whatever the outcome.
     */
    private void generatePdf(int invoiceNo) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(this);
        JSONObject jsonObject = new JSONObject();

        String URL = "http://203.0.113.10/MyGST/public/api/getSellInviceByinvoiceId";
        System.out.println("URL is: " + URL);
        try {
            jsonObject.putOpt("invoice_number", invoiceNo);
            System.out.println("jsonObject is: " + jsonObject);

            // Empties the list before the reply arrives. The callback clears it again because
            // onCreate and onResume can leave two of these requests in flight; without that second
            // clear, a later reply would append its rows after the earlier reply's.
            arrayList.clear();
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    System.out.println("Staus print is: " + status.getCode());
                    System.out.println("Staus Res is: " + json);
                    System.out.println("url Res is: " + url);
                    try {
                        arrayList.clear();
                        // There are three outcomes. A 200 is parsed, a 401 means the stored token
                        // was rejected and forces a new login, and anything else shows a generic
                        // server error. A 200 with a null or malformed body throws inside this try
                        // and is only logged.
                        if (status.getCode() == 200) {
                            // A 200 can still carry a status other than success; the server's
                            // message is then shown as a toast.
                            if (Objects.equals(json.getString("status"), "success")) {
                                // A successful reply with the message No record found has no
                                // details to show, so the not-found text replaces the invoice
                                // layout. The match needs exactly this message text.
                                if (json.getString("message").equals("No record found")){
                                    TextView not_found=findViewById(R.id.not_found);
                                    not_found.setVisibility(View.VISIBLE);
                                  findViewById(R.id.ll_items).setVisibility(View.GONE);

                                }else{
                                    TextView not_found=findViewById(R.id.not_found);
                                    not_found.setVisibility(View.GONE);
                                    JSONObject detailsObject = json.getJSONObject("details");
                                    // jsonDetails is stored before the jsonLogin check, so a
                                    // profile reply that arrives later can call setData with it.
                                    jsonDetails = detailsObject;
                                    if (jsonLogin != null) setData(detailsObject); // else the profile reply sets it
                                    // Sends a local broadcast with action GETLOGINUSER to any
                                    // receivers registered in the app, once for each invoice that
                                    // loads.
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(
                                            "GETLOGINUSER"));
                                    // Each element of details.invoices is one line item. An empty
                                    // array leaves the list empty, and setData, called just above,
                                    // stops at its first-element lookup after filling only the
                                    // seller fields.
                                    JSONArray invoices = detailsObject.getJSONArray("invoices");
                                    for (int i = 0; i < invoices.length(); i++) {
                                        JSONObject invoice = invoices.getJSONObject(i);
                                        arrayList.add(invoice);
                                    }
                                    // A new adapter wraps the shared arrayList on every reply and
                                    // replaces any earlier one.
                                    rvAdapter = new SalePDFAdapter(mContext, arrayList, true);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 401) {
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(SalePrintActivity.this, LoginActivity.class);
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
            // 1 = POST
            cb.method(1).header("Content-Type", "application/json");
            // The token saved at login is read again for each request and sent in the
            // Authorization header.
            String userAuthToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            aQuery.post(URL, jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + userAuthToken));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the signed-in user's profile with GET and stores its details in jsonLogin. When the
     * invoice reply came first, this callback is the one that fills the header and refreshes the
     * item rows.
     */
    private void getUserProfile() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(mContext);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                Log.e("USER PRFOLI0", status.getCode() + "");
                // Status handling matches the invoice request, except that a non-success status
                // shows the generic server error rather than the server's message.
                if (status.getCode() == 200) {
                    Log.e("USER PRFOLI0", json + "");
                    try {
                        if (json.getString("status").equals("success")) {
                            jsonLogin = json.getJSONObject("details");
                            Log.e("USER PRFOLI0", jsonLogin + "");
                            // the invoice reply may have come first (its header needs this profile)
                            if (jsonDetails != null) {
                                setData(jsonDetails);
                                rvAdapter.notifyDataSetChanged(); // the rows follow the user's state
                            }

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    // Same forced re-login as in the invoice callback, but the toast uses the
                    // auth_token_expired string resource.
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
        };

        // 0 = GET
        cb.method(0);

        String userAuthToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // Both headers are set on the callback before the request starts; the profile request
        // sends no body.
        aQuery.ajax("http://203.0.113.10/MyGST/public/api/getUserProfileData", JSONObject.class,
                cb.header("Authorization", "Bearer" + userAuthToken).header("Content-Type", "application/json"));
    }

    /**
     * Fills the header, address, tax and total fields from two sources: jsonLogin supplies the
     * seller's company, GST number, bank details and logo, and the passed invoice details supply
     * the buyer and totals. A missing key throws JSONException, which ends the method with only
     * the fields set so far. jsonLogin must be set beforehand, which both callers check.
     */
    private void setData(JSONObject object) {
        try {
            // An earlier No record found reply may have hidden the items layout, so it is made
            // visible again here.
            findViewById(R.id.ll_items).setVisibility(View.VISIBLE);
            // Keeps the invoice details' mobile in mobileNumber; the seller mobile shown further
            // down comes from the profile instead.
            mobileNumber = object.getString("mobile");
            Log.e("jsonLogin", "" + jsonLogin);
            Log.e("PRFL PIC", "" + jsonLogin.getJSONObject("user").getString("profilepic"));

            String logoPic = jsonLogin.getJSONObject("user").getString("profilepic");
            if (jsonLogin.getJSONObject("user").getString("profilepic") != null) {
                // Spaces in the stored picture path become %20 before the path is appended to the
                // API base address, and the logo drawable is shown while Picasso loads.
                Picasso.with(mContext).
                        load("http://203.0.113.10/MyGST/public/api/" +
                                logoPic.replaceAll(" ", "%20")).
                        placeholder(R.drawable.logo).into((CircleImageView) findViewById(R.id.imv_copmny_logo));
            }

            ((TextView) findViewById(R.id.tv_salePdf_company_name)).setText(jsonLogin.getJSONObject("company_info").getString("company_name"));
            // Seller address: each non-empty trimmed part is appended after a comma, a floor gets
            // the Floor string after it, and the city comes from other_reg_city_name when
            // is_other_reg_city is Y, otherwise from reg_city. For example, shop A, empty floor,
            // building B, empty lines, city C and state D give A,B,C,D.
            String regAddress = "";
            if (jsonLogin.getJSONObject("company_info").getString("reg_shopno").trim().length() != 0) {
                if (regAddress.trim().length() == 0) {
                    regAddress = jsonLogin.getJSONObject("company_info").getString("reg_shopno").trim();
                } else {
                    regAddress = "," + jsonLogin.getJSONObject("company_info").getString("reg_shopno").trim();
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_floor").trim().length() != 0) {
                if (regAddress.trim().length() == 0) {
                    regAddress = jsonLogin.getJSONObject("company_info").getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                } else {
                    regAddress = regAddress + "," + jsonLogin.getJSONObject("company_info").getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_building").trim().length() != 0) {
                if (regAddress.trim().length() == 0) {
                    regAddress = jsonLogin.getJSONObject("company_info").getString("reg_building").trim();
                } else {
                    regAddress = regAddress + "," + jsonLogin.getJSONObject("company_info").getString("reg_building").trim();
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_line1").trim().length() != 0) {
                if (regAddress.trim().length() == 0) {
                    regAddress = jsonLogin.getJSONObject("company_info").getString("reg_line1").trim();
                } else {
                    regAddress = regAddress + "," + jsonLogin.getJSONObject("company_info").getString("reg_line1").trim();
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_line2").trim().length() != 0) {
                if (regAddress.trim().length() == 0) {
                    regAddress = jsonLogin.getJSONObject("company_info").getString("reg_line2").trim();
                } else {
                    regAddress = regAddress + "," + jsonLogin.getJSONObject("company_info").getString("reg_line2").trim();
                }
            }
            // The Y flag chooses the free-text city name over reg_city; only the reg_city branch
            // skips a blank value.
            if (jsonLogin.getJSONObject("company_info").getString("is_other_reg_city").equals("Y")) {
                if (regAddress.trim().length() == 0) {
                    regAddress = jsonLogin.getJSONObject("company_info").getString("other_reg_city_name").trim();
                } else {
                    regAddress = regAddress + "," + jsonLogin.getJSONObject("company_info").getString("other_reg_city_name").trim();
                }
            } else {
                if (jsonLogin.getJSONObject("company_info").getString("reg_city").trim().length() != 0) {
                    if (regAddress.trim().length() == 0) {
                        regAddress = jsonLogin.getJSONObject("company_info").getString("reg_city").trim();
                    } else {
                        regAddress = regAddress + "," + jsonLogin.getJSONObject("company_info").getString("reg_city").trim();
                    }
                }
            }
            if (jsonLogin.getJSONObject("company_info").getString("reg_state").trim().length() != 0) {
                if (regAddress.trim().length() == 0) {
                    regAddress = jsonLogin.getJSONObject("company_info").getString("reg_state").trim();
                } else {
                    regAddress = regAddress + "," + jsonLogin.getJSONObject("company_info").getString("reg_state").trim();
                }
            }

            // Saves the company's registered state under state. The tax-column choice below and in
            // createPDF compares each invoice's state with this value, so until setData runs, the
            // value saved by an earlier run is used.
            PreferenceClass.setStringPreference(mContext, "state", jsonLogin.getJSONObject("company_info").getString("reg_state"));

            ((TextView) findViewById(R.id.tv_salePdf_regAdd)).setText("" + regAddress);
            ((TextView) findViewById(R.id.tv_salePdf_mbl)).setText(mContext.getResources().getString(R.string.MOBILE) + " " + jsonLogin.getJSONObject("user").getString("mobile"));

            // The GSTIN line is filled only when register_gst is Y; otherwise the view keeps its
            // layout text.
            if (jsonLogin.getJSONObject("company_info").get("register_gst").equals("Y")) {
                ((TextView) findViewById(R.id.tv_salePdf_GST)).setText(mContext.getResources().getString(R.string.GSTIN) + " " + jsonLogin.getJSONObject("gst_info").getString("gst_number"));

            }

            // Invoice-level fields such as number, transport, dates and buyer are read from the
            // first line item, so every item of one invoice is expected to carry the same values.
            JSONObject jsonInvoice = object.getJSONArray("invoices").getJSONObject(0);
            ((TextView) findViewById(R.id.tv_salePdf_invoiceNo)).setText(jsonInvoice.getString("invoice_number"));
            ((TextView) findViewById(R.id.tv_transportMode)).setText(jsonInvoice.getString("transport_mode"));
            // Server dates arrive as year-month-day with a time and are shown as two-digit
            // day-month-year. The input pattern uses the device's default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date invoiceDate = null, dateOfSupply = null;
            // Both dates are parsed before either view is set, so a single bad date leaves both
            // views unset; the ParseException is only logged, and the rest of setData still runs.
            try {
                invoiceDate = inputDateFormat.parse(jsonInvoice.getString("date_invoice"));
                dateOfSupply = inputDateFormat.parse(jsonInvoice.getString("date_of_supply"));

                String dateInvoice = simpleDateFormat.format(invoiceDate);
                String date_of_supply = simpleDateFormat.format(dateOfSupply);
                ((TextView) findViewById(R.id.tv_dateInvoice)).setText(dateInvoice);
                ((TextView) findViewById(R.id.tv_date_of_supply)).setText(date_of_supply);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // An empty vehicle_number leaves the view's layout text in place.
            if (!jsonInvoice.getString("vehicle_number").equals("")) {
                ((TextView) findViewById(R.id.tv_vehicleNumber)).setText(jsonInvoice.getString("vehicle_number"));
            }

            Log.e("REVERSE charge", "" + jsonInvoice.getInt("is_reverse_charges"));
            if (jsonInvoice.getInt("is_reverse_charges") == 1) {
                ((TextView) findViewById(R.id.tv_reverseCharge)).setText(mContext.getString(R.string.No));
            } else {
                ((TextView) findViewById(R.id.tv_reverseCharge)).setText(mContext.getString(R.string.Yes));
            }

            ((TextView) findViewById(R.id.tv_state)).setText(object.getString("reg_state"));
            ((TextView) findViewById(R.id.tv_state_code)).setText(object.getString("reg_state_code"));
            ((TextView) findViewById(R.id.place_of_supply)).setText(jsonInvoice.getString("place_of_supply"));

            ((TextView) findViewById(R.id.tv_BTPName)).setText(jsonInvoice.getString("company_name"));
            ((TextView) findViewById(R.id.tv_STPName)).setText(jsonInvoice.getString("company_name"));

            // Buyer's registered address, built with the same comma-joining rules as the seller's
            // but from the reg_ fields of the invoice details.
            String regiAddress = "";
            if (object.getString("reg_shopno").trim().length() != 0) {
                if (regiAddress.trim().length() == 0) {
                    regiAddress = object.getString("reg_shopno").trim();
                } else {
                    regiAddress = "," + object.getString("reg_shopno").trim();
                }
            }
            if (object.getString("reg_floor").trim().length() != 0) {
                if (regiAddress.trim().length() == 0) {
                    regiAddress = object.getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                } else {
                    regiAddress = regiAddress + "," + object.getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }
            if (object.getString("reg_building").trim().length() != 0) {
                if (regiAddress.trim().length() == 0) {
                    regiAddress = object.getString("reg_building").trim();
                } else {
                    regiAddress = regiAddress + "," + object.getString("reg_building").trim();
                }
            }
            if (object.getString("reg_line1").trim().length() != 0) {
                if (regiAddress.trim().length() == 0) {
                    regiAddress = object.getString("reg_line1").trim();
                } else {
                    regiAddress = regiAddress + "," + object.getString("reg_line1").trim();
                }
            }
            if (object.getString("reg_line2").trim().length() != 0) {
                if (regiAddress.trim().length() == 0) {
                    regiAddress = object.getString("reg_line2").trim();
                } else {
                    regiAddress = regiAddress + "," + object.getString("reg_line2").trim();
                }
            }
            if (object.getString("is_other_reg_city").equals("Y")) {
                if (regiAddress.trim().length() == 0) {
                    regiAddress = object.getString("other_reg_city_name").trim();
                } else {
                    regiAddress = regiAddress + "," + object.getString("other_reg_city_name").trim();
                }
            } else {
                if (object.getString("reg_city").trim().length() != 0) {
                    if (regiAddress.trim().length() == 0) {
                        regiAddress = object.getString("reg_city").trim();
                    } else {
                        regiAddress = regiAddress + "," + object.getString("reg_city").trim();
                    }
                }
            }

            if (object.getString("reg_state").trim().length() != 0) {
                if (regiAddress.trim().length() == 0) {
                    regiAddress = object.getString("reg_state").trim();
                } else {
                    regiAddress = regiAddress + "," + object.getString("reg_state").trim();
                }
            }
            ((TextView) findViewById(R.id.tv_BTPAddress)).setText("" + regiAddress);

            // Shipping address, built with the same rules from the ship_ fields and the
            // is_other_ship_city flag. The bill-to and ship-to name and GSTIN both come from the
            // first item.
            String shippingAddress = "";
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
                    shippingAddress = shippingAddress + "," + object.getString("ship_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }
            if (object.getString("ship_building").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_building").trim();
                } else {
                    shippingAddress = shippingAddress + "," + object.getString("ship_building").trim();
                }
            }
            if (object.getString("ship_line1").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_line1").trim();
                } else {
                    shippingAddress = shippingAddress + "," + object.getString("ship_line1").trim();
                }
            }
            if (object.getString("ship_line2").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_line2").trim();
                } else {
                    shippingAddress = shippingAddress + "," + object.getString("ship_line2").trim();
                }
            }
            if (object.getString("is_other_ship_city").equals("Y")) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("other_ship_city_name").trim();
                } else {
                    shippingAddress = shippingAddress + "," + object.getString("other_ship_city_name").trim();
                }
            } else {
                if (object.getString("ship_city").trim().length() != 0) {
                    if (shippingAddress.trim().length() == 0) {
                        shippingAddress = object.getString("ship_city").trim();
                    } else {
                        shippingAddress = shippingAddress + "," + object.getString("ship_city").trim();
                    }
                }
            }

            if (object.getString("ship_state").trim().length() != 0) {
                if (shippingAddress.trim().length() == 0) {
                    shippingAddress = object.getString("ship_state").trim();
                } else {
                    shippingAddress = shippingAddress + "," + object.getString("ship_state").trim();
                }
            }
            ((TextView) findViewById(R.id.tv_STPAddress)).setText("" + shippingAddress);

            ((TextView) findViewById(R.id.tv_BTPGSTIN)).setText(object.getJSONArray("invoices").getJSONObject(0).getString("gst_number"));
            ((TextView) findViewById(R.id.tv_STPGSTIN)).setText(object.getJSONArray("invoices").getJSONObject(0).getString("gst_number"));

            ((TextView) findViewById(R.id.tv_BTPState)).setText(object.getString("reg_state"));
            ((TextView) findViewById(R.id.tv_BTPState_code)).setText(object.getString("reg_state_code"));
            ((TextView) findViewById(R.id.tv_STPState)).setText(object.getString("ship_state"));
            ((TextView) findViewById(R.id.tv_STPState_code)).setText(object.getString("ship_state_code"));

            // The bank rows are filled only when the profile has bank_info; isNull is true both
            // for a missing key and for a JSON null.
            if (!jsonLogin.isNull("bank_info")) {
                ((TextView) findViewById(R.id.tvbank_name)).setText(jsonLogin.getJSONObject("bank_info").getString("bank_name"));
                ((TextView) findViewById(R.id.tvbank_acount)).setText(jsonLogin.getJSONObject("bank_info").getString("account_no"));
                ((TextView) findViewById(R.id.tvbank_ifsc)).setText(jsonLogin.getJSONObject("bank_info").getString("IFSC_code"));
            }

            Log.e("STATAEEE", jsonInvoice.getString("state"));
            Log.e("STATggggAEEE", PreferenceClass.getStringPreferences(mContext, "state"));
            // A state equal to the saved seller state shows the CGST and SGST rows and totals and
            // hides IGST; any other state shows only IGST. Amounts are formatted to two decimals
            // using the default locale.
            if (jsonInvoice.getString("state").equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                ((LinearLayout) findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_sgst)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_igst)).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tv_TIgst)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_TCgst)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_TCgst)).setText(String.format("%.2f",object.getDouble("total_CGST")));
                ((TextView) findViewById(R.id.tv_TSgst)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_TSgst)).setText(String.format("%.2f",object.getDouble("total_SCGST")));

                ((LinearLayout) findViewById(R.id.ll_Tcgst)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_Tsgst)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_Tigst)).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tvCGST)).setText(String.format("%.2f",object.getDouble("total_CGST")));
                ((TextView) findViewById(R.id.tv_SGST)).setText(String.format("%.2f",object.getDouble("total_SCGST")));
            } else {
                ((LinearLayout) findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_sgst)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tv_TIgst)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_TCgst)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_TSgst)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_TIgst)).setText(String.format("%.2f",object.getDouble("total_IGST")));

                ((LinearLayout) findViewById(R.id.ll_Tcgst)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_Tsgst)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_Tigst)).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tv_IGST)).setText(String.format("%.2f",object.getDouble("total_IGST")));

            }

            ((TextView) findViewById(R.id.tv_tQty)).setText(String.format("%.2f",object.getDouble("total_quantity")));
            ((TextView) findViewById(R.id.tv_TDiscout)).setText(String.format("%.2f",object.getDouble("total_discount")));
            ((TextView) findViewById(R.id.tv_TTaxValue)).setText(String.format("%.2f",object.getDouble("total_taxable_amount")));
            ((TextView) findViewById(R.id.tv_tTotal)).setText(String.format("%.2f",object.getDouble("total_amount")));

            ((TextView) findViewById(R.id.tv_taxAmountBeforeTax)).setText(String.format("%.2f",object.getDouble("total_taxable_amount")));
            object.getString("reg_state").equals(PreferenceClass.getStringPreferences(mContext, "state"));
            ((TextView) findViewById(R.id.tv_totalTaxAmount)).setText(String.format("%.2f",object.getDouble("total_tax_amount")));
            ((TextView) findViewById(R.id.tvTotalAMountAfterTax)).setText(String.format("%.2f",object.getDouble("total_amount")));

            Log.e("total_amount    ", "" + object.getDouble("total_amount"));
            // The raw total_amount string, not the formatted double, goes to the converter that
            // writes the amount in words.
            String convert = EnglishNumberToWordsNew.convertToIndianCurrency(object.getString("total_amount"));
            Log.e("Converted ", convert);
            ((TextView) findViewById(R.id.tv_totalAmountInWords)).setText(convert);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the PDF folder: the external path when external storage is mounted, otherwise the
     * internal one, creating it if it is missing. The folder is published through ConstantsModel
     * and the createdDirPath preference, which createPDF reads next.
     */
    public void createDirectry() {
        String createdDirPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(
                    NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_INVOICE_PDF);
            if (!file.exists()) {
                // The result of mkdirs is not checked; if the folder can't be created, the later
                // FileOutputStream throws FileNotFoundException and createPDF shows its error
                // toast.
                file.mkdirs();
            }
            Log.e("createDirectry", "createDirectry  in  External Storage");

            createdDirPath = file.toString();

        } else {

            File file = new File(
                    NewConstants.StoragePaths.INTERNAL_ROOT_PATH_INVOICE_PDF);
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.e("createDirectry", "createDirectry  in  Internal Storage");
            createdDirPath = file.toString();

        }
        Log.e("createdDirPath", createdDirPath);
        ConstantsModel.setRootPath(createdDirPath);
        PreferenceClass.setStringPreference(mContext, "createdDirPath", createdDirPath);
        // Reading the preference back only feeds the log line below.
        String path = PreferenceClass.getStringPreferences(mContext, "createdDirPath");
        Log.e("PATH permission IS", "" + path);


    }

    /**
     * Builds the PDF from bitmaps of the on-screen header and footer layouts with a text table of
     * arrayList's line items between them. The layouts must already be laid out and arrayList must
     * be non-empty; an empty list throws inside the try and ends with the error toast. On success,
     * the file's content URI goes to shareIt or sharePdf according to count.
     */
    public void createPDF() {
        createDirectry();
        // The shared bitmap list is emptied on each export; in this class only
        // getScreenshotFromRecyclerView adds to it.
        Constant.lstBitmapSalePrint.clear();
        Calendar calendar = Calendar.getInstance();
        LinearLayout llHead = (LinearLayout) findViewById(R.id.ll_header);
        LinearLayout llFoot = findViewById(R.id.ll_footer);
        RecyclerView rvMain = (RecyclerView) ((Activity) mContext).findViewById(R.id.rcycler_sale_invoice_pdf);

        // Header and footer are drawn at their current on-screen size. Before the views are laid
        // out, their width or height is 0, and createBitmap throws IllegalArgumentException.
        Bitmap headerBitmap = loadBitmapFromView(llHead, llHead.getWidth(), llHead.getHeight());
        Bitmap footerBitmap = loadBitmapFromView(llFoot, llFoot.getWidth(), llFoot.getHeight());
        String path = PreferenceClass.getStringPreferences(mContext, "createdDirPath");
        Document documentForSmall = null;
        try {

            // The name carries the time down to the second, so two exports within the same second
            // share a name and the second replaces the first.
            final File newFile = new File(path, "Sale " + new SimpleDateFormat("dd-MM HH-mm-ss", Locale.ENGLISH).format(calendar.getTime()) + ".pdf");


            ByteArrayOutputStream startBoas = new ByteArrayOutputStream();
            ByteArrayOutputStream endBoas = new ByteArrayOutputStream();

            // PNG is lossless, so the quality value of 100 has no effect; the resulting byte
            // arrays are what Image.getInstance reads.
            headerBitmap.compress(Bitmap.CompressFormat.PNG, 100, startBoas);
            footerBitmap.compress(Bitmap.CompressFormat.PNG, 100, endBoas);

            byte[] startArray = startBoas.toByteArray();
            byte[] endArray = endBoas.toByteArray();

            // A4 page with iText's default margins.
            documentForSmall = new Document(PageSize.A4);

            Log.e("documentForSmall  1  ", documentForSmall.getPageSize() + "");

            // The writer must be bound to the document before open, and open must come before any
            // add, or iText rejects the content.
            PdfWriter writer = PdfWriter.getInstance(documentForSmall, new FileOutputStream(newFile));
            documentForSmall.open();

            // Each image sits in a one-column table set to the full width between the page
            // margins.
            PdfPTable headerTable = new PdfPTable(1);
            Image instanceH = Image.getInstance(startArray);
            headerTable.setWidthPercentage(100);
            headerTable.addCell(instanceH);

            documentForSmall.add(headerTable);

            PdfPTable table;
            // The column count follows the first row's state: 12 columns for same-state sales (7
            // item columns, CGST value and rate, SGST value and rate, total) and 10 otherwise
            // (IGST value and rate instead). Each row adds its tax cells according to its own
            // state, and cells fill left to right, so the rows line up only when all of them share
            // the first row's state.
            if (arrayList.get(0).getString("state").equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                table = new PdfPTable(12);
                table.setWidths(new float[]{1.6f, 1.65f, 1.6f, 1.2f, 1.4f, 1.2f, 1.5f, 1f, 1f, 1f, 1f, 1.5f});
            } else {
                table = new PdfPTable(10);
                table.setWidths(new float[]{1.6f, 1.65f, 1.6f, 1.2f, 1.4f, 1.2f, 1.5f, 1f, 1f, 1.5f});
            }

            // Default-cell settings apply only to cells added as plain content; getNormalCell
            // returns ready PdfPCell objects that carry their own centring.
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            BaseColor myColor = new BaseColor(Color.parseColor("#39c6f4"));

            table.setWidthPercentage(100);

            Font bfInvoice = FontFactory.getFont(FontFactory.TIMES_BOLD);


            bfInvoice.setSize(10);
            // One row per line item, in list order. Each getNormalCell call adds exactly one cell,
            // which keeps each row at the chosen column count.
            for (int i = 0; i < arrayList.size(); i++) {

                table.addCell(getNormalCell(arrayList.get(i).getString("goods_name"), 10));
                // A blank HSN code, or the literal Not Applicable, prints the localized Not_Appli
                // string instead.
                if (arrayList.get(i).getString("HSN_code").equals("") ||
                        arrayList.get(i).getString("HSN_code").equals("Not Applicable")) {
                    table.addCell(getNormalCell(mContext.getString(R.string.Not_Appli), 10));
                } else {
                    table.addCell(getNormalCell(arrayList.get(i).getString("HSN_code"), 10));
                }

                table.addCell(getNormalCell(arrayList.get(i).getString("UOM"), 10));

                table.addCell(getNormalCell(arrayList.get(i).getString("quantity"), 10));

                table.addCell(getNormalCell(arrayList.get(i).getString("sale_price"), 10));
                table.addCell(getNormalCell(arrayList.get(i).getString("discount"), 10));

                // The taxable value is printed with two decimals, while quantity, price and
                // discount are copied as the server sent them.
                table.addCell(getNormalCell(String.format("%.2f",arrayList.get(i).getDouble("taxable_value")), 10));

                Log.e("Arraylist state", arrayList.get(i).getString("state"));
                Log.e("Prefer state", PreferenceClass.getStringPreferences(mContext, "state"));
                // Same state comparison as the column choice. The gst_ratio, with its % sign
                // removed, is printed as the rate after each tax amount: once for CGST and once
                // for SGST.
                if (arrayList.get(i).getString("state").equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                    Log.e("Prefer eeee", "" + arrayList.get(i).getDouble("CGST_value"));
                    table.addCell(getNormalCell(String.format("%.2f",arrayList.get(i).getDouble("CGST_value")), 10));
                    table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10));
                    table.addCell(getNormalCell(String.format("%.2f",arrayList.get(i).getDouble("SCGST_value")), 10));
                    table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10));
                } else {
                    Log.e("Prefer else", "" + arrayList.get(i).getDouble("IGST_value"));
                    table.addCell(getNormalCell(String.format("%.2f",arrayList.get(i).getDouble("IGST_value")), 10));
                    table.addCell(getNormalCell(arrayList.get(i).getString("gst_ratio").replace("%", ""), 10));
                }

                // The row total is read from the key tatol_amount as it stands.
                table.addCell(getNormalCell(String.format("%.2f",arrayList.get(i).getDouble("tatol_amount")), 10));

            }

            // Added after the header table, the item table follows it in the document and
            // continues onto later pages as rows accumulate.
            documentForSmall.add(table);

            // The footer image follows the last row, so it lands wherever the table ends, possibly
            // on a later page.
            PdfPTable footerTable = new PdfPTable(1);

            Image instanceF = Image.getInstance(endArray);
            footerTable.setWidthPercentage(100);
            footerTable.addCell(instanceF);
            documentForSmall.add(footerTable);

            // Closing finishes the file before its URI is handed out. Afterwards isOpen is false,
            // so the finally block does not close it a second time.
            documentForSmall.close();

            // FileProvider builds a content URI for the file under the given authority. It throws
            // IllegalArgumentException when no provider with that authority covers the file's
            // folder, and that exception lands in the generic catch below.
            Uri localUri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", newFile);

            if (count == 0) {
                // share through a chooser
                shareIt(localUri);

            } else {
                sharePdf(localUri);

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        } finally {
            // A failure after open leaves the document open; closing it here ends the writer,
            // though the partial file stays on disk.
            if (documentForSmall != null && documentForSmall.isOpen()) {
                documentForSmall.close();
            }
        }

    }

    /**
     * Makes one centred Times Roman table cell at the given size. An empty string yields a bare
     * cell, so the row still gets its full cell count; a null string is not stopped by that test
     * and goes into the Phrase.
     */
    public static PdfPCell getNormalCell(String string, float fontSize) throws DocumentException, IOException {

        if (string != null && "".equals(string)) {
            return new PdfPCell();
        }

        Font font = FontFactory.getFont(FontFactory.TIMES_ROMAN);
        // A negative size is mirrored, so -10 and 10 both give 10-point text.
        font.setSize(fontSize < 0 ? -fontSize : fontSize);

        PdfPCell cell = new PdfPCell(new Phrase(string, font));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        return cell;
    }

    /**
     * Renders every adapter item off-screen and stacks the results into one tall bitmap. Each
     * position gets a fresh view holder of its own view type, which is bound, measured at the
     * RecyclerView's width with unbounded height, and laid out. Its drawing cache is kept by
     * position, and a copy is appended to Constant.lstBitmapSalePrint. Returns null when the list
     * has no adapter.
     */
    public Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);
            Log.e("ADAPTER SIZE", "" + size);

            for (int i = 0; i < size; i++) {

                // createViewHolder and onBindViewHolder are called directly, outside
                // RecyclerView's recycling, so these holders are never attached to the list.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // EXACTLY pins the row to the list's width, while UNSPECIFIED lets it take its
                // natural height, which is what the total height adds up.
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();


                holder.itemView.getDrawingCache(true);

                if (drawingCache != null) {

                    Log.e("newww    iiii ",  " fdfdf " + i);
                    bitmaCache.put(String.valueOf(i), drawingCache);

                    // createBitmap copies the cached pixels, so the shared list keeps a bitmap
                    // that is independent of the view's drawing cache.
                    Bitmap bmp = Bitmap.createBitmap(holder.itemView.getDrawingCache(true));

                    Constant.lstBitmapSalePrint.add(bmp);

                } else {
                    Log.e("elseeeeeee    iiii ", " elsee " + i);

                }

                // Running total of row heights, which becomes the height of the combined bitmap;
                // for example, rows of 100, 150 and 100 px give 350.
                height += holder.itemView.getMeasuredHeight();
            }

            // The width comes from the list's measured width and the height from the summed rows;
            // a list with no items gives a height of 0, for which createBitmap throws.
            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            bigCanvas.drawColor(Color.WHITE);

            int iHeighta = 0;

            // Rows are drawn top to bottom in position order, each directly below the previous
            // one. Each cached bitmap is recycled once drawn, so it can't be drawn again
            // afterwards.
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                bigCanvas.drawBitmap(bitmap, 0f, iHeighta, paint);
                iHeighta += bitmap.getHeight();
                bitmap.recycle();
            }
        }
        return bigBitmap;
    }

    /**
     * Reuses one holder of view type 0 for all rows and measures only the first row, sizing the
     * result as that row's height times the item count. It therefore suits lists whose rows share
     * one height and one view type; for 5 rows whose first row measures 120 px, the bitmap is 600
     * px tall.
     */
    public static Bitmap getRecyclerViewScreenshot(RecyclerView view) {
        int size = view.getAdapter().getItemCount();

        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().onBindViewHolder(holder, 0);
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());

        Bitmap bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), holder.itemView.getMeasuredHeight() * size, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);
        bigCanvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        int iHeight = 0;

        holder.itemView.setDrawingCacheEnabled(true);
        holder.itemView.buildDrawingCache();
        bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
        holder.itemView.setDrawingCacheEnabled(false);
        holder.itemView.destroyDrawingCache();
        iHeight += holder.itemView.getMeasuredHeight();

        // The remaining rows are rebound into the same holder and drawn at the running offset. The
        // drawing cache is destroyed after each row so that the next build picks up the new
        // binding.
        for (int i = 1; i < size; i++) {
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
     * Draws the view, using its current layout, into a new ARGB bitmap of the given size; width
     * and height must both be positive.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));

        return b;
    }

    private static void addImage(Document document,
                                 byte[] imgStart, byte[] mainSart, byte[] imgEnd) {
        try {
            int indentation = 0;
            float scaler;
            Image startInstance = Image.getInstance(imgStart);
            Image mainInstance = Image.getInstance(mainSart);
            Image endInstance = Image.getInstance(imgEnd);

            scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                    - document.rightMargin() - indentation) / startInstance
                    .getWidth()) * 100;
            startInstance.scalePercent(scaler);
            startInstance.setAlignment(Image.ALIGN_CENTER);
            startInstance.setAlignment(Image.MIDDLE);

            mainInstance.scalePercent(scaler);
            mainInstance.setAlignment(Image.ALIGN_CENTER);
            mainInstance.setAlignment(Image.MIDDLE);

            endInstance.scalePercent(scaler);
            endInstance.setAlignment(Image.ALIGN_CENTER);
            endInstance.setAlignment(Image.MIDDLE);

            float imgWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float imgHeight = document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin();


            startInstance.scaleToFit(imgWidth, imgHeight);
            mainInstance.scaleToFit(imgWidth, imgHeight);
            endInstance.scaleToFit(imgWidth, imgHeight);

            document.add(startInstance);
            document.add(mainInstance);
            document.add(endInstance);

        } catch (Exception de) {
            de.printStackTrace();
        }
    }

    /**
     * Opens the PDF in any app that views application/pdf; if no such app exists, startActivity
     * throws and the toast reports it.
     */
    private void sharePdf(Uri uri) {
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer off the back stack once the user leaves it. setFlags
            // comes first because it replaces all flags, and addFlags then adds to them.
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Lets the viewer read the content URI, which it otherwise could not open.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(target);

        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }
}
