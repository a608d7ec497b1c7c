/*
 * Fetches one month's sale invoices from a server, shows them in a list with footer totals, lets
 * the user filter them by company name or date, and exports them as a PDF (opened or shared) or as
 * an .xls spreadsheet. init reads the year and month from a JSON string extra on the launching
 * intent, and saleDetails posts them with a bearer token. Its callback refills arrayListSavedList,
 * which the adapter, the search filter, createPDF and saveExcelFile all read. Both exports first
 * call createDirectry, which stores the target folder in preferences under "createdDirPath", and
 * then read that value back, so that call must come first. The options menu starts the exports,
 * and sharePrint decides whether a finished PDF is viewed or shared.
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
 * Screen for one month's sales detail. It implements View.OnClickListener only so that the
 * floating search button can use the activity itself as its click handler.
 */
public class SummarySaleDetailsActivityNew extends BaseActivity implements View.OnClickListener {

    HorizontalScrollView scrrolView;
    RecyclerView recyclerViewScroll;
    /**
     * Replaced by a new adapter on every successful response. filter passes its results to this
     * instance, so it must exist before the first search.
     */
    SummaryDetailsAdapterNew rvAdapter;
    Toolbar mToolbar;
    Context mContext;
    ConnectionDetector cd;
    /**
     * Strings taken from the intent's JSON extra and sent unchanged in the request body. onResume
     * reuses them to fetch the data again.
     */
    private String year, month;
    View view;
    /**
     * The complete invoice list from the latest response. It is cleared on every HTTP 200 reply
     * before it is refilled, so a reply whose status is not "success" leaves it empty. filter only
     * reads it and builds separate result lists, so clearing the search text brings back every
     * row.
     */
    ArrayList<JSONObject> arrayListSavedList = new ArrayList<>();
    /**
     * Set by the menu just before createPDF runs. A value of 0 means share the PDF; -1 (the print
     * item) means open it in a viewer.
     */
    int sharePrint = -1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the "STORAGE" key before the layout is set, because both exports later
        // write files to storage.
        DevicePermission devicePermission = new DevicePermission(SummarySaleDetailsActivityNew.this, "STORAGE");
        setContentView(R.layout.activity_summary_details_new);
        // Assigned before init, because init and every method after it use mContext for toasts,
        // preferences and views.
        mContext = this;
        init();
    }

    private void init() {
        // setActionBar must run first because it assigns mToolbar, which the title lookup below
        // uses. showData must run before saleDetails because the response callback sets the
        // adapter on recyclerViewScroll.
        setActionBar();
        showData();
        try {
            // The extra is a JSON string with "year" and "month" keys. If it is missing or
            // malformed, the catch below swallows the error, so the title and the first fetch are
            // skipped and cd stays unassigned, since it is set inside this try.
            JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("sale_details_object"));
            year = jsonObject.getString("year");
            month = jsonObject.getString("month");
            TextView tvMonthYear = mToolbar.findViewById(R.id.actionbar_title);
            // The month is 1-based and the array is 0-based. For example, month "1" reads
            // month_list[0], and the title becomes that name, a dash, and the year string.
            tvMonthYear.setText(Constant.AppConstant.month_list[Integer.parseInt(jsonObject.getString("month")) - 1] + "-" + year);
            cd = new ConnectionDetector(mContext);
            // The request is sent only when ConnectionDetector reports a connection. Otherwise a
            // toast appears and the list stays empty.
            if (cd.isConnectingToInternet()) {
                saleDetails(year, month);
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FloatingActionButton mSearch = findViewById(R.id.floating_search);
        // A click on the search button goes to onClick, which reveals the search field.
        mSearch.setOnClickListener(this);

        EditText edtSearch = findViewById(R.id.edt_search);
        // The list is filtered again on every edit, using the full text of the field after the
        // change. The other two callbacks do nothing.
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
        });
    }

    // SET ACTION BAR
    private void setActionBar() {
        // The toolbar carries its own back image and title TextView. The back image calls
        // onBackPressed instead of using the standard home-as-up button.
        mToolbar = findViewById(R.id.toolbar_sale_details);
        setSupportActionBar(mToolbar);
        ImageView imgBack = mToolbar.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        // Turns on the custom view and hides the built-in title and home controls, so that only
        // the toolbar's own actionbar_title TextView, filled in init, shows the month and year.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    // OPTION MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the excel, print and share items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_summary_print, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each export item runs synchronously on the UI thread. Print and share build the same PDF
        // and differ only in the sharePrint value set just before createPDF.
        switch (item.getItemId()) {
            case R.id.menu_excel:
                saveExcelFile(mContext);
                break;

            case R.id.menu_print:
                sharePrint = -1;
                createPDF();
                break;

            case R.id.menu_share:
                sharePrint = 0;
                createPDF();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Scroll the ScrollView to the position of the view
    private void focusOnView() {
        // post defers the scroll until the view hierarchy has been laid out, so that getLeft
        // returns the view's position after layout.
        scrrolView.post(new Runnable() {
            @Override
            public void run() {
                scrrolView.scrollTo(0, view.getLeft());
                scrrolView.scrollTo(0, view.getLayoutDirection());
            }
        });
    }


    // Sale And Details
    private void saleDetails(String year, String month) {
        // The progress dialog cannot be cancelled by the user; its cancel listener does nothing.
        // The response callback dismisses it first, before it looks at the status.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(SummarySaleDetailsActivityNew.this);

        // The body is {"year": ..., "month": ...}. org.json's putOpt skips a null value, so the
        // matching key is left out if init failed to read it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("year", year);
            jsonObject.putOpt("month", month);
            System.out.println("jsonObject is: " + jsonObject);
            String url = "http://203.0.113.10/~appuser/MyGST/public/api/getSellInvoicesMonthlyDetail";
            System.out.println("url summary details is: " + url);
            // The callback branches on the HTTP code. A 200 with "status" equal to "success" fills
            // the list and the totals. Any other 200 shows the server's "message". A 400 is
            // treated as an expired session and sends the user to login. Every other code shows a
            // generic server-error toast.
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    JSONArray jsonArray;
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        if (status.getCode() == 200) {
                            // The list is cleared before the body's status is checked, so rows
                            // from an earlier fetch never survive a 200 reply.
                            arrayListSavedList.clear();
                            if (Objects.equals(json.getString("status"), "success")) {
                                JSONObject jsonObjectResponce = json.getJSONObject("details");
                                jsonArray = jsonObjectResponce.getJSONArray("invoices");

                                // Each invoice JSONObject is stored as it is. The adapter, filter
                                // and both exports read fields from these objects by key.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    arrayListSavedList.add(object);
                                }
                                // A new adapter is built over the shared list. It is the one
                                // filter later calls filterList on.
                                rvAdapter = new SummaryDetailsAdapterNew(mContext, arrayListSavedList);
                                recyclerViewScroll.setAdapter(rvAdapter);
                                rvAdapter.notifyDataSetChanged();


                                // The footer shows the grand totals and one total for each tax
                                // rate, each passed through Utility.twoDecimal. A missing key
                                // makes getDouble throw a JSONException. The outer catch swallows
                                // it, so the totals after that key keep their previous text.
                                TextView tvTaxValue_btm = findViewById(R.id.tv_tax_value_btm);
                                tvTaxValue_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("grand_total_of_taxable_value")));

                                TextView tvTotalAmount_btm = findViewById(R.id.tv_total_amount_btm);
                                tvTotalAmount_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("grand_total_of_amount")));

                                TextView tvGstZero_btm = findViewById(R.id.tv_gst_zero_btm);
                                tvGstZero_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("total_of_0")));

                                TextView tvGstPointZeroTwoFive_btm = findViewById(R.id.tv_gst_pointzerotwofive_btm);
                                tvGstPointZeroTwoFive_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("total_of_025")));

                                TextView tvGstThree_btm = findViewById(R.id.tv_gst_three_btm);
                                tvGstThree_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("total_of_3")));

                                TextView tvGstFive_btm = findViewById(R.id.tv_gst_five_btm);
                                tvGstFive_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("total_of_5")));

                                TextView tvGstTwelve_btm = findViewById(R.id.tv_gst_twelev_btm);
                                tvGstTwelve_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("total_of_12")));

                                TextView tvGstEighteen_btm = findViewById(R.id.tv_gst_eighteen_btm);
                                tvGstEighteen_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("total_of_18")));

                                TextView tvGstTwentyEight_btm = findViewById(R.id.tv_gst_twenty_eight_btm);
                                tvGstTwentyEight_btm.setText(Utility.twoDecimal(jsonObjectResponce.getDouble("total_of_28")));


                            } else {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 400) {
                            // A 400 reply clears the stored preferences, which hold the auth token
                            // read below, and opens LoginActivity. NEW_TASK together with
                            // CLEAR_TOP and SINGLE_TOP starts login in a task of its own instead
                            // of stacking it on this screen.
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent i = new Intent(SummarySaleDetailsActivityNew.this, LoginActivity.class);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged. By this point the progress dialog is
                        // already dismissed, so the screen is never left blocked.
                        e.printStackTrace();
                    }
                }
            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            aQuery.post(url, jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // RecylerView
    private void showData() {
        // The list is vertical. setHasFixedSize tells RecyclerView that changes to the adapter's
        // content do not change the size of the RecyclerView itself.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewScroll = findViewById(R.id.rv_freez);
        recyclerViewScroll.setLayoutManager(mLayoutManager);
        recyclerViewScroll.setHasFixedSize(true);
    }

    // SEARCH FILTER
    private void filter(String text) {
        // Matches the query case-insensitively against the company name, or against the invoice
        // date after it is reformatted from "yyyy-MM-dd hh:mm:ss" to "dd-MM-yy", so typing a day
        // and month in dd-MM form finds invoices by date. An empty query matches every row,
        // because contains("") is always true.
        ArrayList<JSONObject> temp = new ArrayList<>();
        String date_invoice = null;
        // When the list is empty nothing happens. rvAdapter exists only after a response that
        // filled the list, so it is never touched before that.
        if (arrayListSavedList.size() != 0) {
            for (JSONObject data : arrayListSavedList) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    try {
                        date_invoice = format.format(format2.parse(data.getString("date_invoice")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //if you need to search from column, you need to change here
                    if (data.getString("company_name").toLowerCase().contains(text.toLowerCase()) ||
                            date_invoice.toLowerCase().contains(text.toLowerCase()) ||
                            date_invoice.contains(text.toUpperCase())) {
                        temp.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The adapter receives a new list holding only the matches. arrayListSavedList keeps
            // every invoice for the next query.
            rvAdapter.filterList(temp);
        }
    }

    @Override
    public void onResume() {
        // Android runs onResume right after onCreate, so the first launch sends the request from
        // init and then again here. Each reply replaces the list, and later resumes refresh the
        // data. cd must already be set by init at this point.
        super.onResume();
        if (cd.isConnectingToInternet()) {
            saleDetails(year, month);
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The search button swaps itself for the search field. Both views are looked up again by
        // id each time.
        if (view.getId() == R.id.floating_search) {
            EditText edtSearch = findViewById(R.id.edt_search);
            edtSearch.setVisibility(View.VISIBLE);
            FloatingActionButton mSearch = findViewById(R.id.floating_search);
            mSearch.setVisibility(View.GONE);
        }
    }

    // PDF FILE
    private static void addImage(Document pdfDoc, byte[] headerImage, byte[] tableImg, byte[] footerImage) {
        try {

            Image hImg = Image.getInstance(headerImage);
            Image tImg = Image.getInstance(tableImg);
            Image fImg = Image.getInstance(footerImage);

            final float scaler = ((pdfDoc.getPageSize().getWidth() - pdfDoc.leftMargin() - pdfDoc.rightMargin() - 0) / hImg.getWidth()) * 100; // 0 means you have no indentation. If you have any, change it.
            hImg.scalePercent(scaler);
            hImg.setAlignment(Image.ALIGN_CENTER);
            hImg.setAlignment(Image.ALIGN_CENTER);

            tImg.scalePercent(scaler);
            tImg.setAlignment(Image.ALIGN_CENTER);
            tImg.setAlignment(Image.ALIGN_CENTER);

            fImg.scalePercent(scaler);
            fImg.setAlignment(Image.ALIGN_CENTER);
            fImg.setAlignment(Image.ALIGN_CENTER);


            // The content box is the page size minus the margins. It is the bound applied to all
            // three images by scaleToFit below.
            float pageWidth = pdfDoc.getPageSize().getWidth() - pdfDoc.leftMargin() - pdfDoc.rightMargin();
            float pageHeight = pdfDoc.getPageSize().getHeight() - pdfDoc.topMargin() - pdfDoc.bottomMargin();
            hImg.scaleToFit(pageWidth, pageHeight);
            tImg.scaleToFit(pageWidth, pageHeight);
            fImg.scaleToFit(pageWidth, pageHeight);

            pdfDoc.add(hImg);
            pdfDoc.add(tImg);
            pdfDoc.add(fImg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an A4 PDF with the header layout as an image, a 13-column table built from
     * arrayListSavedList, and the footer layout as an image. It then opens or shares the PDF
     * through a FileProvider URI. Errors are only logged, and the user sees no message when the
     * export fails.
     */
    public void createPDF() {
        // This call writes the "PDF" folder path into the "createdDirPath" preference, which is
        // read further down. Calling it later would write the file into the folder of the previous
        // export.
        createDirectry("PDF");
        // Cleared first because getScreenshotFromRecyclerView appends one bitmap for each rendered
        // row.
        Constant.lstBitmap.clear();
        Calendar mcurrentTime1 = Calendar.getInstance();


        LinearLayout ll_header = findViewById(R.id.ll_header);
        LinearLayout ll_footer = findViewById(R.id.ll_footer);
        HorizontalScrollView recyclerView_horizontal = ((Activity) mContext).findViewById(R.id.horizontal_scroll_view);
        RecyclerView recyclerView = ((Activity) mContext).findViewById(R.id.rv_freez);
        // The layouts must already be measured, because Bitmap.createBitmap rejects a width or
        // height of zero. These calls sit outside the try block below.
        Bitmap header_b = SummarySaleDetailsActivityNew.loadBitmapFromView(ll_header, ll_header.getWidth(), ll_header.getHeight());
        Bitmap footer_b = SummarySaleDetailsActivityNew.loadBitmapFromView(ll_footer, ll_footer.getWidth(), ll_footer.getHeight());
        // Returns null when the RecyclerView has no adapter, meaning no successful response has
        // arrived yet.
        Bitmap rec_b = getScreenshotFromRecyclerView(recyclerView);


        String createdDirPath = PreferenceClass.getStringPreferences(mContext, "createdDirPath");

        FileOutputStream pdfStream = null;
        try {
            // The file is named "Sale " followed by day-month and 24-hour time with dashes, then
            // ".pdf". Two exports made in the same second share a name, and FileOutputStream
            // truncates the earlier file.
            File myFile = new File(createdDirPath, "Sale " + new SimpleDateFormat("dd-MM HH-mm-ss", Locale.ENGLISH).format(mcurrentTime1.getTime()) + ".pdf");
            ByteArrayOutputStream headerBitmap = new ByteArrayOutputStream();
            ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
            ByteArrayOutputStream footerBitmap = new ByteArrayOutputStream();

            // For PNG the quality value 100 is ignored, because PNG compression is lossless.
            header_b.compress(Bitmap.CompressFormat.PNG, 100, headerBitmap);
            if (rec_b != null) {
                rec_b.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
            }
            footer_b.compress(Bitmap.CompressFormat.PNG, 100, footerBitmap);

            byte[] header = headerBitmap.toByteArray();
            bmpStream.toByteArray();
            byte[] footer = footerBitmap.toByteArray();

            // PdfWriter binds the document to the stream. open must come before any add call, and
            // close, further down, finishes the file.
            Document document = new Document(PageSize.A4);
            pdfStream = new FileOutputStream(myFile);
            PdfWriter.getInstance(document, pdfStream);
            document.open();

            // A one-column table at 100 percent width stretches the header image across the page;
            // addCell with an Image fits it to the cell width.
            PdfPTable table_header = new PdfPTable(1);
            Image img_header = Image.getInstance(header);
            table_header.setWidthPercentage(100);
            table_header.addCell(img_header);

            document.add(table_header);

            // There are 13 columns, in the same order as the spreadsheet header: date, invoice
            // number, company, GST number, taxable value, seven rate columns (0, 0.25, 3, 5, 12,
            // 18, 28), and total. The weights sum to 15.3, so the total column gets 2/15.3, about
            // 13 percent of the width.
            PdfPTable table = new PdfPTable(13);
            table.setWidths(new float[]{1.3f, 1f, 1.5f, 1f, 1.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 2f});
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            new BaseColor(Color.parseColor("#39c6f4"));
            table.setWidthPercentage(100);
            Font font = FontFactory.getFont(FontFactory.TIMES_ROMAN);
            font.setSize(10);
            font.setColor(BaseColor.WHITE);


            // Each invoice must add exactly 13 cells (3 + 1 + 1 + 7 + 1). PdfPTable wraps cells
            // into rows by count, so a branch that added more or fewer cells would shift every
            // later row.
            for (int i = 0; i < arrayListSavedList.size(); i++) {

                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    // The parse runs before any addCell call in this try, so a ParseException adds
                    // none of these three cells. The catch then adds all three, with an empty
                    // date.
                    table.addCell(getNormalCell(format.format(format2.parse(arrayListSavedList.get(i).getString("date_invoice"))), 10f));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("invoice_number"), 10f));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("company_name"), 10f));
                } catch (ParseException e) {
                    e.printStackTrace();
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("invoice_number"), 10f));
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("company_name"), 10f));
                }
                // An empty GST number or the literal "Not Applicable" is shown as the localized
                // R.string.Not_Appli text.
                if (arrayListSavedList.get(i).getString("gst_number").equals("") || arrayListSavedList.get(i).getString("gst_number").equals("Not Applicable")) {
                    table.addCell(getNormalCell(mContext.getString(R.string.Not_Appli), 10f));
                } else {
                    table.addCell(getNormalCell(arrayListSavedList.get(i).getString("gst_number"), 10f));
                }
                // String.format without a Locale uses the device's default locale, so the decimal
                // separator follows the device settings.
                table.addCell(getNormalCell(String.format("%.2f", arrayListSavedList.get(i).getDouble("taxable_value")), 10f));

                // The tax shown is CGST + SCGST + IGST. For example, 9.00 + 9.00 + 0.00 prints as
                // "18.00".
                Double tot_gst = arrayListSavedList.get(i).getDouble("CGST_value") + arrayListSavedList.get(i).getDouble("SCGST_value") +
                        arrayListSavedList.get(i).getDouble("IGST_value");

                // gst_ratio picks which one of the seven rate columns receives the tax; the other
                // six stay empty. An empty ratio goes to the 0 percent column. For example, "12"
                // fills the fifth rate column, which is the tenth column of the table.
                if (arrayListSavedList.get(i).getString("gst_ratio").equals("")) {
                    table.addCell(getNormalCell(String.format("%.2f", tot_gst), 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("0.25")) {
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell(String.format("%.2f", tot_gst), 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("3")) {
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell(String.format("%.2f", tot_gst), 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("5")) {
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell(String.format("%.2f", tot_gst), 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));

                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("12")) {
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell(String.format("%.2f", tot_gst), 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));

                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("18")) {
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell(String.format("%.2f", tot_gst), 10f));
                    table.addCell(getNormalCell("", 10f));
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("28")) {
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell("", 10f));
                    table.addCell(getNormalCell(String.format("%.2f", tot_gst), 10f));
                } else {
                    // An unrecognised ratio still adds seven empty cells, so the row keeps its 13
                    // cells and the total still lands in the last column.
                    for (int k = 0; k < 7; k++) {
                        table.addCell(getNormalCell("", 10f));
                    }
                }
                // The last column holds the "tatol_amount" field, using the same two-decimal
                // format.
                table.addCell(getNormalCell(String.format("%.2f", arrayListSavedList.get(i).getDouble("tatol_amount")), 10f));

            }

            document.add(table);

            // The footer layout image is placed in a full-width one-column table, just like the
            // header.
            PdfPTable table_footer = new PdfPTable(1);
            Image img_footer = Image.getInstance(footer);
            table_footer.setWidthPercentage(100);
            table_footer.addCell(img_footer);

            document.add(table_footer);

            // The document must be closed before the URI is handed to another app, because closing
            // it finishes the PDF file.
            document.close();

            Uri pdfUri;
            // The authority string must match the FileProvider declared in the app manifest, or
            // getUriForFile throws. That exception would be logged by the catch below.
            pdfUri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", myFile);
            // Only a sharePrint value of exactly 0 shares the PDF. Any other value opens it in a
            // viewer.
            if (sharePrint == 0) {
                shareIt(pdfUri);
            } else {
                viewPdf(pdfUri);
            }
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on both success and failure, and ignores errors
            // from closing it.
            try {
                if (pdfStream != null)
                    pdfStream.close();
            } catch (IOException ex) {
            }
        }

    }



    /**
     * Writes an .xls workbook with a styled header row and one row per invoice, using the same 13
     * columns as the PDF. It opens the file in a viewer only if writing succeeds.
     */
    private void saveExcelFile(Context context) {
        // createDirectry must run first, because it sets the "createdDirPath" value read on the
        // next line.
        createDirectry("Excel");
        Calendar mCalender = Calendar.getInstance();
        String createdDirPath = PreferenceClass.getStringPreferences(context, "createdDirPath");

        Log.e("DATe is", "" + mCalender.get(Calendar.DATE) + " " + mCalender.get(Calendar.MONTH) + " " + mCalender.get(Calendar.HOUR) + ":" + mCalender.get(Calendar.MINUTE) + ":" + mCalender.get(Calendar.SECOND));
        // Calendar.MONTH is zero-based, hence the + 1. HOUR_OF_DAY gives a 24-hour clock. The
        // numbers are not zero-padded, so a time of 9:05:07 is written as "9-5-7".
        File file = new File(createdDirPath, "Sale " + mCalender.get(Calendar.DATE) + "-" + (mCalender.get(Calendar.MONTH) + 1) + " "
                + +mCalender.get(Calendar.HOUR_OF_DAY) + "-" + mCalender.get(Calendar.MINUTE) + "-" + mCalender.get(Calendar.SECOND) + ".xls");

        // Create a new workbook and a sheet
        Workbook workbook = new HSSFWorkbook();
        // One shared style is used for all 13 header cells. The fill colour and pattern are given
        // as raw index values.
        CellStyle cellstyle = workbook.createCellStyle();
        // header fill colour index and solid fill pattern
        cellstyle.setFillForegroundColor((short) 40);
        cellstyle.setFillPattern((short) 1);

        Sheet sheet = workbook.createSheet("Sale Details");
        sheet.setDisplayGridlines(true);

        // Generate column names
        Row row = sheet.createRow(0);
        // Header cells 5 to 11 are the rate labels, matching the gst_ratio values checked in the
        // data rows.
        Cell cell = row.createCell(0);
        cell.setCellValue(context.getString(R.string.Date));
        cell.setCellStyle(cellstyle);
        cell = row.createCell(1);
        cell.setCellValue(context.getString(R.string.Invoice_No));
        cell.setCellStyle(cellstyle);
        cell = row.createCell(2);
        cell.setCellValue(context.getString(R.string.Company_Name));
        cell.setCellStyle(cellstyle);
        cell = row.createCell(3);
        cell.setCellValue(context.getString(R.string.GST_Number));
        cell.setCellStyle(cellstyle);
        cell = row.createCell(4);
        cell.setCellValue(context.getString(R.string.Taxable_Value));
        cell.setCellStyle(cellstyle);
        cell = row.createCell(5);
        cell.setCellValue("0%");
        cell.setCellStyle(cellstyle);
        cell = row.createCell(6);
        cell.setCellValue("0.25%");
        cell.setCellStyle(cellstyle);
        cell = row.createCell(7);
        cell.setCellValue("3%");
        cell.setCellStyle(cellstyle);
        cell = row.createCell(8);
        cell.setCellValue("5%");
        cell.setCellStyle(cellstyle);
        cell = row.createCell(9);
        cell.setCellValue("12%");
        cell.setCellStyle(cellstyle);
        cell = row.createCell(10);
        cell.setCellValue("18%");
        cell.setCellStyle(cellstyle);
        cell = row.createCell(11);
        cell.setCellValue("28%");
        cell.setCellStyle(cellstyle);
        cell = row.createCell(12);
        cell.setCellValue(context.getString(R.string.Total_Amount));
        cell.setCellStyle(cellstyle);

        // POI measures column width in 1/256 of a character, so 15 * 500 = 7500 is about 29
        // characters for each of the 13 columns.
        sheet.setColumnWidth(0, (15 * 500));
        sheet.setColumnWidth(1, (15 * 500));
        sheet.setColumnWidth(2, (15 * 500));
        sheet.setColumnWidth(3, (15 * 500));
        sheet.setColumnWidth(4, (15 * 500));
        sheet.setColumnWidth(5, (15 * 500));
        sheet.setColumnWidth(6, (15 * 500));
        sheet.setColumnWidth(7, (15 * 500));
        sheet.setColumnWidth(8, (15 * 500));
        sheet.setColumnWidth(9, (15 * 500));
        sheet.setColumnWidth(10, (15 * 500));
        sheet.setColumnWidth(11, (15 * 500));
        sheet.setColumnWidth(12, (15 * 500));

        // Data rows start at row 1 because row 0 holds the header. A new CellStyle object is
        // created for every row.
        for (int i = 0; i < arrayListSavedList.size(); i++) {
            Row row1 = sheet.createRow(i + 1);
            CellStyle cellstyle1 = workbook.createCellStyle();
            // row fill colour index and fine-dots fill pattern
            cellstyle1.setFillForegroundColor((short) 9);
            cellstyle1.setFillBackgroundColor((short) 9);
            cellstyle1.setFillPattern((short) 2);
            try {
                Cell cell1 = row1.createCell(0);
                // The date cell holds whatever Utility.parseDate returns for the raw date_invoice
                // value with the "yyyy-MM-dd" pattern.
                cell1.setCellValue(Utility.parseDate("yyyy-MM-dd", arrayListSavedList.get(i).getString("date_invoice")));
                cell1.setCellStyle(cellstyle1);
                cell1 = row1.createCell(1);
                cell1.setCellValue(arrayListSavedList.get(i).getString("invoice_number"));
                cell1.setCellStyle(cellstyle1);
                cell1 = row1.createCell(2);
                cell1.setCellValue(arrayListSavedList.get(i).getString("company_name"));
                cell1.setCellStyle(cellstyle1);
                cell1 = row1.createCell(3);
                if (arrayListSavedList.get(i).getString("gst_number").equals("") || arrayListSavedList.get(i).getString("gst_number").equals("Not Applicable")) {
                    cell1.setCellValue(mContext.getString(R.string.Not_Appli));
                    cell1.setCellStyle(cellstyle1);
                } else {
                    cell1.setCellValue(arrayListSavedList.get(i).getString("gst_number"));
                    cell1.setCellStyle(cellstyle1);
                }
                cell1 = row1.createCell(4);
                // Amounts are stored as formatted strings, so spreadsheet programs treat these
                // cells as text rather than as numbers.
                cell1.setCellValue(String.format("%.2f", arrayListSavedList.get(i).getDouble("taxable_value")));
                cell1.setCellStyle(cellstyle1);

                Double tot_gst = arrayListSavedList.get(i).getDouble("CGST_value") + arrayListSavedList.get(i).getDouble("SCGST_value") +
                        arrayListSavedList.get(i).getDouble("IGST_value");

                // Uses the same ratio-to-column mapping as the PDF. All of cells 5 to 11 are
                // created and styled, but only one gets a value. This chain has no final else, so
                // an unrecognised ratio leaves cells 5 to 11 uncreated and the row shows unstyled
                // gaps there.
                if (arrayListSavedList.get(i).getString("gst_ratio").equals("")) {
                    cell1 = row1.createCell(5);
                    cell1.setCellValue(String.format("%.2f", tot_gst));
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(6);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(7);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(8);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(9);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(10);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(11);
                    cell1.setCellStyle(cellstyle1);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("0.25")) {
                    cell1 = row1.createCell(5);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(6);
                    cell1.setCellValue(String.format("%.2f", tot_gst));
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(7);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(8);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(9);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(10);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(11);
                    cell1.setCellStyle(cellstyle1);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("3")) {
                    cell1 = row1.createCell(5);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(6);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(7);
                    cell1.setCellValue(String.format("%.2f", tot_gst));
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(8);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(9);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(10);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(11);
                    cell1.setCellStyle(cellstyle1);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("5")) {
                    cell1 = row1.createCell(5);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(6);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(7);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(8);
                    cell1.setCellValue(String.format("%.2f", tot_gst));
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(9);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(10);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(11);
                    cell1.setCellStyle(cellstyle1);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("12")) {
                    cell1 = row1.createCell(5);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(6);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(7);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(8);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(9);
                    cell1.setCellValue(String.format("%.2f", tot_gst));
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(10);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(11);
                    cell1.setCellStyle(cellstyle1);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("18")) {
                    cell1 = row1.createCell(5);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(6);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(7);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(8);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(9);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(10);
                    cell1.setCellValue(String.format("%.2f", tot_gst));
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(11);
                    cell1.setCellStyle(cellstyle1);
                } else if (arrayListSavedList.get(i).getString("gst_ratio").equals("28")) {
                    cell1 = row1.createCell(5);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(6);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(7);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(8);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(9);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(10);
                    cell1.setCellStyle(cellstyle1);
                    cell1 = row1.createCell(11);
                    cell1.setCellValue(String.format("%.2f", tot_gst));
                    cell1.setCellStyle(cellstyle1);
                }
                // Column 12 holds "tatol_amount" and is written whichever ratio branch was taken.
                cell1 = row1.createCell(12);
                cell1.setCellValue(String.format("%.2f", arrayListSavedList.get(i).getDouble("tatol_amount")));
                cell1.setCellStyle(cellstyle1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream os = null;
        try {
            // A write failure shows a toast and returns early, so the viewer is never opened. The
            // finally block still closes the stream.
            os = new FileOutputStream(file);
            workbook.write(os);
        } catch (IOException w) {
            Log.w("FileUtils", "Error writing ", w);
            Toast.makeText(context, "Failed to save file", Toast.LENGTH_SHORT).show();
            return;
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            Toast.makeText(context, "Failed to save file", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }
        // Uses the same FileProvider authority as the PDF export, so it must match the manifest
        // entry too.
        Uri excelUri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", file);
        viewExcel(excelUri);
    }

    /**
     * Returns a centred Times Roman cell. An empty string produces a bare PdfPCell with no phrase.
     * The size is always used as positive, so -10 and 10 give the same 10-point font.
     */
    public static PdfPCell getNormalCell(String string, float size) throws DocumentException, IOException {
        if (string != null && "".equals(string)) {
            return new PdfPCell();
        }
        Font font = FontFactory.getFont(FontFactory.TIMES_ROMAN);

        font.setSize(size < 0 ? -size : size);
        PdfPCell cell = new PdfPCell(new Phrase(string, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * Renders every adapter item off-screen and stacks them into one tall white-backed bitmap. For
     * each position it creates and binds a new holder, measures it, captures its drawing cache,
     * and keys the cache in an LruCache by position. It then draws the cached bitmaps in order.
     * Returns null when the view has no adapter.
     */
    public Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap drawnBitmap = null;

        if (adapter != null) {
            int size = adapter.getItemCount();

            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            // maxMemory is converted to kilobytes. For example, a 256 MB heap gives 262144, so
            // cacheSize is 32768.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);
            Log.e("ADAPTER SIZE", "" + size);
            for (int i = 0; i < size; i++) {
                // A fresh holder is created for each position instead of reusing the views on
                // screen, so rows that are scrolled out of view are rendered too.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // The width is fixed to the RecyclerView's own width, while the height is
                // UNSPECIFIED, so each row takes its natural height before it is laid out.
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                holder.itemView.getDrawingCache(true);
                if (drawingCache != null) {
                    Log.e("newww    iiii ", " fdfdf " + i);
                    // The cached bitmap is what gets drawn into the stitched image.
                    // Constant.lstBitmap also receives a bitmap per row, which is why createPDF
                    // clears that list first.
                    bitmaCache.put(String.valueOf(i), drawingCache);
                    Bitmap drawingCache1 = holder.itemView.getDrawingCache(true);
                    Bitmap copy = Bitmap.createBitmap(drawingCache1);
                    Constant.lstBitmap.add(copy);
                } else {
                    Log.e("elseeeeeee    iiii ", " elsee " + i);
                }
                // The height includes every row, even one whose drawing cache came back null. The
                // drawing loop skips such rows without moving down, so the unused white space
                // collects at the bottom.
                height += holder.itemView.getMeasuredHeight();
            }
            // An adapter with zero items gives a height of 0, and Bitmap.createBitmap rejects a
            // zero height.
            drawnBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(drawnBitmap);
            bigCanvas.drawColor(Color.WHITE);

            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                if (bitmap == null) {
                    continue;
                }
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();
                // Each row bitmap is recycled right after it is copied onto the big canvas, so
                // only the stitched image remains.
                bitmap.recycle();
            }
        }

        return drawnBitmap;
    }

    /**
     * Chooses the external root when storage is mounted and the internal root otherwise. "PDF"
     * selects the pdf paths, and any other argument selects the excel paths. It creates a "SALE
     * PDF" or "SALE EXCEL" subfolder if missing, then saves the path to ConstantsModel and to the
     * "createdDirPath" preference for the export that called it.
     */
    public void createDirectry(String filename) {

        final Boolean isSDCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String newFolder = filename.equals("PDF") ? "SALE PDF" : "SALE EXCEL";
        String rootPath = null;
        if (filename.equals("PDF")) {
            if (isSDCardAvailable) {
                File file = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + newFolder); // Check SDcard
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  External Storage");
                rootPath = file.toString();
            } else {
                File file = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + newFolder);  // Check in Internal Using mobiledirectori
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  Internal Storage");
                rootPath = file.toString();
            }
        } else {
            if (isSDCardAvailable) {
                File file = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + newFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  External Storage");
                rootPath = file.toString();
            } else {
                File file = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + newFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  Internal Storage");
                rootPath = file.toString();
            }
        }
        // Each of the four branches assigns rootPath, so it is never null at this point.
        Log.e("createdDirPath", rootPath);
        ConstantsModel.setRootPath(rootPath);
        PreferenceClass.setStringPreference(mContext, "createdDirPath", rootPath);
        Log.e("PATH permission IS", "" + PreferenceClass.getStringPreferences(mContext, "createdDirPath"));
    }

    /**
     * Opens the PDF in any app that handles application/pdf. The read grant lets that app open the
     * FileProvider content URI. NO_HISTORY keeps the viewer off the back stack. If no app can open
     * it, a toast appears.
     */
    private void viewPdf(Uri pdfUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the PDF URI as EXTRA_STREAM through a chooser titled "Share via". If no app can take
     * it, the same cannot-open toast appears.
     */
    private void shareIt(Uri pdfUri) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setDataAndType(pdfUri, "application/pdf");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like viewPdf, but uses the Excel MIME type for the .xls file written by saveExcelFile.
     */
    private void viewExcel(Uri dataUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(dataUri, "application/vnd.ms-excel");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the view, as it currently looks, onto a new ARGB_8888 bitmap of the given size.
     * Content outside that size is cut off, and a width or height of zero makes createBitmap
     * throw.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
}
