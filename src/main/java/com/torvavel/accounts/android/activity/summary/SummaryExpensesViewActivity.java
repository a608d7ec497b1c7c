/*
 * Shows one month's expenses, fetched from a server, as a searchable list with totals, and exports
 * them as a PDF or an Excel sheet. The month and year arrive as a JSON string in the launch
 * intent. init parses them and starts the first fetch, and onResume fetches again each time the
 * screen returns. expensesDetails posts the month with the saved category filter and refills the
 * static arrayListItem list, which the search filter, the adapter and both exports all read. Each
 * export first calls createDirectry, which stores the target folder in preferences for the writer
 * to read back. The writer then hands the finished file to another app through a FileProvider URI.
 */
package com.torvavel.accounts.android.activity.summary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.summary.SummaryExpensesViewItemAdapter;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the floating search button, which is registered in init.
 */
public class SummaryExpensesViewActivity extends BaseActivity implements View.OnClickListener{

    Toolbar mToolbar;
    ActionBar actionBar;
    private Context mContext;
    RecyclerView recyclerView;
    SummaryExpensesViewItemAdapter rvAdapter;
    /**
     * Holds the "expenses" objects of the last fetch, in server order. Because the field is
     * static, every instance of this activity shares it, and it outlives any one instance.
     */
    static ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    Dialog dialogExpense;
    /**
     * Consulted before each fetch, so that an offline device gets a toast instead of a request.
     */
    ConnectionDetector cd;
    // 0 shares the generated PDF, -1 opens it for viewing/printing
    int sharePrint=-1;
    /**
     * Kept as strings exactly as they arrive in the intent. month counts from 1, because
     * setActionBar subtracts 1 to index month_list; for example "3" selects entry 2.
     */
    private String month, year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new DevicePermission(SummaryExpensesViewActivity.this, "STORAGE");

        setContentView(R.layout.activity_expense_edit);
        mContext = SummaryExpensesViewActivity.this;

