/*
 * Shows the details of one expense fetched from a server and can export the visible layout as a
 * PDF. onCreate and every onResume call getExpeneseItems, and the two read the expense id from
 * different sources, so a fresh start sends two requests. Each JSON reply fills the header fields,
 * the totals and a recycler list, and the item list and totals are shared fields that each
 * successful reply rebuilds. Tapping the item title or arrow shows or hides the item section. The
 * PDF icon draws a layout view into a bitmap, writes it as an image page to a PDF on external
 * storage, and hands it to a viewer.
 */
package com.torvavel.accounts.android.activity.expenses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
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
import com.torvavel.accounts.android.adapter.expenses.ExpenseItemDetailedAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.database.SQLiteHelper;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for all the detail labels through onClick. The RecyclerClickListner callback it
 * also receives does nothing.
 */
public class ExpensesDetailesActivity extends BaseActivity implements View.OnClickListener, RecyclerClickListner {
    public static final String RESULT = "results/part1/chapter01/hello.pdf";
    ActionBar actionBar;
    Toolbar mToolbar;
    private Context mContext;
    RecyclerClickListner mRecyclerClickListner;
    SQLiteHelper helper;
    ArrayList<JSONObject> logDatas;
    ConnectionDetector cd;
    RecyclerView recyclerView;
    ExpenseItemDetailedAdapter rvAdapter;
    /**
     * Item objects for the list. They are cleared at the start of every reply, refilled only on
     * success, and passed by reference to a new adapter.
     */
    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    ArrayList<String> arrayListName = new ArrayList<>();
    /**
     * Running sums over the items. They are reset to zero before each successful reply is summed,
     * so repeated resumes do not accumulate.
     */
    Double totalQuantity = 0.0, totalAmount = 0.0;
    ArrayList<JSONObject> lstItemDetails = new ArrayList<>();
    ArrayList<JSONObject> lstUpdatedData = new ArrayList<>();
    /**
     * Holds the whole intent extras bundle, not an id. The id is read from it under the key
     * "expenses_id".
     */
    Bundle expenses_id = null;
    Dialog dialogExpense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_detailes);
        // Must be set before init, because the request init starts uses mContext for the progress
        // dialog and the AQuery callback.
        mContext = ExpensesDetailesActivity.this;
        // The reply callback writes into mToolbar, so setActionBar has to have run before any
        // reply is handled. The request is asynchronous, so running it first here still leaves
        // time for that.
        init();
        setActionBar();
    }

    private void setActionBar() {

        // The layout's toolbar becomes the support action bar, and its back image simply calls
        // onBackPressed.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ImageView toolbarnotifications = mToolbar.findViewById(R.id.imgBack);

        toolbarnotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The default title is hidden so the custom actionbar_title view shows, which the reply
        // callback later fills with the formatted expense date.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

    }


    private void init() {
        try {
            // If the activity was started without extras, getString below throws a
            // NullPointerException. The catch then swallows it, and every listener and the
            // recycler setup after it are skipped.
            expenses_id = getIntent().getExtras();

            // Starts the asynchronous fetch before the recycler is configured. The adapter is only
            // attached inside the callback, once data exists.
            getExpeneseItems(expenses_id.getString("expenses_id"));

            String root = Environment.getDataDirectory().toString();

            String path = root + File.separator + "MyGst";
            // The root of the SD card
            String root1 = Environment.getExternalStorageDirectory().toString();

            String path1 = root1 + File.separator + "MyGst";

            mRecyclerClickListner = ExpensesDetailesActivity.this;

            ((TextView) findViewById(R.id.tvExpenseCategory)).setOnClickListener(this);

            ((TextView) findViewById(R.id.tvExpenseDate)).setOnClickListener(this);

            ((TextView) findViewById(R.id.tv_ExpenseTotalAmount)).setOnClickListener(this);

            ((TextView) findViewById(R.id.tv_ExpenseDes)).setOnClickListener(this);

            ((TextView) findViewById(R.id.tv_item_title)).setOnClickListener(this);

            ((TextView) findViewById(R.id.tv_arrow)).setOnClickListener(this);

            ((TextView) findViewById(R.id.tvEditExpenses)).setOnClickListener(this);

            ((ImageView) findViewById(R.id.imgvw_pdf)).setOnClickListener(this);



            // The list gets a vertical linear layout here, but no adapter until the first
            // successful reply.
            recyclerView = findViewById(R.id.recyclerViewItems);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Category, date, amount and description are registered with this listener but have no
        // case, so tapping them does nothing.
        switch (view.getId()) {

            case R.id.imgvw_pdf:
                createPdf();
                break;
            case R.id.tvEditExpenses:

                // Opens the edit screen without passing any extras.
                Intent send = new Intent(mContext, EditExpensesItemActivity.class);
                startActivity(send);
                break;
            case R.id.tv_arrow:
            case R.id.tv_item_title:
                validateVisibility();
                break;

        }
    }

    private void validateVisibility() {
        // isShown is true only when the recycler and all its ancestors are visible. The toggle
        // hides ll_data with a down arrow when the list is showing, and otherwise shows it with an
        // up arrow.
        if (((RecyclerView) findViewById(R.id.recyclerViewItems)).isShown()) {
            ((LinearLayout) findViewById(R.id.ll_data)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_arrow)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        } else {
            ((TextView) findViewById(R.id.tv_arrow)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((LinearLayout) findViewById(R.id.ll_data)).setVisibility(View.VISIBLE);
        }
    }

    private void createPdf() {

        Log.e("crete pdf ", "pdf ");

        // A PDF is only attempted when external storage is mounted. Otherwise a toast is shown and
        // nothing is written.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        } else {
            Toast.makeText(mContext, "External storage is not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // Creates the Documents/MyApp folder one level deep with mkdir. The PDF itself is written
        // to the external storage root, not into this folder.
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MyApp");

        if (!direct.exists()) {
            direct.mkdir();
        }

        Date now = new Date();
        // hh is the 12-hour field, so 14:05:09 and 02:05:09 on the same day both give the suffix
        // 02-05-09, and the second export overwrites the first file.
        CharSequence fileName = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);


        try {
            // The view is captured as it is laid out now. If it has zero width or height,
            // createBitmap throws, and the Throwable catch turns that into the failure toast.
            View v = findViewById(R.id.llTask);
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".pdf";
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = loadBitmapFromView(v);

            File imageFile = new File(mPath);

            Document document = new Document();

            Log.e("crete path  ", imageFile + "");

            // The writer must be bound before open, and then the order open, add, close is needed.
            // Close is what flushes the PDF to the file.
            PdfWriter.getInstance(document, new FileOutputStream(imageFile));

            document.open();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // PNG is lossless, so the quality argument of 100 has no effect. The bytes are
            // re-decoded by iText in addImage.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] imageInbytes = stream.toByteArray();

            addImage(document, imageInbytes);

            document.close();

            System.out.println("imageFile path is: " + imageFile);

            // Any failure while building the viewer intent also lands in the catch below and shows
            // the failure toast.
            sharePdf(imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Could not create PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders the view at its current size into an ARGB_8888 bitmap at 4 bytes per pixel. A 1080
     * by 1920 view, for example, needs about 8.3 MB.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Builds a view intent with a content URI from FileProvider. getUriForFile throws
     * IllegalArgumentException unless the authority matches a provider declared in the manifest
     * that covers this file's path. The read-URI flag lets the receiving viewer open the file.
     */
    private void sharePdf(File url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(url, "pdfFileName"));
        intent.setDataAndType(FileProvider.getUriForFile(mContext, ".com.torvavel.accounts.android", url), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Writes one image file onto an A4 page and returns false on any exception. With iText's
     * default 36-point margins on the 595 by 842 page, the fit box is 523 by 770. A 1000 by 800
     * image is wider than the page, so it is scaled to 523 by 418.4.
     */
    private boolean convertToPdf(String imageFilePath, String pdfFilePath) {

        try {
            final File imageFile = new File(imageFilePath);

            if (!imageFile.exists()) {
                throw new Exception("File '" + imageFilePath + "' doesn't exist.");
            }

            final File pdfFile = new File(pdfFilePath);

            // FileOutputStream would create the file anyway, so creating it first only matters for
            // the exists check.
            if (!pdfFile.exists()) {
                pdfFile.createNewFile();
            }

            final Document document = new Document(PageSize.A4);
            final PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            document.open();

            final Image image = Image.getInstance(imageFilePath);

            if (PageSize.A4.getWidth() - image.getWidth() < 0) {
                image.scaleToFit(PageSize.A4.getWidth() - document.leftMargin() - document.rightMargin(), PageSize.A4.getHeight() - document.topMargin() - document.bottomMargin());
            } else if (PageSize.A4.getHeight() - image.getHeight() < 0) {
                image.scaleToFit(PageSize.A4.getWidth() - document.leftMargin() - document.rightMargin(), PageSize.A4.getHeight() - document.topMargin() - document.bottomMargin());
            }

            image.setAlignment(Image.ALIGN_CENTER);

            document.add(image);

            document.close();

            // Deletes a temp JPEG at a fixed path, whichever image was converted.
            final File externalTempImageFile  = new File(Environment.getExternalStorageDirectory() + "/Pictures/.pdf_temp/pdf_temp.jpg");

            if (externalTempImageFile.exists()) externalTempImageFile.delete();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Adds the bitmap bytes as one centred image and only prints exceptions. scaleToFit restarts
     * from the image's unscaled size, so it alone sets the final size. For example, 1080 by 2400
     * on A4 with default margins gives min(523/1080, 770/2400), which is about 0.3208, so the
     * image becomes about 346.5 by 770.
     */
    private static void addImage(Document document, byte[] byteArray) {

        try {

            Image image = Image.getInstance(byteArray);

            float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                    - document.rightMargin() - 0) / image.getWidth()) * 100; // 0 means you have no indentation. If you have any, change it.

            image.scalePercent(scaler);
            image.setAlignment(Image.ALIGN_CENTER);
            image.setAlignment(Image.ALIGN_CENTER);
            image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(),
                    document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());

            document.add(image);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The recycler click callback is a no-op, so item taps have no effect on this screen.
     */
    @Override
    public void onItemClick(View view, final int position, final String flag) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            Log.e("rersdff", "on Resume   ");
            // Unlike onCreate, the id here comes from the "expenses_id" preference, which must
            // already hold the id of the expense to show.
            getExpeneseItems(PreferenceClass.getStringPreferences(mContext, "expenses_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExpeneseItems(final String expensesId) {
        // The progress dialog is dismissed inside the reply callback, whatever the status code.
        final ProgressHUD progressHUD = ProgressHUD. show( mContext, "Please wait...", true, false, new DialogInterface. OnCancelListener() {
            public void onCancel( DialogInterface arg0) {

            }
        });

        final AQuery aq = new AQuery(this);
        // The request body is {"expenses_id": id}. org.json putOpt does nothing when the value is
        // null, so a null id sends an empty object.
        final JSONObject jsonObject = new JSONObject();
        final String url = "http://203.0.113.10/~appuser/MyGST/public/api/getExpensesByExpensesId";
        System.out.println("URL is: " + url);

        try {


            jsonObject.putOpt("expenses_id", expensesId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        AjaxCallback<JSONObject> cb;
        cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {

                if ((progressHUD.isShowing()) && (progressHUD != null))
                    progressHUD.dismiss();

                // The list is emptied before the status is checked. Only the success path below
                // refills it and notifies the adapter.
                arrayListItem.clear();

                Log.e("Status ", "" + status.getCode());
                Log.e("Json Object ", "" + jsonObject);

                try {

                    if (status.getCode() == 200) {
                        Log.e("saveExpenses Object ", "" + response);
                        // Objects.equals tolerates a null value. A reply with no "status" key
                        // makes getString throw JSONException, which the outer catch prints.
                        if (Objects.equals(response.getString("status"), "success")) {

                            // Only the first element of "details" is read. The whole details array
                            // is saved as a string under "expenses_data".
                            JSONArray arrayItems = response.getJSONArray("details").getJSONObject(0).getJSONArray("expenses_items");

                            PreferenceClass.setStringPreference(mContext, "expenses_data", "" + response.getJSONArray("details"));

                            // Example: items with quantities "2" and "1.5" and amounts "100" and
                            // "50.25" give totals shown as 3.50 and 150.25.
                            totalQuantity = 0.0;
                            totalAmount = 0.0;

                            Log.e("arrayItems expensesItem ", arrayItems.toString()+"");

                            for (int i = 0; i < arrayItems.length(); i++) {
                                arrayListItem.add(arrayItems.getJSONObject(i));
                                // Quantities and amounts arrive as strings. A non-numeric value
                                // throws NumberFormatException, which aborts the rest of the UI
                                // update through the outer catch.
                                totalQuantity = totalQuantity + Double.parseDouble(arrayItems.getJSONObject(i).getString("quantity"));
                                totalAmount = totalAmount + Double.parseDouble(arrayItems.getJSONObject(i).getString("amount"));
                            }

                            // An empty item array hides the card and shows the "No Expenses are
                            // Found" text in its place.
                            if (arrayListItem.size() == 0) {


                                ((CardView) findViewById(R.id.cardView)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_noGoodFound)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tv_noGoodFound)).setText("No Expenses are Found");

                            } else {

                                ((TextView) findViewById(R.id.tv_noGoodFound)).setVisibility(View.GONE);
                                ((CardView) findViewById(R.id.cardView)).setVisibility(View.VISIBLE);
                            }

                            ((TextView) findViewById(R.id.tvQuantity_total_set)).setText(String.format(Locale.ENGLISH, "%.2f", totalQuantity));

                            ((TextView) findViewById(R.id.tvAmountTotalSet)).setText(String.format(Locale.ENGLISH, "%.2f", totalAmount));

                            ((TextView) findViewById(R.id.tv_ExpenseDes)).setText(mContext.getString(R.string.Description) + ": " + response.getJSONArray("details").getJSONObject(0).getJSONObject("expenses").getString("description"));

                            ((TextView) findViewById(R.id.txtGSTPer)).setText(response.getJSONArray("details").getJSONObject(0).getJSONObject("expenses").getString("GST_percentage") + "%");

                            ((TextView) findViewById(R.id.txtTax)).setText(String.format(Locale.ENGLISH, "%.2f", response.getJSONArray("details").getJSONObject(0).getJSONObject("expenses").getDouble("tax_amount")));

                            ((TextView) findViewById(R.id.tvAmount)).setText(String.format(Locale.ENGLISH, "%.2f", response.getJSONArray("details").getJSONObject(0).getJSONObject("expenses").getDouble("total_amount")));

                            ((TextView) findViewById(R.id.txtTotalAmount)).setText(String.format(Locale.ENGLISH, "%.2f", response.getJSONArray("details").getJSONObject(0).getJSONObject("expenses").getDouble("total_amount")));

                            // The date string is re-formatted from year-month-day time to
                            // day-month-year for the toolbar title. On a ParseException the title
                            // is left as it was and the rest of the update continues.
                            String dateTime = response.getJSONArray("details").getJSONObject(0).getJSONObject("expenses").getString("expenses_date");
                            SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                            // This input format uses the default locale and is lenient, so hours
                            // 13 to 23 are still accepted despite the 12-hour hh.
                            SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

                            try {
                                Date MyDate = dateFormatInput.parse(dateTime);
                                dateTime = dateFormatOutput.format(MyDate);
                                ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(dateTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The category name comes from a cached "CategoryDetails" JSON array,
                            // matched on the id string. With no match the label keeps its old
                            // text, and an unparsable cache throws before the adapter is attached.
                            String category_id = response.getJSONArray("details").getJSONObject(0).getJSONObject("expenses").getString("category_id");
                            Log.e("category_id sdf", category_id);

                            JSONArray mainMenuArray = new JSONArray(PreferenceClass.getStringPreferences(mContext, "CategoryDetails"));

                            for (int i = 0; i < mainMenuArray.length(); i++) {
                                if (mainMenuArray.getJSONObject(i).getString("id").equals(category_id)) {
                                    String category_name = mainMenuArray.getJSONObject(i).getString("category_name");
                                    ((TextView) findViewById(R.id.tvExpenseCategory)).setText(mContext.getString(R.string.Category) + ": " + category_name);
                                }
                            }

                            // A fresh adapter is created on every successful reply, wrapping the
                            // same list instance.
                            rvAdapter = new ExpenseItemDetailedAdapter(mContext, arrayListItem);
                            recyclerView.setAdapter(rvAdapter);
                            rvAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } else if (status.getCode() == 401) {
                        // A 401 clears all stored preferences and opens the login screen. This
                        // activity is not finished, so it stays on the back stack.
                        Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {

                        // Every other status, including AQuery's negative codes for network
                        // failures, shows the generic server error text.
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // POSTs the JSON object as the request body. The Authorization value is the literal
        // "Bearer" joined directly to the token stored under "user_auth_token".
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
        String Token=  PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aq.post(url, jsonObject, JSONObject.class, cb.header("Authorization", "Bearer"+Token));


    }

}
