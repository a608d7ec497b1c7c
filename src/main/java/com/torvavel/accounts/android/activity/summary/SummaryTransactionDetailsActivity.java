/*
 * Shows one month of summary transactions fetched from a server and exports the same rows as a PDF
 * or an Excel sheet. initComponent reads the year and month name from an intent extra, turns the
 * month name into a 1-based number and posts both to the summary API. The response callback
 * refills lstTransactionDetails and attaches a fresh adapter to the RecyclerView. The menu handler
 * drives the exports: createPDF and saveExcelFile both call createDirectry first, which stores the
 * output folder in the "createdDirPath" preference, and then read that path back. The sharePrint
 * field carries the menu choice into createPDF, which uses it to pick between viewing and sending
 * the finished file.
 */
package com.torvavel.accounts.android.activity.summary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.summary.SummaryTransactionDetailsAdapter;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.text.SimpleDateFormat;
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
 * Screen for one month's transaction list, with print, share and Excel export actions in the
 * toolbar menu.
 */
public class SummaryTransactionDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Custom toolbar; initComponent looks up the title TextView inside it, so setActionBar must
     * run before initComponent.
     */
    private Toolbar mToolbar;

    /**
     * Set to this in onCreate and used for toasts, preferences, the progress dialog and
     * FileProvider URIs.
     */
    private Context mContext;

    private RecyclerView recyclerView;

    private SummaryTransactionDetailsAdapter transactionPayableAdapter;

    /**
     * Rows shared by the fetch callback, the adapter and both exporters; each entry is expected to
     * hold "CompanyInfo" and "tracation" objects.
     */
    private ArrayList<JSONObject> lstTransactionDetails = new ArrayList<>();

    private ConnectionDetector cd;

    /**
     * Year string copied as-is from the intent extra and sent back unchanged in the request body.
     */
    private String year;

    /**
     * 1-based month number as a string, for example "3" for the third name in month_list; it stays
     * null when no name matches.
     */
    private String month;


    /*START PDF VARIABLE */

    int sharePrint=-1;


    /**
     * Sets up the layout, the toolbar and then the data, in that order, because initComponent
     * depends on the toolbar views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new DevicePermission(SummaryTransactionDetailsActivity.this,"STORAGE");
        setContentView(R.layout.activity_summary_transaction_details);
        mContext = this;

        setActionBar();
        initComponent();

    }

    /**
     * Reads the month and year passed by the caller, sets the title and starts the first fetch
     * only when a connection is reported.
     */
    private void initComponent()
    {
        cd = new ConnectionDetector(mContext);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView = findViewById(R.id.rv_trans_payble);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        try
        {
            // The extra is a JSON string; if it is missing or malformed, the catch below only
            // prints the trace, leaving year and month null and the title unset.
            JSONObject transactionDetails = new JSONObject(getIntent().getExtras().getString("transaction_details_object"));
            Log.e("JSS",""+transactionDetails);

            TextView title=mToolbar.findViewById(R.id.actionbar_title);
            // For a month value of "March" the title reads "March-Transactions".
            title.setText(transactionDetails.getString("month")+"-Transactions");

            year = transactionDetails.getString("year");
            Log.e("month",""+transactionDetails.getString("month"));
            // Case-insensitive search of month_list; a match at index i gives i+1, so index 2
            // yields "3", and the loop stops at the first match.
            for(int i=0;i<Constant.AppConstant.month_list.length;i++)
            {
                if(Constant.AppConstant.month_list[i].equalsIgnoreCase(transactionDetails.getString("month")))
                {
                    month=String.valueOf(i+1);
                    break;
                }
            }
            Log.e("MONTH IS",month);


            // Only this first request is gated on connectivity; the request made from onResume has
            // no such check.
            if(cd.isConnectingToInternet())
            {
                getMonthlyTransactionDetails(year,month);
            }
            else
            {
                toastHelper(mContext.getString(R.string.Check_Internet));
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Installs the custom toolbar, wires its back image to finish the activity and hides the
     * default title so actionbar_title is the only visible title.
     */
    private void setActionBar()
    {
        mToolbar = findViewById(R.id.toolbar_transaction_payble);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_summary_print, menu);
        return true;
    }

    /**
     * Sets sharePrint before createPDF, because createPDF reads it only after the file is written:
     * -1 opens the PDF in a viewer and 0 sends it through a share chooser. The Excel item ignores
     * sharePrint.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.menu_print:
                    sharePrint=-1;
                    createPDF();
                break;

            case R.id.menu_share:
                    sharePrint=0;
                    createPDF();
                break;

            case R.id.menu_excel:
                saveExcelFile(this);
                break;
        }


        // Returns the superclass result instead of true, so the selection is still passed on to
        // the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches again every time the screen returns to the foreground, using the year and month
     * stored by initComponent. This also runs right after onCreate, so a first launch issues the
     * request twice when a connection is available.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMonthlyTransactionDetails(year,month);

    }

    /**
     * Posts {"year":..., "month":...} with a bearer token and fills the list from the reply; a
     * progress dialog is shown until the callback runs.
     */
    private void getMonthlyTransactionDetails(String year,String month)
    {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        AQuery aq = new AQuery(mContext);
        JSONObject jsonObject = new JSONObject();
        try
        {
            // putOpt does nothing for a null value, so an unmatched month name sends a body
            // without the "month" key.
            jsonObject.putOpt("year",year);
            jsonObject.putOpt("month",month);

            Log.e("Jsonbect transcation",""+jsonObject);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject responsePayable, AjaxStatus status) {
                    // The dialog is dismissed before any parsing, so it closes whatever the status
                    // turns out to be.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try
                    {
                        // The list is cleared before the status is checked, so after any failed or
                        // non-success reply it stays empty, and a later export produces only the
                        // header row.
                        lstTransactionDetails.clear();
                        // HTTP 200 is then checked against the app-level "status" field; 400 is
                        // treated as an expired session; every other code shows a generic server
                        // error.
                        if (status.getCode() == 200)
                        {

                            if (Objects.equals(responsePayable.getString("status"), "success"))
                            {
                                Log.e("jArrayTransactionDetail 1",""+responsePayable.getJSONObject("details").getJSONArray("data"));

                                Log.e("jArrayTransactionDetail 2",""+responsePayable.getJSONObject("details").getJSONArray("data"));

                                // The rows sit under details.data; each array element is added
                                // as-is, in server order.
                                JSONArray jArrayTransactionDetail=responsePayable.getJSONObject("details").getJSONArray("data");
                                Log.e("jArrayTransactionDetail",""+jArrayTransactionDetail);
                                for (int i = 0; i < jArrayTransactionDetail.length(); i++)
                                {
                                   lstTransactionDetails.add(jArrayTransactionDetail.getJSONObject(i));
                                }

                                // A new adapter is built for each successful reply and bound to
                                // the list that was just refilled.
                                transactionPayableAdapter = new SummaryTransactionDetailsAdapter(mContext, lstTransactionDetails);
                                recyclerView.setAdapter(transactionPayableAdapter);
                                transactionPayableAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // On HTTP 200 with a status other than "success", the server's
                                // "message" text is shown and the list stays empty.
                                Toast.makeText(mContext, responsePayable.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(status.getCode()==400)
                        {
                            // On 400 the stored preferences, including the auth token, are cleared
                            // and LoginActivity is started with new-task and clear-top flags.
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent i = new Intent(SummaryTransactionDetailsActivity.this,LoginActivity.class);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            PreferenceClass.clearPreference(mContext);
                        }
                        else
                        {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch ( Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // Sends the body as JSON over POST; the token comes from the "user_auth_token"
            // preference and is added to the Authorization header.
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            aq.post("http://203.0.113.10/~example/MyGST/public/api/getMonthlySummaryDetails", jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + token));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {


        }


    }


    //region CREATE EXCEL FILE

    private void saveExcelFile(Context context) {

        // Must run first: it writes the "createdDirPath" preference that the next lines read, and
        // any name other than "PDF" selects the Excel folder.
        createDirectry("Excel");
        Calendar calendar = Calendar.getInstance();
        String path = PreferenceClass.getStringPreferences(context,"createdDirPath");
        // Builds the name from the current time without zero padding and adds 1 to the zero-based
        // Calendar month, so 5 March at 14:07:09 gives "Transaction 5-3 14-7-9.xls". Two exports
        // in the same second get the same name.
        File file = new File(path, "Transaction "+calendar.get(Calendar.DAY_OF_MONTH)+"-"+(calendar.get(Calendar.MONTH)+1)+" "+calendar.get(Calendar.HOUR_OF_DAY)+"-"+calendar.get(Calendar.MINUTE)+"-"+calendar.get(Calendar.SECOND)+".xls");

        // HSSFWorkbook writes the binary .xls format, which matches the file extension and the
        // MIME type used in viewExcel.
        Workbook workBook = new HSSFWorkbook();
        FileOutputStream fileOut = null;
        Row mRow=null;
        Cell mCell=null;


        // Header style with a solid sky-blue fill.
        CellStyle style = workBook.createCellStyle();
        style.setFillForegroundColor(IndexedColors.SKY_BLUE.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        Sheet modSheet = workBook.createSheet("Transaction");

        // Row 0 holds the column titles company name, amount and due date; data rows start at
        // index 1.
        mRow = modSheet.createRow(0);
        mCell = mRow.createCell(0);
        mCell.setCellValue(context.getString(R.string.Company_Name));
        mCell.setCellStyle(style);

        mCell = mRow.createCell(1);
        mCell.setCellValue(context.getString(R.string.Amount));
        mCell.setCellStyle(style);


        mCell = mRow.createCell(2);
        mCell.setCellValue(context.getString(R.string.Due_Date));
        mCell.setCellStyle(style);


        // POI column widths are in 1/256 of a character, so 25 * 300 = 7500 is about 29 characters
        // per column.
        modSheet.setColumnWidth(0, 25 * 300);
        modSheet.setColumnWidth(1, 25 * 300);
        modSheet.setColumnWidth(2, 25 * 300);


        // Uses a fine-dots pattern with a white background. The blue and red styles clone it and
        // change only the foreground, giving coloured dots on white.
        CellStyle style_white = workBook.createCellStyle();
        style_white.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        style_white.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
        style_white.setFillPattern(CellStyle.FINE_DOTS);
        CellStyle style_blue = workBook.createCellStyle();
        style_blue.cloneStyleFrom(style_white);
        style_blue.setFillForegroundColor(IndexedColors.BLUE.getIndex());
        CellStyle style_red = workBook.createCellStyle();
        style_red.cloneStyleFrom(style_white);
        style_red.setFillForegroundColor(IndexedColors.RED.getIndex());

        for (int i = 0; i < lstTransactionDetails.size(); i++)
        {
            // Offset by one so the header stays in row 0, for example list index 0 goes to sheet
            // row 1.
            Row rowName = modSheet.createRow(i + 1);

            try
            {
                Cell cell_1 = rowName.createCell(0);
                cell_1.setCellValue(lstTransactionDetails.get(i).getJSONObject("CompanyInfo").getString("company_name"));
                cell_1.setCellStyle(style_white);



                // The amount colour follows the same rule as the PDF export: is_invoice "1" is
                // blue, "2" is red, "0" with customer_type "Receivable" is blue, and anything else
                // is red. The amount is stored as text with two decimals, so "1234.5" becomes
                // "1234.50", and Locale.ENGLISH keeps the dot separator.
                if (lstTransactionDetails.get(i).getJSONObject("tracation").getString("is_invoice").equals("1"))
                {
                    Cell cell_2 = rowName.createCell(1);
                    cell_2.setCellValue(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))));
                    cell_2.setCellStyle(style_blue);
                }
                else if(lstTransactionDetails.get(i).getJSONObject("tracation").getString("is_invoice").equals("2"))
                {
                    Cell cell_2 = rowName.createCell(1);
                    cell_2.setCellValue(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))));
                    cell_2.setCellStyle(style_red);
                }
                else if(lstTransactionDetails.get(i).getJSONObject("tracation").getString("customer_type").equals("Receivable") && lstTransactionDetails.get(i).getJSONObject("tracation").getString("is_invoice").equals("0"))
                {
                    Cell cell_2 = rowName.createCell(1);
                    cell_2.setCellValue(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))));
                    cell_2.setCellStyle(style_blue);
                }
                else
                {
                    Cell cell_2 = rowName.createCell(1);
                    cell_2.setCellValue(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))));
                    cell_2.setCellStyle(style_red);
                }

                Cell cell_3 = rowName.createCell(2);
                // The raw "date" string is passed to Utility.parseDate together with the
                // "yyyy-MM-dd" pattern, and the cell takes the red style.
                cell_3.setCellValue(Utility.parseDate("yyyy-MM-dd",
                        lstTransactionDetails.get(i).getJSONObject("tracation").getString("date")));
                cell_3.setCellStyle(style_red);

            }
            catch (JSONException e)
            {
                // A JSONException stops only the current row, leaving it partly filled; the loop
                // continues with the next row.
                e.printStackTrace();
            }

        }



            /* START SAVE WORK BOOK */

        try {
            // A write failure is logged and the method returns before any viewer opens; the
            // finally block closes the stream either way and ignores close errors.
            fileOut = new FileOutputStream(file);
            workBook.write(fileOut);
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing ", e);
            return;
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
            return;
        } finally {
            try {
                if (null != fileOut) {
                    fileOut.close();
                }
            } catch (Exception e) {
            }
        }
        // The authority passed here must match the FileProvider authority declared in the
        // manifest, and the file must lie under its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri path1 = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android",file);
        viewExcel(path1);
    }

    /**
     * Opens the sheet in an external app. The read grant lets that app open the content URI,
     * NO_HISTORY keeps the viewer out of the back stack, and when no app handles the type the
     * caught exception shows a toast.
     */
    private void viewExcel(Uri path)
    {
        try
        {
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(path, "application/vnd.ms-excel");
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdfOpenintent);
        }catch (Exception e){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region CREATE PDF FILE

    public void createPDF()
    {
        // Builds an A4 PDF with a snapshot of the label header on top, followed by a three-column
        // table of the rows, then views or shares the file according to sharePrint.
        try
        {
            View rootPdfView = (View) findViewById(R.id.rltv_rootlbl);
            createDirectry("PDF");

            Calendar calendar = Calendar.getInstance();
            LinearLayout lblLInearLayoutView = (LinearLayout) findViewById(R.id.ll_lbl);
            RecyclerView recyclerView = ((Activity) mContext).findViewById(R.id.rv_trans_payble);


            // Captures the header row at its current laid-out size; if it has not been laid out,
            // its width or height is 0, createBitmap throws and the outer catch ends the export.
            Bitmap bitmapLable = loadBitmapFromView(lblLInearLayoutView, lblLInearLayoutView.getWidth(), lblLInearLayoutView.getHeight());

            String path = PreferenceClass.getStringPreferences(mContext, "createdDirPath");


            // Zero-padded timestamp name, for example "Transaction 05-03 14-07-09.pdf" for 5 March
            // at 14:07:09.
            File file = new File(path, "Transaction " + new SimpleDateFormat("dd-MM HH-mm-ss", Locale.ENGLISH).format(calendar.getTime()) + ".pdf");



            /* CONVERT BITMAP TO BYTEARRAY */

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The quality value is ignored for PNG because PNG is lossless; the bytes are then
            // handed to iText as an image.
            bitmapLable.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArrayLabel = stream.toByteArray();


            Document document = new Document(PageSize.A4);
            FileOutputStream pdfOut = new FileOutputStream(file);
            // The finally block closes the document before the stream, so iText can finish writing
            // the PDF before the underlying file is closed.
            try {
            PdfWriter.getInstance(document, pdfOut);
            document.open();

            // A single full-width cell holds the header image, so the image is fitted to the
            // page's table width.
            PdfPTable imgTable = new PdfPTable(1);

            Image bitmapPopor = null;


            /*START PRINT LAYOUT */

            bitmapPopor = Image.getInstance(byteArrayLabel);

            imgTable.setWidthPercentage(100.0f);

            imgTable.addCell(bitmapPopor);

            document.add(imgTable);

            /*END PRINT LAYOUT */



            /*START PRINT RECYCLER VIEW*/

            PdfPTable table = new PdfPTable(3);
            // Three columns matching the Excel export: company, amount and date. The helpers below
            // set their own alignment on each cell.
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.setWidthPercentage(100.0f);


            for (int i = 0; i < lstTransactionDetails.size(); i++)
            {
                Log.e("lstTransactionDetails",""+lstTransactionDetails.size());

                table.addCell(getNormalCell(lstTransactionDetails.get(i).getJSONObject("CompanyInfo").getString("company_name"),20.0f));

                // Same colour rule as the Excel export, so changes to it must be made in both
                // places.
                if (lstTransactionDetails.get(i).getJSONObject("tracation").getString("is_invoice").equals("1"))
                {
                   // String.format is called here without a locale, so the decimal separator
                   // follows the device locale, unlike the Excel export.
                   table.addCell(getColouredCell(String.format("%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))),20.0f, BaseColor.BLUE));
                    Log.e("lstTransactionDetails 1",""+lstTransactionDetails.size());
                }
                else if(lstTransactionDetails.get(i).getJSONObject("tracation").getString("is_invoice").equals("2"))
                {
                   table.addCell(getColouredCell(String.format("%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))),20.0f, BaseColor.RED));

                    Log.e("lstTransactionDetails 2",""+lstTransactionDetails.size());
                }
                else if(lstTransactionDetails.get(i).getJSONObject("tracation").getString("customer_type").equals("Receivable") && lstTransactionDetails.get(i).getJSONObject("tracation").getString("is_invoice").equals("0"))
                {
                    table.addCell(getColouredCell(String.format("%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))),20.0f, BaseColor.BLUE));

                    Log.e("lstTransactionDetails 3",""+lstTransactionDetails.size());
                    Log.e("lstTransactionDetails 333",""+lstTransactionDetails);
                    Log.e("lstTransactionDetails 555 ",lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"));
                }
                else
                {
                    table.addCell(getColouredCell(String.format("%.2f", Double.parseDouble(lstTransactionDetails.get(i).getJSONObject("tracation").getString("current_balance"))),20.0f, BaseColor.RED));
                    Log.e("lstTransactionDetails 4",""+lstTransactionDetails.size());
                }


                table.addCell(getNormalCell(Utility.parseDate("yyyy-MM-dd",lstTransactionDetails.get(i).getJSONObject("tracation").getString("date")),20.0f));

            }


            Log.e("table 4",table.size()+" fghf h");
            Log.e("table 444555",table.getBody()+" fghf h");

            document.add(table);
            } finally {
                if (document.isOpen()) {
                    document.close();
                }
                pdfOut.close();
            }

            Uri uri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android",file);

            // Reads the choice made in onOptionsItemSelected: 0 opens a share chooser and any
            // other value opens a viewer.
            if(sharePrint==0)
            {
                shareIt(uri);
            }
            else
            {
                sharePdf2(uri);

            }


        }
        catch (FileNotFoundException e)
        {
            // Failures here are only printed; no file is opened and no message is shown to the
            // user.
            e.printStackTrace();
        }
        catch (Exception i)
        {
            i.printStackTrace();
        }

    }



    /**
     * Returns an empty default cell for "", and otherwise a centred Times Roman cell. A negative
     * size is made positive, so -20 becomes 20.
     */
    public static PdfPCell getNormalCell(String string, float font_size) throws DocumentException, IOException {
        if ((string != null) && ("".equals(string))) {
            return new PdfPCell();
        } else {
            Font f = FontFactory.getFont(FontFactory.TIMES_ROMAN);
            f.setSize(font_size < 0 ? -font_size : font_size);
            PdfPCell cell = new PdfPCell(new Phrase(string, f));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
            return cell;
        }
    }


    /**
     * Same as getNormalCell but with the colour carried by the font; it has no empty-string
     * branch.
     */
    private static PdfPCell getColouredCell(String string, float font_size, BaseColor color) {
        Font f = FontFactory.getFont(FontFactory.TIMES_ROMAN, font_size < 0 ? -font_size : font_size, Font.NORMAL, color);
        PdfPCell cell = new PdfPCell(new Phrase(string, f));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size, clipping anything outside it.
     * Memory is width*height*4 bytes, for example 1080x200 needs 864,000 bytes.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Same as the overload above, but uses the view's own laid-out width and height.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Scales the image to the content width: an A4 page is 595pt wide, minus two 36pt default
     * margins leaves 523, so a 1046-pixel-wide image gets 50%. scaleToFit then also limits it to
     * the content height, replacing the earlier percentage.
     */
    private static void addImage(Document document, byte[] byteArray) {
        Image image2 = null;
        try {
            image2 = Image.getInstance(byteArray);
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                    - document.rightMargin() - 0) / image2.getWidth()) * 100; // 0 means you have no indentation. If you have any, change it.
            image2.scalePercent(scaler);
            image2.setAlignment(Image.ALIGN_CENTER);
            image2.setAlignment(Image.ALIGN_CENTER);
            image2.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(), document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());
            document.add(image2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    /**
     * CREATE DIRECTRY FOR PDF AND EXCEL FILE FOR SHOW REPORT OF YOUR DETAILS
     * @param folderName
     */
    public void createDirectry(String folderName)
    {
        // "PDF" selects the summary-PDF root plus "TRANSACTION PDF", and any other name selects
        // the Excel root plus "TRANSACTION EXCEL". The external path is used only when storage is
        // MEDIA_MOUNTED, otherwise the internal one. The result of mkdirs is not checked.
        String createdDirPath;

        Boolean isExternalSDAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (folderName.equals("PDF")) {
            if (isExternalSDAvailable) {
                File file = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + "TRANSACTION PDF");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  External Storage");

                createdDirPath = file.toString();

            } else {
                File file = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_PDF + File.separator + "TRANSACTION PDF");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  Internal Storage");
                createdDirPath = file.toString();

            }
        }
        else {
            if (isExternalSDAvailable) {
                File file = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + "TRANSACTION EXCEL");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  External Storage");

                createdDirPath = file.toString();

            } else {
                File file = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_EXCEL + File.separator + "TRANSACTION EXCEL");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("createDirectry", "createDirectry  in  Internal Storage");
                createdDirPath = file.toString();

            }
        }
        Log.e("createdDirPath",createdDirPath);
        // The chosen path is stored both in ConstantsModel and in the "createdDirPath" preference,
        // and the exporters read the preference back right after this call.
        ConstantsModel.setRootPath(createdDirPath);
        PreferenceClass.setStringPreference(mContext, "createdDirPath", createdDirPath);

        Log.e("PATH permission IS",""+PreferenceClass.getStringPreferences(mContext,"createdDirPath"));
    }

    //region VIEW PDF IN OTHER APP

    private void sharePdf2(Uri path) {
        // Opens the PDF in a viewer with a temporary read grant on the content URI; a missing
        // viewer or other failure shows a toast.
        try {
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(path, "application/pdf");
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdfOpenintent);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareIt(Uri path) {
        try {
            // Sends the PDF as an EXTRA_STREAM attachment through a "Share via" chooser; if the
            // chooser cannot be started, a toast is shown.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            Uri screenshotUri = path;
            sharingIntent.setDataAndType(screenshotUri, "application/pdf");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }
    //endregion
}