        init();
        setActionBar();
    }

    private void init() {

        try {
            cd = new ConnectionDetector(mContext);

            // The extra must be a JSON string with "year" and "month" keys. If it is absent or
            // malformed, the catch below skips the rest of init, so no list, search listener or
            // fetch is set up.
            JSONObject object = new JSONObject(getIntent().getExtras().getString("selected_month_year"));

            year = object.getString("year");
            month = object.getString("month");

            Log.e("str_item_response view",""+object);

            FloatingActionButton fab = findViewById(R.id.floating_search);
            fab.setOnClickListener(this);

            recyclerView = findViewById(R.id.recyclerViewItems);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);

            // Without connectivity only a toast is shown, and the list stays as it was.
            if (cd.isConnectingToInternet()){
                expensesDetails(year, month);
            }else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }

            ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Totals are hidden while any search text is present, since they come from the
                    // server for the whole month rather than for the filtered rows.
                    findViewById(R.id.ll_total_amount).setVisibility(View.GONE);
                    String text = s.toString();
                    if (!text.isEmpty()){
                        filterByDes(text);
                    }else {
                        findViewById(R.id.ll_total_amount).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_noGoodFound).setVisibility(View.GONE);
                        rvAdapter = new SummaryExpensesViewItemAdapter(SummaryExpensesViewActivity.this, arrayListItem);
                        recyclerView.setAdapter(rvAdapter);
                        rvAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is built from month_list at index month minus 1, followed by "-" and the year. If
     * month is null or not a number, parseInt throws and the catch leaves the toolbar partly set
     * up.
     */
    private void setActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        try {

            ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText("Expenses "+ Constant.AppConstant.month_list[Integer.parseInt(month)-1] + "-" + year);

            ((ImageView) mToolbar.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The toolbar's own title view and back image replace the default title and up arrow.
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary_print, menu);
        return true;
    }

    /**
     * Excel export writes immediately. Print and share first set sharePrint, which createPDF reads
     * only after the file is written.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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

    /**
     * Collapses the search field back to the floating button whenever the screen leaves the
     * foreground. The typed text is left in the field.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (((EditText) findViewById(R.id.edt_search)).isShown()) {
            findViewById(R.id.edt_search).setVisibility(View.GONE);
            findViewById(R.id.floating_search).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Swaps the floating button for the search field. onPause reverses the swap.
            case R.id.floating_search:

                findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
                findViewById(R.id.floating_search).setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    /**
     * Refetches on every resume, so the list and totals are reloaded whenever the user returns to
     * this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (cd.isConnectingToInternet()){
                expensesDetails(year, month);
            }else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Matches case-insensitively on "description" as a substring; for example, "FUEL" matches
     * "Fuel bill". An entry without a description throws, is logged and is skipped. If the shared
     * list is empty, nothing changes on screen. A non-empty list implies a successful fetch, and
     * that fetch already set rvAdapter.
     */
    private void filterByDes(String s){
        ArrayList<JSONObject> filterByDes = new ArrayList<>();

        if (arrayListItem.size()!=0){
            for (JSONObject jsonObject : arrayListItem){
                try {
                    Log.e("arrayListItem  sss ", jsonObject.toString());
                    String d = jsonObject.getString("description");
                    Log.e("dsds", d);

                    if (d.toLowerCase().contains(s.toLowerCase())){
                        Log.e("if if  ", d);
                        Log.e("description  ", s);
                        filterByDes.add(jsonObject);
                    }else {
                        Log.e("else   ", d);
                        Log.e("description else  ", s);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            rvAdapter.filterList(filterByDes);

            // No match hides the totals and shows a message that quotes the current search text.
            if (filterByDes.size() == 0) {
                findViewById(R.id.ll_total_amount).setVisibility(View.GONE);
                findViewById(R.id.tv_noGoodFound).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_noGoodFound)).setText("No Expenses are Found for " + ((EditText) findViewById(R.id.edt_search)).getText().toString());
            }else {
                findViewById(R.id.tv_noGoodFound).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sends a JSON body with year, month and the "filter_category" preference as category_id. The
     * response is handled asynchronously in the callback, which first dismisses the progress
     * dialog.
     */
    private void expensesDetails(final String year_get, final String month_get) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        AQuery aq = new AQuery(this);

        JSONObject obj_top = new JSONObject();
        try {
            obj_top.putOpt("year", year_get);
            obj_top.putOpt("month", month_get);
            String filterId = PreferenceClass.getStringPreferences(mContext, "filter_category");
            obj_top.putOpt("category_id", filterId);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {

                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }

                    // The shared list is emptied before the status is examined. After any failed
                    // or rejected response, search and both exports therefore find no rows.
                    arrayListItem.clear();

                    try {
                        arrayListItem.clear();
                        Log.e("OBJEC IS", "" + object);
                        Log.e("OBJEC status.getCode()", "" + status.getCode());

                        // Only a 200 status with "status" equal to "success" loads data. Each
                        // element of details.data contributes its "expenses" object, in order.
                        if (status.getCode() == 200) {
                            if (Objects.equals(object.getString("status"), "success")) {

                                JSONObject obj_details = object.getJSONObject("details");
                                JSONArray jsonArray = obj_details.getJSONArray("data");

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj_for_item = jsonArray.getJSONObject(i);
                                        JSONObject object_expenses = obj_for_item.getJSONObject("expenses");
                                        arrayListItem.add(object_expenses);
                                    }
                                }

                                rvAdapter = new SummaryExpensesViewItemAdapter(SummaryExpensesViewActivity.this, arrayListItem);
                                recyclerView.setAdapter(rvAdapter);
                                rvAdapter.notifyDataSetChanged();

                                // The totals arrive as strings. They are parsed and printed with
                                // two decimals under Locale.ENGLISH, so "1234.5" becomes "1234.50"
                                // with a dot separator on any device locale.
                                if (Integer.parseInt(object.getJSONObject("details").getString("number_of_expenses")) > 0) {
                                    findViewById(R.id.ll_total_amount).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_totalTaxableAmount)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(object.getJSONObject("details").getString("total_taxable_amount"))));
                                    ((TextView) findViewById(R.id.tvTotalTax)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(object.getJSONObject("details").getString("total_tax_amount"))));
                                    ((TextView) findViewById(R.id.tvAmountTotalAmount)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(object.getJSONObject("details").getString("total_amount"))));
                                }else {
                                    findViewById(R.id.ll_total_amount).setVisibility(View.GONE);
                                }

                            } else {
                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 401) {
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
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
            // The request is a JSON POST that carries the stored "user_auth_token" in the
            // Authorization header.
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            String auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            cb.header("Authorization", "Bearer" + auth_token);
            aq.post("http://203.0.113.10/~gstapp/MyGST/public/api/getExpensesMonthlyDetail", obj_top, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the header and totals views as images above and below a table of the loaded rows.
     * sharePrint then decides whether the file is shared or opened.
     */
    public void createPDF() {

        final View view = findViewById(R.id.llTask);

        // Must run first, because it saves the "createdDirPath" preference that is read a few
        // lines below.
        createDirectry("PDF");
        Calendar c = Calendar.getInstance();

        LinearLayout ll_header = findViewById(R.id.ll_header);
        LinearLayout ll_footer = findViewById(R.id.ll_total_amount);

        RecyclerView listView = ((Activity) mContext).findViewById(R.id.recyclerViewItems);
        // The views are captured at their current laid-out size. Bitmap.createBitmap rejects a
        // zero width or height, and these calls sit outside the try.
        Bitmap header = SummaryExpensesViewActivity.loadBitmapFromView(ll_header, ll_header.getWidth(), ll_header.getHeight());
        Bitmap footer = SummaryExpensesViewActivity.loadBitmapFromView(ll_footer, ll_footer.getWidth(), ll_footer.getHeight());
        String createdDirPath = PreferenceClass.getStringPreferences(mContext, "createdDirPath");

        try {
            // The file name follows the pattern "Expenses D-M H-m-s.pdf", using the current time.
            // Calendar.MONTH counts from 0, hence the +1, and two exports within the same second
            // get the same name.
            File file = new File(createdDirPath, "Expenses " + c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + " " + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE) + "-" + c.get(Calendar.SECOND) + ".pdf");
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            header.compress(Bitmap.CompressFormat.PNG, 100, stream1);
            footer.compress(Bitmap.CompressFormat.PNG, 100, stream2);

            Image image_header = null;
            Image image_footer = null;
            byte[] imgData = stream1.toByteArray();
            byte[] imgFooter = stream.toByteArray();
            byte[] imgBand = stream2.toByteArray();
            Document documentForSmall = new Document(PageSize.A4);
            Log.e("documentForSmall  1  ", "" + documentForSmall.getPageSize());

            // The stream is opened before the inner try, so the finally can always close it.
            FileOutputStream pdfOut = new FileOutputStream(file);
            // Set only after the document has closed normally. Otherwise the finally deletes the
            // partial file.
            boolean pdfDone = false;
            try {
            PdfWriter.getInstance(documentForSmall, pdfOut);
            documentForSmall.open();

            // A one-column table at 100% width stretches the header image across the page width
            // between the margins.
            PdfPTable table = new PdfPTable(1);
            image_header = Image.getInstance(imgData);
            table.setWidthPercentage(100.0f);
            table.addCell(image_header);
            documentForSmall.add(table);

            // Each loaded expense adds one row of four cells in list order: date, taxable amount,
            // tax and total.
            PdfPTable datatype = new PdfPTable(4);
            datatype.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            datatype.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            BaseColor myColor = new BaseColor(Color.parseColor("#39c6f4"));
            datatype.setWidthPercentage(100);
            Font font = FontFactory.getFont("Times-Roman");
            font.setSize(20);

            for (int h = 0; h < arrayListItem.size(); h++) {
                // Dates are converted from "yyyy-MM-dd hh:mm:ss" to "dd-MM-yyyy". A missing key in
                // any row throws, abandons the whole PDF, and leaves the file to be deleted by the
                // finally.
                datatype.addCell(getNormalCell(Utility.convertDateStringFormat(arrayListItem.get(h).getString("expenses_date"), "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy") , 20));
                datatype.addCell(getNormalCell(String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(h).getDouble("taxable_amount")), 20));
                datatype.addCell(getNormalCell(String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(h).getDouble("tax_amount")), 20));
                datatype.addCell(getNormalCell(String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(h).getDouble("total_amount")), 20));
            }

            documentForSmall.add(datatype);

            // The totals image goes into its own full-width table, so it is placed after the data
            // rows.
            PdfPTable table12 = new PdfPTable(1);
            image_footer = Image.getInstance(imgBand);
            table12.setWidthPercentage(100.0f);
            table12.addCell(image_footer);
            documentForSmall.add(table12);
            documentForSmall.close();
            pdfDone = true;
            } finally {
                try {
                    // Closes a document that an exception left open. Errors from that close are
                    // swallowed, so the stream is still closed and the partial file is still
                    // removed.
                    if (documentForSmall.isOpen()) documentForSmall.close();
                } catch (Exception ignored) {
                }
                pdfOut.close();
                if (!pdfDone) file.delete();
            }
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws and the outer catch only logs it.
            Uri uri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", file);
            if (sharePrint == 0) {
                shareIt(uri);
            } else {
                sharePdf2(uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a binary .xls workbook with HSSF: a sky-blue header row of four localized titles,
     * then one row per loaded expense, after which the file is opened in a viewer.
     */
    private void saveExcelFile(Context context) {

        createDirectry("Excel");

        Calendar c = Calendar.getInstance();

        String createdDirPath = PreferenceClass.getStringPreferences(context, "createdDirPath");
        File file = new File(createdDirPath, "Expenses " + c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + " " + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE) + "-" + c.get(Calendar.SECOND) + ".xls");

        Workbook wb = new HSSFWorkbook();

        CellStyle style = wb.createCellStyle();
        style.setFillForegroundColor(IndexedColors.SKY_BLUE.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);

        Sheet sheet1;
        sheet1 = wb.createSheet("myOrder");
        Row row = sheet1.createRow(0);
        Cell cell = row.createCell(0);
        cell.setCellValue(context.getString(R.string.Date));
        cell.setCellStyle(style);

        cell = row.createCell(1);
        cell.setCellValue(context.getString(R.string.Taxable_Value));
        cell.setCellStyle(style);

        cell = row.createCell(2);
        cell.setCellValue(context.getString(R.string.Tax_Value));
        cell.setCellStyle(style);

        cell = row.createCell(3);
        cell.setCellValue(context.getString(R.string.Total_Amount));
        cell.setCellStyle(style);

        // Column width is measured in 1/256 of a character, so 7500 is about 29 characters for
        // each of the four columns.
        for (int i = 0; i < 4; i++) {
            sheet1.setColumnWidth(i, 7500);
        }

        // Data rows start at index 1, below the header, so item i goes to row i + 1.
        for (int i = 0; i < arrayListItem.size(); i++) {
            Row row1 = sheet1.createRow(i + 1);

            CellStyle style1 = wb.createCellStyle();
            style1.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            style1.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
            style1.setFillPattern(CellStyle.FINE_DOTS);

            try {

                String date = arrayListItem.get(i).getString("expenses_date");
                String newStr = Utility.convertDateStringFormat(date, "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy");
                Cell cell1 = row1.createCell(0);
                cell1.setCellValue(newStr);
                cell1.setCellStyle(style1);

                cell1 = row1.createCell(1);
                // Amounts are written as formatted text with two decimals, not as numeric cells.
                String taxableAmount = String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(i).getDouble("taxable_amount"));
                cell1.setCellValue(taxableAmount);
                cell1.setCellStyle(style1);

                cell1 = row1.createCell(2);
                String taxAmount = String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(i).getDouble("tax_amount"));
                cell1.setCellValue(taxAmount);
                cell1.setCellStyle(style1);

                cell1 = row1.createCell(3);
                String totalAmount = String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(i).getDouble("total_amount"));
                cell1.setCellValue(totalAmount);
                cell1.setCellStyle(style1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the write fails, the method logs and returns without opening a viewer. The finally
        // closes the stream in every case.
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            wb.write(os);
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing ", e);
            return;
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            return;
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        Uri uri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", file);
        viewExcel(uri);
    }


    /**
     * The float argument sets the font size, not the cell height, and a negative value is used by
     * magnitude, so -20 gives size 20. An empty string yields a blank cell, while null is passed
     * on to Phrase.
     */
    public static PdfPCell getNormalCell(String string, float height) throws DocumentException, IOException {
        if (string != null && "".equals(string)) {
            return new PdfPCell();
        }
        Font font = FontFactory.getFont("Times-Roman");
        font.setSize(height < 0 ? -height : height);

        PdfPCell cell = new PdfPCell(new Phrase(string, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        return cell;
    }

    /**
     * Draws the view in its current state onto an ARGB_8888 bitmap of the given size, and content
     * outside that area is clipped. At 4 bytes per pixel, 1080 by 200 takes 864,000 bytes.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Scales the image to the page area inside the margins and adds it centred. Errors are only
     * logged, so the document continues without the image.
     */
    private static void addImage(Document document, byte[] byteArray) {
        Image image = null;
        try {
            image = Image.getInstance(byteArray);

            // The scale is the usable width divided by the image width, as a percentage. With A4's
            // 595-point width and default 36-point margins, a 1046-point-wide image gives 523 /
            // 1046 × 100 = 50.
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image.getWidth()) * 100;
            image.scalePercent(scaler);
            image.setAlignment(Image.ALIGN_CENTER);
            image.setAlignment(Image.ALIGN_CENTER);
            // This recomputes the scale to fit both the usable width and the usable height while
            // keeping the aspect ratio, so a tall image is limited by height instead.
            image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(), document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());
            document.add(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the external root when storage reports MEDIA_MOUNTED and the internal root
     * otherwise. It appends "EXPENSES PDF" for the label "PDF" and "EXPENSES EXCEL" for any other
     * label, and creates the folder if it is absent.
     */
    public void createDirectry(String label) {
        String pdfPath;

        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (label.equals("PDF")) {
            if (isSDPresent) {
                File root = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + "EXPENSES PDF");
                if (!root.exists()) {
                    root.mkdirs();
                }
                pdfPath = root.toString();
                Log.e("createDirectry", "createDirectry  in  External Storage");
            } else {
                File root = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + "EXPENSES PDF");
                if (!root.exists()) {
                    root.mkdirs();
                }
                pdfPath = root.toString();
                Log.e("createDirectry", "createDirectry  in  Internal Storage");
            }
        } else {
            if (isSDPresent) {
                File root = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + "EXPENSES EXCEL");
                if (!root.exists()) {
                    root.mkdirs();
                }
                pdfPath = root.toString();
                Log.e("createDirectry", "createDirectry  in  External Storage");
            } else {
                File root = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + "EXPENSES EXCEL");
                if (!root.exists()) {
                    root.mkdirs();
                }
                pdfPath = root.toString();
                Log.e("createDirectry", "createDirectry  in  Internal Storage");
            }
        }
        Log.e("createdDirPath", pdfPath);
        ConstantsModel.setRootPath(pdfPath);

        // This preference is how both export methods learn where to write, so they read it back
        // right after calling this method.
        PreferenceClass.setStringPreference(mContext,"createdDirPath",pdfPath);
        Log.e("PATH permission IS", "" + PreferenceClass.getStringPreferences(mContext, "createdDirPath"));

    }

    /**
     * Opens the PDF in an external viewer. FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the
     * back stack, and a failure such as having no PDF app shows a toast.
     */
    private void sharePdf2(Uri file) {
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(file,"application/pdf");
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            target.addFlags(1);
            startActivity(target);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Works the same way as the PDF viewer launch, but with the Excel MIME type for the .xls file.
     */
    private void viewExcel(Uri file) {
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(file,"application/vnd.ms-excel");
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            target.addFlags(1);
            startActivity(target);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps an ACTION_SEND intent that carries the URI both as data and as EXTRA_STREAM in a
     * chooser titled "Share via", so the user picks the target app.
     */
    private void shareIt(Uri file) {
        try {

            Intent target = new Intent(Intent.ACTION_SEND);
            target.setDataAndType(file,"application/pdf");
            target.putExtra(Intent.EXTRA_STREAM,file);
            Intent intent = Intent.createChooser(target,"Share via");
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

}
