/*
 * Shows one month's purchase invoices, fetched from a server, in a RecyclerView with a bar of tax
 * totals, and exports the same rows as a PDF or an .xls sheet. init reads year and month from the
 * launching intent, sets the toolbar title and calls saleDetails, and onResume repeats that fetch.
 * A successful response refills arrayListSavedList, which the search filter, createPDF and
 * saveExcelFile all read. Each export first calls createDirectry, which stores the chosen folder
 * in the "createdDirPath" preference that the export reads straight back. createPDF then shares or
 * opens its file depending on sharePrint, and saveExcelFile always opens its file in a viewer.
 */
package com.torvavel.accounts.android.activity.summary;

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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.summary.SummaryDetailsAdapterNew;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.constant.NewConstants;
import com.torvavel.accounts.android.model.ConstantsModel;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.DevicePermission;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so init can register the activity itself as the floating search
 * button's listener and route the click to onClick below.
 */
public class SummaryPurchaseDetailsActivityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as the raw strings from the intent's JSON extra; they go unchanged into the request
     * body, and onResume reuses them for every refetch.
     */
    private String year, month;
    Toolbar mToolbar;
    HorizontalScrollView scrrolView;
    RecyclerView recyclerViewScroll;
    SummaryDetailsAdapterNew rvAdapter;
    /**
     * Holds the invoice objects of the last successful response in server order; the adapter, the
     * search filter, the PDF table and the Excel rows all read this one list.
     */
    ArrayList<JSONObject> arrayListSavedList = new ArrayList<>();
    Context mContext;
    View view;
    /**
     * Assigned in init and reused by onResume to decide whether to fetch again or show the
     * no-internet toast.
     */
    ConnectionDetector cd;
    /**
     * Set by the menu handler just before createPDF: 0 sends the finished PDF through the share
     * chooser, and any other value (the print item sets -1) opens it in a viewer.
     */
    int sharePrint = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the activity and the "STORAGE" key; the reference is not kept after this
        // line.
        DevicePermission permission = new DevicePermission(SummaryPurchaseDetailsActivityNew.this, "STORAGE");
        // The layout must be set before init, because every findViewById call in init and its
        // helpers needs these views to exist.
        setContentView(R.layout.activity_summary_details_new);
        mContext = SummaryPurchaseDetailsActivityNew.this;
        init();
    }

    /**
     * Order matters here: setActionBar assigns mToolbar, which the title lookup below uses, and
     * showData creates recyclerViewScroll before saleDetails can attach an adapter to it in its
     * callback.
     */
    private void init() {
        setActionBar();
        showData();

        try {
            // The extra is a JSON string with "year" and "month" keys; a missing extra or key
            // throws here, and the catch below swallows it, so no fetch is made.
            JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("purchase_details_object"));
            year = jsonObject.getString("year");
            month = jsonObject.getString("month");
            TextView tvCompnyName = (TextView) mToolbar.findViewById(R.id.actionbar_title);
            // The month is turned into a zero-based index into month_list. For example, month "3"
            // gives index 2, the third name, followed by "-" and the year. A non-numeric month or
            // a value outside 1 to 12 throws and lands in the catch.
            tvCompnyName.setText(Constant.AppConstant.month_list[Integer.parseInt(jsonObject.getString("month")) - 1] + "-" + year);
            cd = new ConnectionDetector(mContext);
            // Because onResume also runs after onCreate, the first display makes this request and
            // another from onResume; each response clears and refills the same list.
            if (cd.isConnectingToInternet()) {
                saleDetails(year, month);
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FloatingActionButton fltBtnSearch = (FloatingActionButton) findViewById(R.id.floating_search);
        fltBtnSearch.setOnClickListener(this);
        EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        // Only afterTextChanged acts: every edit re-runs filter over the full saved list, so
        // deleting characters widens the results again.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });
    }

    /**
     * Puts the custom toolbar in place of the default action bar and hooks its back image to the
     * normal back navigation.
     */
    private void setActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_sale_details);
        setSupportActionBar(mToolbar);
        ImageView imgBack = (ImageView) mToolbar.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SummaryPurchaseDetailsActivityNew.this.onBackPressed();
            }
        });
        // After setSupportActionBar this returns the toolbar's action bar; the flags hide the
        // built-in title and home button so only the layout's own views show.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false); //disable the default title element here (for centered title)
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false); //disable the button
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary_print, menu);
        return true;
    }

    /**
     * Both PDF items build the same file; only the sharePrint value, read at the end of createPDF,
     * decides whether it goes to the share chooser or the viewer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                sharePrint = 0;
                createPDF();
                break;
            case R.id.menu_print:
                sharePrint = -1;
                createPDF();

                break;
            case R.id.menu_excel:
                saveExcelFile(mContext);
                break;

        }
        // Returns the superclass result instead of true, so the menu event is still passed on
        // after the export starts.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posting the Runnable defers the scroll until the view's queued layout work has run; the
     * second scrollTo call replaces the position set by the first.
     */
    private void focusOnView() {
        scrrolView.post(new Runnable() {
            @Override
            public void run() {
                scrrolView.scrollTo(0, view.getLeft());
                scrrolView.scrollTo(0, view.getLayoutDirection());
            }
        });
    }

    /**
     * Sends a JSON body with year and month by POST, and on a 200 "success" response fills the
     * list, builds a fresh adapter and writes the nine totals into the bottom bar.
     */
    private void saleDetails(String year, String month) {
        // The HUD cannot be cancelled by the user; only the callback dismisses it, once the
        // request finishes with any status.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        AQuery aQuery = new AQuery(SummaryPurchaseDetailsActivityNew.this);
        final JSONObject jsonObject = new JSONObject();
        // This endpoint receives the JSON body built below and must answer with "status", and with
        // "details" holding "invoices" and the total keys read in the callback.
        String url = "http://203.0.113.10/~appuser/MyGST/public/api/getPurchaseMonthlyDetail";
        try {
            jsonObject.putOpt("year", year);
            jsonObject.putOpt("month", month);
            System.out.println("jsonObject is: " + jsonObject);
            System.out.println("url summary details is: " + url);
            AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Dismissed before any parsing, so a failure in the JSON handling below still
                    // leaves the screen usable.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        int statusCode = status.getCode();
                        // The list is cleared on any 200 before the "success" check, so a 200 with
                        // another status leaves it empty while the old adapter stays attached.
                        if (statusCode == 200) {
                            arrayListSavedList.clear();
                            if (Objects.equals(json.getString("status"), "success")) {
                                JSONObject jsonObjectDetails = json.getJSONObject("details");
                                JSONArray jsonArrayInvoces = jsonObjectDetails.getJSONArray("invoices");
                                for (int i = 0; i < jsonArrayInvoces.length(); i++) {
                                    JSONObject jsonObjectInvoic = jsonArrayInvoces.getJSONObject(i);
                                    arrayListSavedList.add(jsonObjectInvoic);
                                }
                                // A new adapter is made on each success rather than updating the
                                // old one, which also throws away any search filter that was
                                // applied to the previous adapter.
                                rvAdapter = new SummaryDetailsAdapterNew(mContext, arrayListSavedList);
                                recyclerViewScroll.setAdapter(rvAdapter);
                                rvAdapter.notifyDataSetChanged();
                                Log.e("JSONARRAY length", "" + jsonArrayInvoces.length());
                                Log.e("JSONARRAY", "" + jsonArrayInvoces);
                                // Each getDouble throws if its key is missing; that jumps to the
                                // catch below, so every total after the first missing key keeps
                                // its previous text.
                                TextView tvTaxTotalBTM = (TextView) findViewById(R.id.tv_tax_value_btm);
                                tvTaxTotalBTM.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("grand_total_of_taxable_value")));
                                TextView tvGrandTotalBTM = (TextView) findViewById(R.id.tv_total_amount_btm);
                                tvGrandTotalBTM.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("grand_total_of_amount")));
                                TextView tvTotalZeroBTM = (TextView) findViewById(R.id.tv_gst_zero_btm);
                                tvTotalZeroBTM.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("total_of_0")));
                                TextView tvTotalGstTwoFive = (TextView) findViewById(R.id.tv_gst_pointzerotwofive_btm);
                                tvTotalGstTwoFive.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("total_of_025")));
                                tvTotalGstTwoFive = (TextView) findViewById(R.id.tv_gst_three_btm);
                                tvTotalGstTwoFive.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("total_of_3")));
                                tvTotalGstTwoFive = (TextView) findViewById(R.id.tv_gst_five_btm);
                                tvTotalGstTwoFive.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("total_of_5")));
                                tvTotalGstTwoFive = (TextView) findViewById(R.id.tv_gst_twelev_btm);
                                tvTotalGstTwoFive.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("total_of_12")));
                                tvTotalGstTwoFive = (TextView) findViewById(R.id.tv_gst_eighteen_btm);
                                tvTotalGstTwoFive.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("total_of_18")));
                                tvTotalGstTwoFive = (TextView) findViewById(R.id.tv_gst_twenty_eight_btm);
                                tvTotalGstTwoFive.setText(Utility.twoDecimal(jsonObjectDetails.getDouble("total_of_28")));
                            } else {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 400) {
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(SummaryPurchaseDetailsActivityNew.this, LoginActivity.class);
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
            // POST with a JSON content type; the auth token is read from preferences at send time,
            // so a token saved after login is picked up without recreating the activity.
            ajaxCallback.method(AQuery.METHOD_POST);
            ajaxCallback.header("Content-Type", "application/json");
            String mToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            // header() returns the callback itself, so the Authorization header is added to the
            // same callback that carries the method and content type.
            aQuery.post(url, jsonObject, JSONObject.class, ajaxCallback.header("Authorization", "Bearer" + mToken));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a vertical linear layout manager; setHasFixedSize tells the RecyclerView that
     * adapter changes won't change its own size, so it can skip a relayout.
     */
    private void showData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewScroll = (RecyclerView) findViewById(R.id.rv_freez);
        recyclerViewScroll.setLayoutManager(linearLayoutManager);
        recyclerViewScroll.setHasFixedSize(true);
    }

    /**
     * Matches each saved invoice by company name or by its date reformatted as
     * day-month-two-digit-year, and hands the matches to the adapter; an empty saved list leaves
     * the adapter untouched.
     */
    private void filter(String text) {
        ArrayList<JSONObject> filterList = new ArrayList<>();
        String date = null;
        if (arrayListSavedList.size() != 0) {
            for (JSONObject jsonObject : arrayListSavedList) {
                try {
                    // The two formats turn the server's "yyyy-MM-dd hh:mm:ss" timestamp into the
                    // short date shown in the list, so typed text is matched against the short
                    // form.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    try {
                        date = sdf.format(simpleDateFormat.parse(jsonObject.getString("date_invoice")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Matching is a case-insensitive substring test: typing "ab" keeps any invoice
                    // whose company name contains "AB", "Ab" or "ab", and an empty query keeps
                    // every invoice.
                    if (jsonObject.getString("company_name").toLowerCase().contains(text.toLowerCase()) || date.toLowerCase().contains(text.toLowerCase()) || date.contains(text.toUpperCase())) {
                        filterList.add(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // filterList receives the matches in the same order as the saved list; the saved list
            // itself is never changed, so a later query starts from all invoices again.
            rvAdapter.filterList(filterList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cd.isConnectingToInternet()) {
            saleDetails(year, month);
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floating_search:
                ((EditText) findViewById(R.id.edt_search)).setVisibility(View.VISIBLE);
                ((FloatingActionButton) findViewById(R.id.floating_search)).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Scales each of the three images by the ratio of the text width to the body image's width,
     * then scaleToFit limits all three to the text area before they are added in body, header,
     * footer order.
     */
    private static void addImage(Document document, byte[] byteArray, byte[] byteHead, byte[] byteFooter) {
        try {
            Image image = Image.getInstance(byteArray);
            Image imageHead = Image.getInstance(byteHead);
            Image imageFooter = Image.getInstance(byteFooter);
            // Example: with a 523-point text width and a 1046-pixel-wide image, the scaler is 523
            // / 1046 * 100 = 50, so the image is drawn at half size. The head and footer images
            // reuse this same percentage.
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image.getWidth()) * 100; // 0 means you have no indentation. If you have any, change it.
            image.scalePercent(scaler);
            image.setAlignment(Image.ALIGN_CENTER);
            image.setAlignment(Image.ALIGN_CENTER);
            imageHead.scalePercent(scaler);
            imageHead.setAlignment(Image.ALIGN_CENTER);
            imageHead.setAlignment(Image.ALIGN_CENTER);
            imageFooter.scalePercent(scaler);
            imageFooter.setAlignment(Image.ALIGN_CENTER);
            imageFooter.setAlignment(Image.ALIGN_CENTER);
            float cWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float cHeight = document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin();
            // scaleToFit keeps the aspect ratio and caps width and height at the text area, so a
            // very tall image is shrunk until it fits on one page.
            image.scaleToFit(cWidth, cHeight);
            imageHead.scaleToFit(cWidth, cHeight);
            imageFooter.scaleToFit(cWidth, cHeight);
            document.add(image);
            document.add(imageHead);
            document.add(imageFooter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an A4 PDF: a bitmap of the on-screen header, then a 13-column table drawn from
     * arrayListSavedList, then a bitmap of the footer, and finally hands the file's content URI to
     * shareIt or sharePdf2.
     */
    public void createPDF() {
        // Must run first: it writes the "createdDirPath" preference that is read a few lines below
        // to decide where the file is saved.
        createDirectry("PDF");
        Calendar now = Calendar.getInstance();
        LinearLayout llHeader = (LinearLayout) findViewById(R.id.ll_header);
        LinearLayout llFooter = (LinearLayout) findViewById(R.id.ll_footer);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ((Activity) mContext).findViewById(R.id.horizontal_scroll_view);
        RecyclerView rvTables = (RecyclerView) ((Activity) mContext).findViewById(R.id.rv_freez);
        // Header and footer are captured at their current on-screen size, so they must already be
        // laid out; these calls are outside the try, so a failure here stops createPDF before any
        // file is created.
        Bitmap bitMapHeader = loadBitmapFromView(llHeader, llHeader.getWidth(), llHeader.getHeight());
        Bitmap bitMapFooter = loadBitmapFromView(llFooter, llFooter.getWidth(), llFooter.getHeight());
        // Returns null when the RecyclerView has no adapter yet, for example before the first
        // response, which is why its compress call is guarded.
        Bitmap bSummaryTabel = getScreenshotFromRecyclerView(rvTables);
        String mRootPath = PreferenceClass.getStringPreferences(mContext, "createdDirPath");
        FileOutputStream pdfStream = null;
        try {
            // The name uses a 24-hour "dd-MM HH-mm-ss" stamp, so two exports within the same
            // second write to the same file.
            File imgFile = new File(mRootPath, "Purchase " + new SimpleDateFormat("dd-MM HH-mm-ss", Locale.ENGLISH).format(now.getTime()) + ".pdf");
            ByteArrayOutputStream streamHead = new ByteArrayOutputStream();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ByteArrayOutputStream streamFooter = new ByteArrayOutputStream();
            // PNG ignores the quality argument of 100; the resulting bytes are what iText's
            // Image.getInstance reads below.
            bitMapHeader.compress(Bitmap.CompressFormat.PNG, 100, streamHead);
            if (bSummaryTabel != null) {
                bSummaryTabel.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            bitMapFooter.compress(Bitmap.CompressFormat.PNG, 100, streamFooter);
            byte[] byteArrayHead = streamHead.toByteArray();
            byte[] byteArray = stream.toByteArray();
            byte[] byteArrayFooter = streamFooter.toByteArray();
            Document document = new Document(PageSize.A4);
            pdfStream = new FileOutputStream(imgFile);
            // The writer must be tied to the document before open(); content added after open() is
            // streamed into pdfStream.
            PdfWriter.getInstance(document, pdfStream);
            document.open();
            // A single-column table at 100% width makes the header image stretch across the full
            // text width of the page.
            PdfPTable tableTest1 = new PdfPTable(1);
            Image imgHead = Image.getInstance(byteArrayHead);
            tableTest1.setWidthPercentage(100);
            tableTest1.addCell(imgHead);
            document.add(tableTest1);
            // Each invoice adds exactly 13 cells: date, invoice number, company, GST number,
            // taxable value, seven rate columns and total. Every branch below adds seven rate
            // cells, so the rows stay aligned.
            PdfPTable table = new PdfPTable(13);
            // Relative widths that sum to 15.3, so the first column takes 1.3 / 15.3, about 8.5%
            // of the table, and the last takes 2 / 15.3, about 13%.
            table.setWidths(new float[]{1.3f, 1.0f, 1.5f, 1.0f, 1.5f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 2.0f});
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            BaseColor baseColor = new BaseColor(Color.parseColor("#39c6f4"));
            table.setWidthPercentage(100);

            Font font = FontFactory.getFont("Times-Roman");
            font.setSize(10);
            font.setColor(BaseColor.WHITE);
            // Any JSONException from a missing key is not caught inside this loop; it skips to the
            // outer catch, so the document is never closed and nothing is shared or viewed.
            for (int i = 0; i < arrayListSavedList.size(); i++) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    // The date cell is reformatted the same way as in filter, so the PDF shows the
                    // same short date as the list.
                    table.addCell(getNormalCell(sdf.format(simpleDateFormat.parse(arrayListSavedList.get(i).getString("date_invoice"))), 10));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("invoice_number"), 10));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("company_name"), 10));
                } catch (ParseException e) {
                    e.printStackTrace();
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("invoice_number"), 10));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("company_name"), 10));
                }

                // An empty GST number or the literal "Not Applicable" is replaced by the localized
                // Not_Appli string, so both cases print the same text.
                if (!arrayListSavedList.get(i).getString("gst_number").equals("") && !arrayListSavedList.get(i).getString("gst_number").equals("Not Applicable")) {
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("gst_number"), 10));
                } else {
                    table.addCell(getNormalCell(mContext.getString(R.string.Not_Appli), 10));
                }
                table.addCell(getNormalCell(String.format("%.2f", arrayListSavedList.get(i).getDouble("taxable_value")), 10));
                // The tax shown is the sum of the three tax parts. For example, 9.0 + 9.0 + 0.0
                // prints as "18.00" in whichever rate column gst_ratio selects.
                Double taxVal = arrayListSavedList.get(i).getDouble("CGST_value") + arrayListSavedList.get(i).getDouble("SCGST_value") + arrayListSavedList.get(i).getDouble("IGST_value");

                // gst_ratio is compared as an exact string: "" selects the 0% column, and "0.25",
                // "3", "5", "12", "18" and "28" select columns 6 to 11 in order.
                if (arrayListSavedList.get(i).getString("gst_ratio").equals("")) {
                    table.addCell(getNormalCell(String.format("%.2f", taxVal), 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("0.25")) {
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell(String.format("%.2f", taxVal), 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("3")) {
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell(String.format("%.2f", taxVal), 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("5")) {
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell(String.format("%.2f", taxVal), 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("12")) {
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell(String.format("%.2f", taxVal), 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("18")) {
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell(String.format("%.2f", taxVal), 10));
                    table.addCell(getNormalCell("", 10));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("28")) {
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell("", 10));
                    table.addCell(getNormalCell(String.format("%.2f", taxVal), 10));
                } else {
                    for (int k = 0; k < 7; k++) {
                        table.addCell(getNormalCell("", 10));
                    }
                }
                // The key is read exactly as spelled, "tatol_amount"; a response without it throws
                // and aborts the export.
                table.addCell(getNormalCell(String.format("%.2f", arrayListSavedList.get(i).getDouble("tatol_amount")), 10));
            }
            document.add(table);

            // Same full-width single-cell layout as the header, so the footer image lines up with
            // the table above it.
            PdfPTable tableTest = new PdfPTable(1);
            Image img = Image.getInstance(byteArrayFooter);
            tableTest.setWidthPercentage(100);
            tableTest.addCell(img);
            document.add(tableTest);

            // close() finishes the PDF structure; the URI is built only after this, so the
            // receiving app gets a complete file.
            document.close();
            // The authority string must match a provider declared for the app, and the file must
            // sit under that provider's configured paths, or getUriForFile throws into the catch
            // below.
            Uri uri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", imgFile);
            if (sharePrint == 0)
                shareIt(uri);
            else
                sharePdf2(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (pdfStream != null)
                    pdfStream.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Writes the same 13 columns as the PDF into a single-sheet .xls file, with a header row at
     * row 0 and one row per invoice from row 1, then opens it in a viewer.
     */
    private void saveExcelFile(Context context) {
        createDirectry("Excel");
        Calendar now = Calendar.getInstance();
        String mRootPath = PreferenceClass.getStringPreferences(context, "createdDirPath");
        // Parts come straight from Calendar without zero padding; MONTH is zero-based, so 1 is
        // added. For example, MONTH 0 is written as "1".
        File file = new File(mRootPath, "Purchase " + now.get(Calendar.DATE) + "-" + (now.get(Calendar.MONTH) + 1) + " " + now.get(Calendar.HOUR_OF_DAY) + "-" + now.get(Calendar.MINUTE) + "-" + now.get(Calendar.SECOND) + ".xls");

        // HSSFWorkbook writes the older binary .xls format, which matches the file extension and
        // the MIME type used in viewExcel.
        Workbook wb = new HSSFWorkbook();
        Cell cell;
        // One style object is shared by all thirteen header cells, so changing it here changes the
        // whole header row.
        CellStyle cs = wb.createCellStyle();
        cs.setFillForegroundColor((short) 40);
        cs.setFillPattern((short) 1);
        Sheet sheet1;
        sheet1 = wb.createSheet("Purchase Details");
        Row row = sheet1.createRow(0);

        cell = row.createCell(0);
        cell.setCellValue(context.getString(R.string.Date));
        cell.setCellStyle(cs);

        cell = row.createCell(1);
        cell.setCellValue(context.getString(R.string.Invoice_No));
        cell.setCellStyle(cs);

        cell = row.createCell(2);
        cell.setCellValue(context.getString(R.string.Company_Name));
        cell.setCellStyle(cs);

        cell = row.createCell(3);
        cell.setCellValue(context.getString(R.string.GST_Number));
        cell.setCellStyle(cs);

        cell = row.createCell(4);
        cell.setCellValue(context.getString(R.string.Taxable_Value));
        cell.setCellStyle(cs);

        // The rate headers use the same column order as the PDF branches: 0% at index 5, then
        // 0.25, 3, 5, 12 and 18, with 28% at index 11.
        cell = row.createCell(5);
        cell.setCellValue("0%");
        cell.setCellStyle(cs);

        cell = row.createCell(6);
        cell.setCellValue("0.25%");
        cell.setCellStyle(cs);

        cell = row.createCell(7);
        cell.setCellValue("3%");
        cell.setCellStyle(cs);

        cell = row.createCell(8);
        cell.setCellValue("5%");
        cell.setCellStyle(cs);

        cell = row.createCell(9);
        cell.setCellValue("12%");
        cell.setCellStyle(cs);

        cell = row.createCell(10);
        cell.setCellValue("18%");
        cell.setCellStyle(cs);

        cell = row.createCell(11);
        cell.setCellValue("28%");
        cell.setCellStyle(cs);

        cell = row.createCell(12);
        cell.setCellValue(context.getString(R.string.Total_Amount));
        cell.setCellStyle(cs);

        // POI column widths are in 1/256ths of a character, so 15 * 500 = 7500 gives each column
        // about 29 characters.
        sheet1.setColumnWidth(0, (15 * 500));
        sheet1.setColumnWidth(1, (15 * 500));
        sheet1.setColumnWidth(2, (15 * 500));
        sheet1.setColumnWidth(3, (15 * 500));
        sheet1.setColumnWidth(4, (15 * 500));
        sheet1.setColumnWidth(5, (15 * 500));
        sheet1.setColumnWidth(6, (15 * 500));
        sheet1.setColumnWidth(7, (15 * 500));
        sheet1.setColumnWidth(8, (15 * 500));
        sheet1.setColumnWidth(9, (15 * 500));
        sheet1.setColumnWidth(10, (15 * 500));
        sheet1.setColumnWidth(11, (15 * 500));
        sheet1.setColumnWidth(12, (15 * 500));


        // Row i + 1 holds invoice i, leaving row 0 for the header; a JSONException on one invoice
        // leaves that row partly filled and the loop moves on.
        for (int i = 0; i < arrayListSavedList.size(); i++) {
            Row dataRow = sheet1.createRow(i + 1);
            // A new style is built for each data row with the same fill settings, so every data
            // cell looks the same.
            CellStyle cellStyle = wb.createCellStyle();
            cellStyle.setFillForegroundColor((short) 9);
            cellStyle.setFillBackgroundColor((short) 9);
            cellStyle.setFillPattern((short) 2);
            try {
                cell = dataRow.createCell(0);
                // Only the date part of date_invoice is parsed, using Utility.parseDate with
                // "yyyy-MM-dd".
                cell.setCellValue(Utility.parseDate("yyyy-MM-dd", arrayListSavedList.get(i).getString("date_invoice")));
                cell.setCellStyle(cellStyle);
                // getRow(i + 1) returns the row just created above, so these repeated lookups keep
                // writing into the same row.
                dataRow = sheet1.getRow(i + 1);
                cell = dataRow.createCell(1);
                cell.setCellValue(arrayListSavedList.get(i).getString("invoice_number"));
                cell.setCellStyle(cellStyle);
                cell = dataRow.createCell(2);
                cell.setCellValue(arrayListSavedList.get(i).getString("company_name"));
                cell.setCellStyle(cellStyle);
                cell = dataRow.createCell(3);
                if (!arrayListSavedList.get(i).getString("gst_number").equals("") && !arrayListSavedList.get(i).getString("gst_number").equals("Not Applicable")) {
                    cell.setCellValue(arrayListSavedList.get(i).getString("gst_number"));
                    cell.setCellStyle(cellStyle);
                } else {
                    cell.setCellValue(mContext.getString(R.string.Not_Appli));
                    cell.setCellStyle(cellStyle);
                }
                cell = dataRow.createCell(4);
                // Amounts are stored as "%.2f" text, not numeric cells, so a spreadsheet will not
                // sum them without converting; String.format uses the device locale for the
                // decimal mark.
                cell.setCellValue(String.format("%.2f", arrayListSavedList.get(i).getDouble("taxable_value")));
                cell.setCellStyle(cellStyle);

                // Same three-part tax sum as in the PDF, placed in the column that gst_ratio
                // selects.
                Double taxVal = arrayListSavedList.get(i).getDouble("CGST_value") + arrayListSavedList.get(i).getDouble("SCGST_value") + arrayListSavedList.get(i).getDouble("IGST_value");

                // Unlike the PDF, there is no else branch here, so an unmatched gst_ratio leaves
                // cells 5 to 11 uncreated, and the row has no style in those columns.
                if (arrayListSavedList.get(i).getString("gst_ratio").equals("")) {
                    cell = dataRow.createCell(5);
                    cell.setCellValue(String.format("%.2f", taxVal));
                    cell.setCellStyle(cellStyle);
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(6);
                    cell.setCellStyle(cellStyle);
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(7);
                    cell.setCellStyle(cellStyle);
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(8);
                    cell.setCellStyle(cellStyle);
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(9);
                    cell.setCellStyle(cellStyle);
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(10);
                    cell.setCellStyle(cellStyle);
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(11);
                    cell.setCellStyle(cellStyle);

                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("0.25")) {
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(5);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(6);
                    cell.setCellValue(String.format("%.2f", taxVal));
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(7);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(8);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(9);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(10);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(11);
                    cell.setCellStyle(cellStyle);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("3")) {
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(5);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(6);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(7);
                    cell.setCellValue(String.format("%.2f", taxVal));
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(8);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(9);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(10);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(11);
                    cell.setCellStyle(cellStyle);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("5")) {
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(5);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(6);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(7);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(8);
                    cell.setCellValue(String.format("%.2f", taxVal));
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(9);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(10);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(11);
                    cell.setCellStyle(cellStyle);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("12")) {
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(5);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(6);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(7);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(8);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(9);
                    cell.setCellValue(String.format("%.2f", taxVal));
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(10);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(11);
                    cell.setCellStyle(cellStyle);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("18")) {
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(5);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(6);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(7);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(8);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(9);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(10);
                    cell.setCellValue(String.format("%.2f", taxVal));
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(11);
                    cell.setCellStyle(cellStyle);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("28")) {
                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(5);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(6);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(7);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(8);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(9);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(10);
                    cell.setCellStyle(cellStyle);

                    dataRow = sheet1.getRow(i + 1);
                    cell = dataRow.createCell(11);
                    cell.setCellValue(String.format("%.2f", taxVal));
                    cell.setCellStyle(cellStyle);
                }
                // dataRow still refers to row i + 1 in every branch, so the total always lands in
                // column 12 of the invoice's own row.
                cell = dataRow.createCell(12);
                cell.setCellValue(String.format("%.2f", arrayListSavedList.get(i).getDouble("tatol_amount")));
                cell.setCellStyle(cellStyle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Writing happens only after every row is built; on failure a toast is shown and the
        // method returns before viewExcel is called.
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            wb.write(fileOutputStream);
        } catch (IOException ex) {
            Log.w("FileUtils", "Error writing ", ex);
            Toast.makeText(context, "Failed to save file", Toast.LENGTH_SHORT).show();
            return;
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            Toast.makeText(context, "Failed to save file", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                if (null != fileOutputStream)
                    fileOutputStream.close();
            } catch (Exception ex) {
            }
        }
        // Outside any try block, so a mismatched provider authority or path throws out of
        // saveExcelFile itself.
        Uri uri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", file);
        viewExcel(uri);
    }

    /**
     * Opens the sheet in any app that handles the .xls MIME type; if none is installed,
     * startActivity throws and the Can_not_open_file toast is shown instead.
     */
    private void viewExcel(Uri uri) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets it open
            // the content URI without storage permission.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * An empty string gives a bare PdfPCell with default alignment and no text, so empty rate
     * columns still take up a slot in the row.
     */
    public static PdfPCell getNormalCell(String string, float textSize) throws DocumentException, IOException {
        if (string != null && "".equals(string)) {
            return new PdfPCell();
        }
        Font font = FontFactory.getFont("Times-Roman");
        // A negative size is made positive, so -10 and 10 both give a 10-point font; every call in
        // this file passes 10.
        font.setSize(textSize < 0 ? -textSize : textSize);
        PdfPCell cell = new PdfPCell(new Phrase(string, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    // Renders every adapter item off-screen and stacks them into one bitmap
    public Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        // Each item is bound and laid out without being attached to the window; the row bitmaps
        // are collected first so their total height is known before the final bitmap is made.
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;

            Paint paint = new Paint();
            // The limit is computed from heap kilobytes, but since sizeOf is not overridden the
            // LruCache counts entries, so this is the number of row bitmaps it keeps before
            // evicting the oldest.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);
            // Items are laid out at the RecyclerView's exact width and an unspecified height, so
            // each row takes the height its content needs.
            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                // The drawing cache makes the view render into a bitmap that getDrawingCache
                // returns; a null result is skipped, but that row's height is still counted below.
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {

                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                // Heights add up in adapter order. For example, rows of 40, 40 and 60 pixels give
                // a 140-pixel-tall bitmap.
                height += holder.itemView.getMeasuredHeight();

            }
            // ARGB_8888 uses four bytes per pixel, so a 1000 by 140 bitmap takes 560,000 bytes;
            // filling it with white first gives skipped rows a white background.
            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            bigCanvas.drawColor(Color.WHITE);

            int iHeight1 = 0;
            // Each row is drawn below the previous one, at offsets 0, 40 and 80 in the 40/40/60
            // example, in the same order the heights were summed.
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                if (bitmap != null) {
                    bigCanvas.drawBitmap(bitmap, 0f, iHeight1, paint);

                    iHeight1 += bitmap.getHeight();

                    // Each row bitmap is recycled right after it is drawn, so this loop must be
                    // its last use.
                    bitmap.recycle();

                }

            }

        }
        return bigBitmap;
    }

    //************************ Function of Create Folder***********************
    public void createDirectry(String type) {
        // The folder is chosen by the type ("PDF" or anything else for Excel) and by whether
        // external storage is mounted, and is then saved as the current export root.
        File newDirPath;
        // MEDIA_MOUNTED means shared storage is present and writable; otherwise the internal base
        // path from NewConstants is used.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (type.equals("PDF")) {
            if (isSDPresent) {
                File tempPath = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + "PURCHASE PDF");
                if (!tempPath.exists()) {
                    // The result of mkdirs is ignored, so a folder that can't be created only
                    // shows up later, when the export's FileOutputStream fails.
                    tempPath.mkdirs();
                }
                Log.e("createDirectry", "createDirectry" + "  in  External Storage");
                newDirPath = tempPath;
            } else {
                File path = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + "PURCHASE PDF");
                if (!path.exists()) {
                    path.mkdirs();
                }
                Log.e("createDirectry", "createDirectry" + "  in  Internal Storage");
                newDirPath = path;
            }
        } else {
            if (isSDPresent) {
                File tempPath = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + "PURCHASE EXCEL");
                if (!tempPath.exists()) {
                    tempPath.mkdirs();
                }
                Log.e("createDirectry", "createDirectry" + "  in  External Storage");
                newDirPath = tempPath;
            } else {
                File path = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + "PURCHASE EXCEL");
                if (!path.exists()) {
                    path.mkdirs();
                }
                Log.e("createDirectry", "createDirectry" + "  in  Internal Storage");
                newDirPath = path;
            }
        }
        // The path goes both to ConstantsModel and to the "createdDirPath" preference; createPDF
        // and saveExcelFile read the preference right after this call returns.
        Log.e("createdDirPath", newDirPath.toString());
        String createdDirPath = newDirPath.toString();
        ConstantsModel.setRootPath(createdDirPath);
        PreferenceClass.setStringPreference(mContext, "createdDirPath", createdDirPath);
        Log.e("PATH permission IS", "" + PreferenceClass.getStringPreferences(mContext, "createdDirPath"));
    }

    /**
     * Opens the PDF in a viewer for the "print" menu item; NO_HISTORY and the read grant work the
     * same way as in viewExcel.
     */
    private void sharePdf2(Uri uri) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the PDF through the system chooser as an EXTRA_STREAM attachment; the read grant lets
     * the chosen app open the content URI.
     */
    private void shareIt(Uri uri) {
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setDataAndType(uri, "application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share via"));

        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the view into a new bitmap of the given size; Bitmap.createBitmap rejects a zero width
     * or height, so the view must already be laid out.
     */
    public static Bitmap loadBitmapFromView(View view, int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        view.draw(c);
        return image;
    }
}
