/*
 * Drives four app screens under Robolectric: which fragment or screen each dashboard drawer entry
 * brings up, the one-at-a-time button selection on TestActivity, the rupee-and-paise wording of
 * amounts, and the UOM field's drop-down on the add-goods form. After a tap or focus change, the
 * main looper is idled so that queued fragment transactions and popups have run before the
 * assertion reads the screen.
 */
package com.torvavel.accounts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvavel.accounts.android.activity.goods.AddGoodsActivity;
import com.torvavel.accounts.android.activity.profile.SettingActivity;
import com.torvavel.accounts.android.activity.profile.UserProfileActivity;
import com.torvavel.accounts.android.custom.views.InstantAutoCompleteTextView;
import com.torvavel.accounts.android.fragment.customer.CustomerFragment;
import com.torvavel.accounts.android.fragment.expenses.ExpenseFragment;
import com.torvavel.accounts.android.fragment.goods.GoodsFragment;
import com.torvavel.accounts.android.fragment.purchase.PurchaseFragment;
import com.torvavel.accounts.android.fragment.sale.SaleFragment;
import com.torvavel.accounts.android.fragment.summary.SummaryFragment;
import com.torvavel.accounts.android.fragment.transaction.TransactionFragment;
import com.torvavel.accounts.android.util.EnglishNumberToWordsNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's drawer, the toggle screen, the amount in words and the UOM list. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void drawerItemsShowTheirFragmentsAndScreens() throws Exception {
        Session.start();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        assertTrue(dashboard.findViewById(R.id.adView).isShown());
        // Expected classes are indexed by drawer position, so element i must be the fragment that
        // drawer entry i swaps into container_body; entries 0 to 6 all replace the fragment.
        Class<?>[] expected = {SaleFragment.class, PurchaseFragment.class, ExpenseFragment.class,
                CustomerFragment.class, GoodsFragment.class, TransactionFragment.class, SummaryFragment.class};
        for (int i = 0; i < expected.length; i++) {
            Screens.tapDrawerItem(dashboard, i);
            // Idling lets the fragment transaction queued by the tap commit; without it
            // findFragmentById could still return the fragment from the previous entry.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.container_body);
            assertEquals(expected[i], shown.getClass());
        }
        // Entries 7 and 8 start activities instead of replacing the fragment, so the check reads
        // the next started intent from the shadow rather than the container.
        Screens.tapDrawerItem(dashboard, 7);
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        Screens.tapDrawerItem(dashboard, 8);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testScreenSelectsOneButtonAtATime() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        View payable = screen.findViewById(R.id.btnPayable);
        View neutral = screen.findViewById(R.id.btnNeutral);
        View receivable = screen.findViewById(R.id.btnRecievable);
        // Neutral starts out selected, and each click must leave exactly one of the three buttons
        // selected.
        assertTrue(neutral.isSelected());
        payable.performClick();
        assertTrue(payable.isSelected() && !neutral.isSelected() && !receivable.isSelected());
        receivable.performClick();
        assertTrue(receivable.isSelected() && !payable.isSelected() && !neutral.isSelected());
        neutral.performClick();
        assertTrue(neutral.isSelected() && !payable.isSelected() && !receivable.isSelected());
    }

    @Test
    public void amountInIndianWords() {
        // For 1234.50 the whole part is worded and the fraction .50 becomes Fifty Paise before the
        // closing Only.
        assertEquals("One Thousand Two Hundred Thirty Four Rupees and Fifty Paise Only",
                EnglishNumberToWordsNew.convertToIndianCurrency("1234.50"));
        // 123456789 splits in Indian grouping as 12,34,56,789, giving crore, lakh, thousand and
        // hundreds; with no fraction the paise clause is left out.
        assertEquals("Twelve Crore Thirty Four Lakh Fifty Six Thousand Seven Hundred Eighty Nine Rupees Only",
                EnglishNumberToWordsNew.convertToIndianCurrency("123456789"));
        // 100000.05 is a round lakh, so no thousand or hundred words appear, and .05 gives Five
        // Paise.
        assertEquals("One Lakh Rupees and Five Paise Only", EnglishNumberToWordsNew.convertToIndianCurrency("100000.05"));
    }

    @Test
    public void uomFieldShowsItsWholeListOnFocus() throws Exception {
        Session.start();
        AddGoodsActivity screen = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
        InstantAutoCompleteTextView uom = (InstantAutoCompleteTextView) screen.findViewById(R.id.spUOM);
        // The popup must be closed before focus. Focus alone, with nothing typed, opens it, and
        // its adapter must then hold every UOMValues entry.
        assertFalse(uom.isPopupShowing());
        uom.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uom.isPopupShowing());
        assertEquals(screen.getResources().getStringArray(R.array.UOMValues).length, uom.getAdapter().getCount());
    }
}
