package com.torvavel.accounts.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens' helpers that the tests share: texts shown and typed, started screens, the drawer, drop-downs,
 * permissions, spinners and query-only content providers. */
public final class Screens {

    private Screens() {
    }

    /** The screen built from the intent, created, started and resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What the activity has started next, checked to be the screen's intent. */
    public static Intent nextStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen the activity has started next, checked to be that screen, opened. */
    public static <T extends Activity> T openStarted(Activity from, Class<T> screen) {
        return open(screen, nextStarted(from, screen));
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen the activity starts next, once its HTTP callback has started one. */
    public static Intent started(Activity a) throws Exception {
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the item at the position in the dashboard's drawer. */
    public static void tapDrawerItem(Activity dashboard, int position) {
        ListView items = dashboard.findViewById(R.id.lv_drawer);
        items.performItemClick(items, position, position);
    }

    /** Types the item into the field and taps it in the field's list, as its drop-down does. */
    public static void pickFromDropDown(AutoCompleteTextView field, String item) {
        field.setText(item);
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        int i = 0;
        while (!item.equals(field.getAdapter().getItem(i))) i++;
        field.getOnItemClickListener().onItemClick(list, null, i, i);
    }

    /** The user has allowed these permissions to the app. */
    public static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Spinners tell their listener on layout, and only of a change, as on a device (the default shadow
     * calls it on every setSelection). Set up before a test; {@link #defaultSpinnerSelection} after it.
     */
    public static void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    public static void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A content provider for a test that answers queries only (the contacts, the gallery). */
    public abstract static class QueryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
    }
}
