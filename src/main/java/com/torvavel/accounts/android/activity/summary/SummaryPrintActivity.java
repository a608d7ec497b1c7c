/*
 * Shows the GST summary of one month in ten lists stacked under one header and exports them as PDF
 * or Excel. The month and year chosen in the spinners are kept in the month and year fields;
 * loadSummary empties every list and starts a chain of three POST requests, sale, purchase and
 * expenses, each callback filling its sections and then starting the next. Each reply is checked
 * against month and year when it arrives and dropped if another month has been chosen since.
 * getTableRows turns whatever the lists hold at that moment into text rows, from which both the
 * PDF table and the Excel sheet are built. init must build the ten lists before the first
 * loadSummary, since the callbacks index into them.
 */
package com.torvavel.accounts.android.activity.summary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.summary.SpinnerAdapterMonth;
import com.torvavel.accounts.android.adapter.summary.SummarySalePDFAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.constant.NewConstants;
import com.torvavel.accounts.android.model.ConstantsModel;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.DevicePermission;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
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
 * GST summary of one month, rate by rate: sales and purchases (local / other state, registered /
 * unregistered dealer) and expenses (registered / unregistered), the ten sections of
 * SummarySalePDFAdapter, with PDF, Excel, print and share as the other summary screens.
 */
public class SummaryPrintActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * One call per group; the keys of its "details" are the sections, in the adapter's type order
     */
    private static final String[] METHODS = {Constant.GET_SUMMARY_SALE_CA, Constant.GET_SUMMARY_PURCHASE_CA, Constant.GET_SUMMARY_EXPESES_CA};
    /**
     * Positions fix the list index: section s of call c goes to list c*4+s, so
     * "other_state_registered" of the purchase call (c=1, s=2) lands in list 6, and the expenses
     * call (c=2) fills only lists 8 and 9.
     */
    private static final String[] INVOICE_SECTIONS = {"local_registered", "local_unregistered", "other_state_registered", "other_state_unregistered"};
    private static final String[] EXPENSES_SECTIONS = {"registered", "unregistered"};
    /**
     * Its length of ten sets how many lists and adapters init creates, and its order must match
     * those indexes: 0-3 sales, 4-7 purchases, 8-9 expenses.
     */
    private static final int[] SECTION_TITLES = {R.string.LOCAL_SALES_R_D, R.string.LOCAL_SALES_U_R_D, R.string.O_G_S_SALES_R_D, R.string.O_G_S_SALES_U_R_D,
            R.string.LOCAL_PURCHASE_R_D, R.string.LOCAL_PURCHASE_U_R_D, R.string.O_G_S_PURCHASE_R_D, R.string.O_G_S_PURCHASE_U_R_D,
            R.string.EXPENSES_R_D, R.string.EXPENSES_U_R_D};

    private Context mContext;
    Toolbar mToolbar;
    ConnectionDetector cd;
    /**
     * One row list per section, paired with the adapter at the same index in lstAdapters; the
     * lists are cleared and refilled in place, never replaced, since each adapter was built with
     * that very list object.
     */
    ArrayList<ArrayList<JSONObject>> lstSections = new ArrayList<>();
    ArrayList<SummarySalePDFAdapter> lstAdapters = new ArrayList<>();
    /**
     * The five years offered, newest first; year spinner position p means lstYears.get(p).
     */
    ArrayList<String> lstYears = new ArrayList<>();
    /**
     * The month ("1" to "12") and year whose summary is loaded or loading; the callbacks compare
     * against them to drop stale replies.
     */
    private String month, year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DevicePermission(SummaryPrintActivity.this, "STORAGE");
        setContentView(R.layout.activity_summary_print);
        mContext = SummaryPrintActivity.this;
        cd = new ConnectionDetector(mContext);
        setActionBar();
        init();
    }

    private void setActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(R.string.summary_print_title);
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    /**
     * month and year pickers, and one list per section stacked under the column titles
     */
    private void init() {
        Calendar calendar = Calendar.getInstance();
        // The current year and the four before it, counting down, so position 0 is the current
        // year, which is the year set below.
        for (int y = calendar.get(Calendar.YEAR); y > calendar.get(Calendar.YEAR) - 5; y--) {
            lstYears.add(String.valueOf(y));
        }
        Spinner spMonth = findViewById(R.id.sp_month);
        spMonth.setAdapter(new SpinnerAdapterMonth(mContext, new ArrayList<>(Arrays.asList(Constant.AppConstant.month_list))));
        // Calendar.MONTH counts from 0, as do the spinner positions, so this selects the current
        // month.
        spMonth.setSelection(calendar.get(Calendar.MONTH));
        spMonth.setOnItemSelectedListener(this);
        Spinner spYear = findViewById(R.id.sp_year);
        spYear.setAdapter(new SpinnerAdapterMonth(mContext, lstYears));
        spYear.setOnItemSelectedListener(this);

        LinearLayout llSections = findViewById(R.id.ll_sections);
        // One RecyclerView per section, added in type order so the sections appear top to bottom
        // in SECTION_TITLES order.
        for (int type = 0; type < SECTION_TITLES.length; type++) {
            ArrayList<JSONObject> lstRows = new ArrayList<>();
            SummarySalePDFAdapter adapter = new SummarySalePDFAdapter(mContext, lstRows, type);
            RecyclerView recyclerView = new RecyclerView(mContext);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            llSections.addView(recyclerView);
            lstSections.add(lstRows);
            lstAdapters.add(adapter);
        }
        // the current month is shown first; a pick of the spinners loads another one
        month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        // month is the 1-based text of the month the spinner shows, and year the spinner's default
        // first entry.
        year = lstYears.get(0);
        loadSummary();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so the pair is read from the two spinners rather than
        // from position: month is the month position plus 1 and year is lstYears at the year
        // position.
        String selectedMonth = String.valueOf(((Spinner) findViewById(R.id.sp_month)).getSelectedItemPosition() + 1);
        String selectedYear = lstYears.get(((Spinner) findViewById(R.id.sp_year)).getSelectedItemPosition());
        // A selection that matches what is already loaded, such as the initial positions set in
        // init, does not reload.
        if (selectedMonth.equals(month) && selectedYear.equals(year)) {
            return;
        }
        month = selectedMonth;
        year = selectedYear;
        loadSummary();
    }

    /**
     * The heading uses month_list at month minus 1, so month "3" reads month_list[2].
     */
    private void loadSummary() {
        ((TextView) findViewById(R.id.tv_month_year)).setText(Constant.AppConstant.month_list[Integer.parseInt(month) - 1] + "-" + year);
        for (int i = 0; i < lstSections.size(); i++) {
            // Each list is emptied and its adapter told at once, so the previous month's rows
            // disappear before the new replies come in.
            lstSections.get(i).clear();
            lstAdapters.get(i).notifyDataSetChanged();
        }
        if (cd.isConnectingToInternet()) {
            // Only the first call is made here; each callback starts the next.
            getSummary(0);
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary_print, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_excel:
                saveExcelFile();
                break;

            case R.id.menu_print:
                createPDF(false);
                break;

            case R.id.menu_share:
                createPDF(true);
                break;
        }
        // Handled items still return the result of the superclass call.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sale, purchase then expenses summary of the chosen month, one after the other
     */
    private void getSummary(final int call) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Captured at request time; if the spinners change before the reply, month or year no
        // longer match and the reply is ignored.
        final String monthAsked = month, yearAsked = year;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("year", year);
            jsonObject.putOpt("month", month);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                Log.e("Summary " + METHODS[call], status.getCode() + " " + json);
                // A stale reply returns before the chaining below, so the old chain stops while
                // the newer load's own chain continues.
                if (!monthAsked.equals(month) || !yearAsked.equals(year)) {
                    return;
                }
                try {
                    if (status.getCode() == 200) {
                        if (Objects.equals(json.getString("status"), "success")) {
                            // Calls 0 and 1 (sale and purchase) carry the four invoice sections,
                            // call 2 the two expense sections.
                            String[] sections = call < 2 ? INVOICE_SECTIONS : EXPENSES_SECTIONS;
                            JSONObject details = json.optJSONObject("details");
                            for (int s = 0; s < sections.length; s++) {
                                // A missing "details" or section adds no rows, but its adapter is
                                // still notified.
                                JSONArray rows = details == null ? null : details.optJSONArray(sections[s]);
                                for (int i = 0; rows != null && i < rows.length(); i++) {
                                    lstSections.get(call * 4 + s).add(rows.getJSONObject(i));
                                }
                                lstAdapters.get(call * 4 + s).notifyDataSetChanged();
                            }
                        } else {
                            // A non-success status only shows the message; the chain still moves
                            // on to the next call, as it does after an exception.
                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        Intent i = new Intent(SummaryPrintActivity.this, LoginActivity.class);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        // After a 401 the chain stops and no further calls are made.
                        return;
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Call 2 is the last; after it tv_noRecord is shown when getTableRows holds only
                // its title row, that is when all ten lists are empty.
                if (call < METHODS.length - 1) {
                    getSummary(call + 1);
                } else {
                    findViewById(R.id.tv_noRecord).setVisibility(getTableRows().size() > 1 ? View.GONE : View.VISIBLE);
                }
            }
        }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        new AQuery(this).post("http://203.0.113.10/~appuser/MyGST/public/api/" + METHODS[call], jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + token));
    }

    /**
     * The shown sections as text rows for the PDF and the Excel sheet, column titles first
     */
    private ArrayList<String[]> getTableRows() {
        // Row 0 holds the seven column titles and every data row also has seven values, so the PDF
        // table and the sheet stay aligned.
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{getString(R.string.summary_print_type), getString(R.string.GST_Percentage), getString(R.string.Taxable_Value),
                getString(R.string.summary_print_cgst), getString(R.string.summary_print_sgst), getString(R.string.summary_print_igst), getString(R.string.Total_Amount)});
        for (int type = 0; type < lstSections.size(); type++) {
            for (JSONObject item : lstSections.get(type)) {
                // Types 0-7 are invoice summaries with separate CGST, SGST and IGST values; types
                // 8 and 9 are expenses, whose single tax_amount goes in the CGST column, SGST and
                // IGST are left as empty strings, and "%" is appended to the rate. An item missing
                // a key throws while its array is built, before rows.add, so it is left out whole.
                try {
                    if (type < 8) {
                        rows.add(new String[]{getString(SECTION_TITLES[type]), item.getString("gst_ratio"), twoDecimal(item.getDouble("total_taxable_value")),
                                twoDecimal(item.getDouble("CGST_value")), twoDecimal(item.getDouble("SCGST_value")), twoDecimal(item.getDouble("IGST_value")),
                                twoDecimal(item.getDouble("total_invoice"))});
                    } else {
                        rows.add(new String[]{getString(SECTION_TITLES[type]), item.getString("gst_ratio") + "%", twoDecimal(item.getDouble("taxable_amount")),
                                twoDecimal(item.getDouble("tax_amount")), "", "", twoDecimal(item.getDouble("total_amount"))});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return rows;
    }

    private static String twoDecimal(double value) {
        // Locale.ENGLISH keeps "." as the decimal mark under any device locale, which
        // saveExcelFile relies on when it parses these back with Double.parseDouble; 1234.5 gives
        // "1234.50".
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    /**
     * file name of the chosen month, e.g. "GST Summary March-2024"
     */
    private String getFileName() {
        // The name depends only on month and year, so exporting the same month again writes over
        // the earlier file of that name.
        return "GST Summary " + Constant.AppConstant.month_list[Integer.parseInt(month) - 1] + "-" + year;
    }

    /**
     * share: send the PDF with a chooser, else open it for viewing/printing
     */
    private void createPDF(boolean share) {
        // The folder is chosen and created on each export.
        String createdDirPath = createDirectry(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_PDF, NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_PDF);
        try {
            LinearLayout llHeader = findViewById(R.id.ll_header);
            // The on-screen header layout is drawn to a bitmap at its current size and encoded as
            // PNG bytes for the PDF.
            Bitmap header = SummaryExpensesViewActivity.loadBitmapFromView(llHeader, llHeader.getWidth(), llHeader.getHeight());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            header.compress(Bitmap.CompressFormat.PNG, 100, stream);

            File file = new File(createdDirPath, getFileName() + ".pdf");
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            // A one-column table at full width holds the header image so that it spans the page
            // above the summary table.
            PdfPTable tableHeader = new PdfPTable(1);
            tableHeader.setWidthPercentage(100.0f);
            tableHeader.addCell(Image.getInstance(stream.toByteArray()));
            document.add(tableHeader);

            PdfPTable table = new PdfPTable(7);
            // Relative widths out of 9.6 parts in all, so the section-title column gets 2.2 parts,
            // about 23% of the width.
            table.setWidths(new float[]{2.2f, 1f, 1.4f, 1.2f, 1.2f, 1.2f, 1.4f});
            table.setWidthPercentage(100);
            // Cells are added row after row and the table wraps after seven cells, which lines up
            // because every row from getTableRows has exactly seven values.
            for (String[] row : getTableRows()) {
                for (String value : row) {
                    table.addCell(SummaryExpensesViewActivity.getNormalCell(value, 10));
                }
            }
            document.add(table);
            // The document is closed before the file is handed to another app, so it is complete
            // when read.
            document.close();

            // Handed out through FileProvider as a content URI, with the same authority string as
            // saveExcelFile; any failure from writing the file up to this point shows
            // Can_not_open_file.
            Uri uri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", file);
            if (share) {
                shareIt(uri);
            } else {
                viewFile(uri, "application/pdf");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveExcelFile() {
        String createdDirPath = createDirectry(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_SUMMARY_EXCEL, NewConstants.StoragePaths.INTERNAL_ROOT_PATH_SUMMARY_EXCEL);
        File file = new File(createdDirPath, getFileName() + ".xls");

        Workbook wb = new HSSFWorkbook();
        // Title-row style with a solid sky-blue fill, applied to row 0 only.
        CellStyle style = wb.createCellStyle();
        style.setFillForegroundColor(IndexedColors.SKY_BLUE.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        Sheet sheet = wb.createSheet("GST Summary");

        ArrayList<String[]> rows = getTableRows();
        for (int i = 0; i < rows.size(); i++) {
            Row row = sheet.createRow(i);
            for (int j = 0; j < rows.get(i).length; j++) {
                Cell cell = row.createCell(j);
                if (i == 0) {
                    cell.setCellValue(rows.get(i)[j]);
                    cell.setCellStyle(style);
                } else if (j >= 2 && !rows.get(i)[j].isEmpty()) {
                    // Data cells from column 2 on hold amounts and are stored as numeric cells;
                    // the type and GST columns and the empty SGST and IGST cells of expense rows
                    // stay text.
                    cell.setCellValue(Double.parseDouble(rows.get(i)[j]));
                } else {
                    cell.setCellValue(rows.get(i)[j]);
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            // Width is counted in 1/256 of a character, so 7500 gives each of the seven columns
            // about 29 characters.
            sheet.setColumnWidth(i, 7500);
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // A failure here is only logged; unlike the PDF path, no message is shown.
            wb.write(os);
            Uri uri = FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", file);
            viewFile(uri, "application/vnd.ms-excel");
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            // The stream is closed whether or not the write succeeded, and an error while closing
            // is ignored.
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The print screen writes straight into DAILYACCOUNTS/SUMMARRY PDF (or SUMMARRY EXCEL); the
     * folder is returned and, as the other summary screens do, kept as "createdDirPath"
     */
    public String createDirectry(String externalPath, String internalPath) {
        // The external path is used only when external storage is mounted, otherwise the internal
        // path.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File root = new File(isSDPresent ? externalPath : internalPath);
        if (!root.exists()) {
            // Creates any missing folders along the path.
            root.mkdirs();
        }
        Log.e("createdDirPath", root.toString());
        // The chosen folder is also handed to ConstantsModel.setRootPath.
        ConstantsModel.setRootPath(root.toString());
        PreferenceClass.setStringPreference(mContext, "createdDirPath", root.toString());
        return root.toString();
    }

    private void viewFile(Uri file, String type) {
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(file, type);
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it, and the
            // read grant lets it open the content URI.
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(target);
        } catch (Exception e) {
            // Reached, for example, when no installed app handles the type.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareIt(Uri file) {
        try {
            // The file travels as EXTRA_STREAM with a read grant, and the chooser lets the user
            // pick the receiving app.
            Intent target = new Intent(Intent.ACTION_SEND);
            target.setDataAndType(file, "application/pdf");
            target.putExtra(Intent.EXTRA_STREAM, file);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(target, "Share via"));
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.Can_not_open_file), Toast.LENGTH_SHORT).show();
        }
    }
}
