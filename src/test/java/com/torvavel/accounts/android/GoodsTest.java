/*
 * Exercises the goods screens end to end against the server session. The tests cover listing with
 * sort order, low-stock colouring and search; adding with tax figures checked on the server; the
 * HSN/SAC links; editing; deleting after confirmation; product-code generation; form checks; and
 * the offline path, where an add is kept in SQLite with a preference flag until BackgroundService
 * uploads it. Helpers open the goods list from the dashboard, lay out its RecyclerView to read
 * rows, fill the add form the same way each time, and switch the emulated network. Tests that need
 * server data seed it through Session.call before any screen is built.
 */
package com.torvavel.accounts.android;

import static com.torvavel.accounts.android.Screens.openStarted;
import static com.torvavel.accounts.android.Screens.text;
import static com.torvavel.accounts.android.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvavel.accounts.android.activity.goods.AddGoodsActivity;
import com.torvavel.accounts.android.activity.goods.EditItemActivity;
import com.torvavel.accounts.android.activity.goods.WebViewCodeActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.custom.views.InstantAutoCompleteTextView;
import com.torvavel.accounts.android.database.SQLiteHelper;
import com.torvavel.accounts.android.services.BackgroundService;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Goods: list, add, HSN/SAC look-up, edit, delete and the offline queue. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Application context the helpers use for system services, resources, preferences and the
     * local database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Dashboard → Manage Goods, with the first load of the list done. */
    private ActivityController<DashBoardActivity> openGoods() throws Exception {
        // The list loads after the tap, so the helper waits for either the empty-state text or at
        // least one laid-out row; a null tv_noGoodFound means the goods view is not inflated yet.
        ActivityController<DashBoardActivity> dash = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dash.get().findViewById(R.id.ll_manage_goods).performClick();
        StandIn.waitFor(() -> {
            View none = dash.get().findViewById(R.id.tv_noGoodFound);
            return none != null && (none.isShown() || rows(dash.get()).size() > 0);
        });
        return dash;
    }

    /** The list's rows as laid out on the screen. */
    private static List<View> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerViewItem);
        // RecyclerView only creates child views once it has a size, so measuring and laying it out
        // in a 1080 by 5000 px box makes every row of these short lists reachable through
        // getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> names(Activity a) {
        List<String> out = new ArrayList<>();
        for (View row : rows(a)) out.add(text(row, R.id.tv_item_name));
        return out;
    }

    /**
     * Pausing and resuming the dashboard is how these tests get the list to load again. The wait
     * requires the exact expected row count, so a stale list fails here rather than at a later
     * name check.
     */
    private static void reload(ActivityController<DashBoardActivity> dash, int expected) throws Exception {
        dash.pause().resume();
        StandIn.waitFor(() -> rows(dash.get()).size() == expected);
    }

    /**
     * Server goods record with fixed tax settings: HSN 1006, 18 % on sale and purchase, sale price
     * 118 tax-inclusive and purchase price 90 tax-exclusive. Only the name, code and stock vary;
     * the minimum stock is always 5, which decides the low-stock colouring.
     */
    private static JSONObject product(String name, String code, String stock) throws Exception {
        return new JSONObject().put("name", name).put("product_code", code).put("udm", "KGS").put("hsn_status", "Y")
                .put("hsn_code", "1006").put("sac_status", "N").put("sac_code", "").put("sale_price", "118")
                .put("sale_tax_inclusive_status", "Y").put("purchase_price", "90").put("pur_tax_inclusive_status", "N")
                .put("sale_tax_inclusive", "18%").put("pur_tax_inclusive", "18%").put("balance_instock", stock)
                .put("mini_stock", "5");
    }

    /**
     * Scans every goods record the server returns and gives back the first one whose name matches
     * exactly, case included, or null when none does; the delete and offline tests rely on that
     * null.
     */
    private static JSONObject serverGoods(Session s, String name) throws Exception {
        JSONArray all = s.call("getProductByUserId", null).getJSONArray("details");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("name").equals(name)) return all.getJSONObject(i);
        return null;
    }

    /** Fills the add form as a user does: 18 % GST, HSN 1006, sale price tax-inclusive. */
    private static void fill(Activity a, String name, String sale, String purchase) {
        type(a, R.id.edt_name, name);
        ((InstantAutoCompleteTextView) a.findViewById(R.id.spUOM)).setText("KGS");
        ((Spinner) a.findViewById(R.id.sp_gstPercentage)).setSelection(6);
        // Before this click, the form has been given the GST spinner at position 6, which must be
        // the 18 % rate because the add test reads 18% back from the server. Clicking HSN yes
        // makes the code typed next an HSN code.
        a.findViewById(R.id.radio_button_hsn_yes).performClick();
        type(a, R.id.edt_hsn_code, "1006");
        type(a, R.id.edt_sale_price, sale);
        // Sale yes marks the typed sale price as tax-inclusive, so 118 is stored as a taxable
        // value of 118 / 1.18 = 100.
        a.findViewById(R.id.radio_button_sale_yes).performClick();
        type(a, R.id.edt_purchase_price, purchase);
        type(a, R.id.edt_blnc_stock, "50");
        type(a, R.id.edt_minimum_stock, "5");
    }

    private AddGoodsActivity startAdd(Activity from) {
        from.findViewById(R.id.floating_add).performClick();
        return openStarted(from, AddGoodsActivity.class);
    }

    private void setOnline(boolean online) {
        // The shadow ConnectivityManager is given either a connected Wi-Fi entry or null, so that
        // the app sees no active network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void listIsSortedMarksLowStockAndSearchesByName() throws Exception {
        Session s = Session.start();
        // Stocks of 2, 40 and 5 against the fixed minimum of 5 give two low rows and one normal
        // row.
        s.call("goodsDetails", product("sugar", "SUG01", "2"));
        s.call("goodsDetails", product("Rice", "RIC01", "40"));
        s.call("goodsDetails", product("Atta", "ATT01", "5"));
        ActivityController<DashBoardActivity> dash = openGoods();
        Activity a = dash.get();
        // Names sort ignoring case, so lower-case sugar still comes after Rice.
        assertEquals(Arrays.asList("Atta", "Rice", "sugar"), names(a));
        List<View> rows = rows(a);
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) colours[i] = ((TextView) rows.get(i).findViewById(R.id.tv_stock)).getCurrentTextColor();
        assertEquals(Color.RED, colours[0]); // stock 5 = minimum 5
        assertFalse(colours[1] == Color.RED);
        // sugar's stock of 2 is below the minimum, so it is red as well, while Rice at 40 is not.
        assertEquals(Color.RED, colours[2]);
        // Rice's 118 includes 18 % tax, so the row shows the taxable 100.00 (118 / 1.18) to two
        // decimals, followed by the unit and code.
        assertEquals("40 KGS 100.00 RIC01", text(rows.get(1), R.id.tv_stock) + " " + text(rows.get(1), R.id.tv_uom) + " "
                + text(rows.get(1), R.id.tv_sale_price) + " " + text(rows.get(1), R.id.tv_item_code));
        // getCode goes by the codes the list has loaded; with RIC01 present, the next RIC code is
        // RIC02.
        assertEquals("RIC02", BaseActivity.getCode("RIC"));

        a.findViewById(R.id.floating_search).performClick();
        // Search matches any part of the name ignoring case: IC hits Rice but neither Atta nor
        // sugar.
        type(a, R.id.edt_search, "IC");
        assertEquals(Arrays.asList("Rice"), names(a));
    }

    @Test
    public void addedGoodsReachTheServerAndTheListWithTheScreensTaxValues() throws Exception {
        Session s = Session.start();
        ActivityController<DashBoardActivity> dash = openGoods();
        // No goods have been seeded, so the list opens on its empty-state text.
        assertTrue(dash.get().findViewById(R.id.tv_noGoodFound).isShown());
        AddGoodsActivity add = startAdd(dash.get());
        InstantAutoCompleteTextView uom = add.findViewById(R.id.spUOM);
        uom.requestFocus(); // the whole UOM list opens at once
        assertTrue(uom.isPopupShowing());
        assertEquals(app.getResources().getStringArray(R.array.UOMValues).length, uom.getAdapter().getCount());
        fill(add, "Rice", "118", "90");
        // With no RIC code yet, the code is the first three letters of the name upper-cased plus
        // 01.
        assertEquals("RIC01", ((EditText) add.findViewById(R.id.edt_product_code)).getText().toString());
        add.findViewById(R.id.btn_submit).performClick();
        // The server is read only after the screen has finished, which the submit does once its
        // request is done.
        StandIn.waitFor(add::isFinishing);

        JSONObject rice = serverGoods(s, "Rice");
        // Sale: 118 inclusive of 18 % gives taxable 100.0, IGST 18.0, each CGST/SGST half 9.0 and
        // total 118.0. Purchase: 90 exclusive stays 90.0 taxable, with IGST 90 x 0.18 = 16.2, half
        // 8.1 and total 106.2.
        assertEquals("RIC01 KGS Y 1006 18% Y N 100.0 18.0 9.0 118.0 90.0 16.2 8.1 106.2",
                rice.getString("product_code") + " " + rice.getString("udm") + " " + rice.getString("hsn_status") + " "
                        + rice.getString("hsn_code") + " " + rice.getString("sale_tax_inclusive") + " "
                        + rice.getString("sale_tax_inclusive_status") + " " + rice.getString("pur_tax_inclusive_status") + " "
                        + rice.getDouble("taxvalue") + " " + rice.getDouble("IGST") + " " + rice.getDouble("CGST_SGST") + " "
                        + rice.getDouble("totalvalue") + " " + rice.getDouble("taxvalue_purchase") + " "
                        + rice.getDouble("IGST_purchase") + " " + rice.getDouble("CGST_purchase") + " "
                        + rice.getDouble("totalvalue_purchase"));
        assertEquals(50.0, rice.getDouble("balance_instock"), 0);
        reload(dash, 1);
        // The reloaded row shows the taxable 100.00, not the 118 that was typed.
        assertEquals("100.00", text(rows(dash.get()).get(0), R.id.tv_sale_price));
    }

    @Test
    public void hsnAndSacLinksOpenTheRateFinderPage() throws Exception {
        AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
        // The edit screen takes its goods as the JSON string in product_details_object, here with
        // an id of 1.
        Activity edit = Robolectric.buildActivity(EditItemActivity.class, new Intent().putExtra("product_details_object",
                product("Rice", "RIC01", "40").put("id", 1).toString())).setup().get();
        for (Activity a : new Activity[]{add, edit}) {
            for (int link : new int[]{R.id.tv_findHSN, R.id.tv_findSAC}) {
                a.findViewById(link).performClick();
                // Each link click must start WebViewCodeActivity. getNextStartedActivity consumes
                // the intent, so each click is checked on its own.
                assertEquals(WebViewCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Choosing HSN yes keeps the find-HSN link visible.
        add.findViewById(R.id.radio_button_hsn_yes).performClick();
        assertTrue(add.findViewById(R.id.tv_findHSN).isShown());
        WebViewCodeActivity web = Robolectric.buildActivity(WebViewCodeActivity.class).setup().get();
        // Even when built with no extras, the web screen loads the URL in Constant.HSN_SAC_CODE.
        assertEquals(Constant.HSN_SAC_CODE, shadowOf((WebView) web.findViewById(R.id.webViewCode)).getLastLoadedUrl());
    }

    @Test
    public void editOpensFilledForHsnGoodsAndUpdates() throws Exception {
        Session s = Session.start();
        s.call("goodsDetails", product("Rice", "RIC01", "40"));
        ActivityController<DashBoardActivity> dash = openGoods();
        // Tapping the only row starts the edit screen; its intent is taken from the shadow and
        // replayed to build EditItemActivity.
        rows(dash.get()).get(0).performClick();
        Intent next = shadowOf(dash.get()).getNextStartedActivity();
        EditItemActivity edit = Robolectric.buildActivity(EditItemActivity.class, next).setup().get();
        // The name is locked on edit, while the other fields come back from the stored record,
        // with the price shown to two decimals.
        assertFalse(edit.findViewById(R.id.edt_name).isEnabled());
        assertEquals("1006", ((EditText) edit.findViewById(R.id.edt_hsn_code)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_button_hsn_yes)).isChecked());
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_button_sale_yes)).isChecked());
        assertEquals("18%", ((Spinner) edit.findViewById(R.id.sp_gstPercentage)).getSelectedItem());
        assertEquals("KGS", ((EditText) edit.findViewById(R.id.spUOM)).getText().toString());
        assertEquals("118.00", ((EditText) edit.findViewById(R.id.edt_sale_price)).getText().toString());

        // 236.00 inclusive of 18 % must reach the server as a taxable 236 / 1.18 = 200.0, the new
        // stock of 45 must be stored, and the HSN code must survive the update.
        type(edit, R.id.edt_sale_price, "236.00");
        type(edit, R.id.edt_blnc_stock, "45");
        edit.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(edit::isFinishing);
        JSONObject rice = serverGoods(s, "Rice");
        assertEquals(200.0, rice.getDouble("taxvalue"), 0);
        assertEquals(45.0, rice.getDouble("balance_instock"), 0);
        assertEquals("1006", rice.getString("hsn_code"));
    }

    @Test
    public void deleteAfterConfirmRemovesTheGoodsFromTheList() throws Exception {
        Session s = Session.start();
        s.call("goodsDetails", product("Rice", "RIC01", "40"));
        s.call("goodsDetails", product("Atta", "ATT01", "40"));
        ActivityController<DashBoardActivity> dash = openGoods();
        // Rows sort by name, so row 1 is Rice and row 0 is Atta.
        rows(dash.get()).get(1).performClick();
        EditItemActivity edit = Robolectric.buildActivity(EditItemActivity.class,
                shadowOf(dash.get()).getNextStartedActivity()).setup().get();
        // The delete item is passed straight to onOptionsItemSelected. It must first open a dialog
        // whose title asks for confirmation.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_delete_product),
                ((TextView) confirm.findViewById(R.id.tv_titile)).getText().toString());
        // Only the yes button sends the delete; the screen then finishes and shows the success
        // toast.
        confirm.findViewById(R.id.btn_logout_yes).performClick();
        StandIn.waitFor(edit::isFinishing);
        assertEquals(app.getString(R.string.Goods_Deleted_Successfully), ShadowToast.getTextOfLatestToast());
        // Rice is gone from the server, and a reload leaves only Atta.
        assertEquals(null, serverGoods(s, "Rice"));
        reload(dash, 1);
        assertEquals(Arrays.asList("Atta"), names(dash.get()));
    }

    @Test
    public void goodsAddedOfflineAreSentOnceTheConnectionIsBack() throws Exception {
        Session s = Session.start();
        ActivityController<DashBoardActivity> dash = openGoods();
        AddGoodsActivity add = startAdd(dash.get());
        // While online, this first add goes straight to the server.
        fill(add, "Rice", "118", "90");
        add.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(add::isFinishing);

        // With no active network, the second submit shows Check_Internet, keeps Sugar in SQLite
        // next to Rice, and sets the is_offile_has flag, while the server has no Sugar yet.
        setOnline(false);
        add = startAdd(dash.get());
        fill(add, "Sugar", "59", "40");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.Check_Internet), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new SQLiteHelper(app).getAllGoods().size());
        assertTrue(PreferenceClass.getBooleanPreferences(app, "is_offile_has"));
        assertEquals(null, serverGoods(s, "Sugar"));

        // the dashboard starts the service; its timer uploads once the connection is back
        Intent started = shadowOf(Robolectric.buildActivity(DashBoardActivity.class).setup().get()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        // create and startCommand run the service as the system would. destroy in the finally
        // block stops it so that its timer cannot run on into later tests.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        try {
            setOnline(true);
            long half = System.currentTimeMillis() + 9000; // the upload comes on the first tick, about 1 s in
            // The first wait stops after about 9 s even if the flag is still set, so a slow first
            // tick does not fail here; the second wait then holds until the flag clears.
            StandIn.waitFor(() -> !PreferenceClass.getBooleanPreferences(app, "is_offile_has") || System.currentTimeMillis() > half);
            StandIn.waitFor(() -> !PreferenceClass.getBooleanPreferences(app, "is_offile_has"));
        } finally {
            service.destroy();
        }
        // Sugar's 59 inclusive of 18 % gives 59 / 1.18 = 50.0 taxable, with code SUG01 and the
        // form's HSN 1006.
        JSONObject sugar = serverGoods(s, "Sugar");
        assertEquals("SUG01 18% 50.0 1006", sugar.getString("product_code") + " " + sugar.getString("sale_tax_inclusive")
                + " " + sugar.getDouble("taxvalue") + " " + sugar.getString("hsn_code"));
        // After the upload, both goods are listed in name order.
        reload(dash, 2);
        assertEquals(Arrays.asList("Rice", "Sugar"), names(dash.get()));
    }

    @Test
    public void productCodeIsTheNameStartNumberedAfterTheLastCodeOfThatStart() {
        // lstProductCode is static, so it is cleared at the start and end of this test to keep
        // codes from other tests out.
        BaseActivity.lstProductCode.clear();
        assertEquals("RIC01", BaseActivity.getCode("RIC"));
        BaseActivity.lstProductCode.addAll(Arrays.asList("RIC01", "SUG05", "RIC09"));
        // The new number follows the last code in the list with the same prefix, in two digits:
        // RIC09 gives RIC10 even though RIC01 is also present, SUG05 gives SUG06, and ATT has no
        // code so it gets ATT01.
        assertEquals("RIC10", BaseActivity.getCode("RIC"));
        assertEquals("SUG06", BaseActivity.getCode("SUG"));
        assertEquals("ATT01", BaseActivity.getCode("ATT"));
        AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
        // Two letters are too few and leave the code empty. With three or more, the first three
        // upper-cased give RIC and, with RIC09 still listed, RIC10.
        type(add, R.id.edt_name, "ri");
        assertEquals("", ((EditText) add.findViewById(R.id.edt_product_code)).getText().toString());
        type(add, R.id.edt_name, "rice bran");
        assertEquals("RIC10", ((EditText) add.findViewById(R.id.edt_product_code)).getText().toString());
        BaseActivity.lstProductCode.clear();
        // a code with no number after its first "0" is kept like any other
        new SQLiteHelper(app).saveIteminDB("Rice bran", "RIC10", "KG", "5%", "N", "", "N", "", "40", "N", "30", "N", "10", "2");
        // The saved row reads back as the single goods in the local database.
        assertEquals(1, new SQLiteHelper(app).getAllGoods().size());
    }

    @Test
    public void addFormChecksEachSectionBeforeSending() throws Exception {
        StandIn.store();
        AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
        // An empty form must raise a toast for the name, the sale price and the balance stock,
        // plus the general mandatory_fill toast.
        add.findViewById(R.id.btn_submit).performClick();
        for (int msg : new int[]{R.string.Enter_Goods_Name, R.string.Enter_Sale_Price, R.string.Enter_Balance_in_Stock, R.string.mandatory_fill}) {
            assertTrue(ShadowToast.showedToast(app.getString(msg)));
        }
        // Each of the three section headers gets the error background when its section has a
        // fault.
        for (int header : new int[]{R.id.tvParticulaerDetails, R.id.tvPrice, R.id.tvAccounting}) {
            assertEquals(R.drawable.background_rectangle_error, shadowOf(add.findViewById(header).getBackground()).getCreatedFromResId());
        }
        fill(add, "Rice", "118", "90");
        // Each entry is a field, a bad value and the expected toast. The loop breaks one field at
        // a time on an otherwise valid form and restores it afterwards, so each check sees only
        // its own fault.
        Object[][] faults = {
                {R.id.spUOM, "KILO", R.string.Select_UOM_Alert},
                {R.id.spUOM, "Select UOM", R.string.Select_UOM_Alert},
                {R.id.edt_purchase_price, "", R.string.Enter_Purchase_Price},
                {R.id.edt_minimum_stock, "", R.string.Enter_minimum_Stock},
                {R.id.edt_blnc_stock, ".", R.string.Enter_Balance_in_Stock}, // typed "." becomes "0."
                {R.id.edt_hsn_code, "", R.string.mandatory_fill},
        };
        for (Object[] f : faults) {
            EditText field = add.findViewById((Integer) f[0]);
            // The valid value is kept so the field can be put back after the check.
            String good = field.getText().toString();
            type(add, (Integer) f[0], (String) f[1]);
            // Clearing the recorded toasts first means the assertions see only this submit's
            // messages.
            ShadowToast.reset();
            add.findViewById(R.id.btn_submit).performClick();
            assertTrue(f[1] + "", ShadowToast.showedToast(app.getString((Integer) f[2])));
            // Every fault also raises the general mandatory_fill toast.
            assertTrue(ShadowToast.showedToast(app.getString(R.string.mandatory_fill)));
            type(add, (Integer) f[0], good);
        }
        ((Spinner) add.findViewById(R.id.sp_gstPercentage)).setSelection(0);
        // With the GST spinner moved back to position 0, the submit must raise Select_GST_Alert
        // and mark the particulars header, and the screen must not finish.
        ShadowToast.reset();
        add.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.Select_GST_Alert)));
        assertEquals(R.drawable.background_rectangle_error, shadowOf(add.findViewById(R.id.tvParticulaerDetails).getBackground()).getCreatedFromResId());
        assertFalse(add.isFinishing());
    }
}
