/*
 * Static helpers that fill an EditText or TextView with either a default date or the date picked
 * in a themed DatePickerDialog, shown as "dd-MM-yy" (one variant uses "dd-MM-yyyy"). All methods
 * share static state: year, month and day start at the date when the class was loaded, and each
 * pick overwrites them, so the next dialog opens on the last chosen date. The target view and
 * context are also static and are replaced on every call. Each date is built as an unpadded
 * "y-M-d" string, parsed with "yyyy-MM-dd", then reformatted for display.
 */
package com.torvavel.accounts.android.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.torvavel.accounts.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDailog {
    public static Calendar calendar = Calendar.getInstance();
    /**
     * Set once when the class loads and changed only by picks, never by re-reading the clock.
     */
    public static int year = calendar.get(Calendar.YEAR);
    /**
     * Zero-based, as Calendar and DatePicker use it; it is incremented before a date string is
     * built.
     */
    public static int month = calendar.get(Calendar.MONTH);
    public static int day = calendar.get(Calendar.DATE);
    /**
     * Last built "y-M-d" string, not zero-padded; it stays null until a default is set or a date
     * is picked.
     */
    public static String crrentDate;
    public static String finalDte;
    public static EditText viewEditTxt;
    public static TextView viewText;
    public static Context mContext;

    /**
     * Shows the shared date in "dd-MM-yy" form and returns the unpadded "y-M-d" string. After any
     * pick, this is the picked date, not today.
     */
    public static String setDefaultDate(Context context, EditText editText) {
        viewEditTxt = editText;
        mContext = context;
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
        crrentDate = String.valueOf(year + "-" + (month + 1) + "-" + day);
        try {
            // SimpleDateFormat ignores pattern width when parsing numbers, so single-digit months
            // and days still parse.
            Date date = parseFormat.parse(crrentDate);
            finalDte = String.valueOf(displayFormat.format(date));
            viewEditTxt.setText(finalDte);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return crrentDate;
    }

    /**
     * The dialog is asynchronous: the value returned is whatever crrentDate held before the user
     * picks.
     */
    public static String showDateDailogFirst(Context context, EditText editText) {
        viewEditTxt = editText;
        mContext = context;
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Storing the pick makes the next dialog from any of these methods open on
                        // it.
                        DatePickerDailog.year = year;
                        DatePickerDailog.month = month;
                        DatePickerDailog.day = dayOfMonth;

                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                        crrentDate = String.valueOf(DatePickerDailog.year + "-" + (DatePickerDailog.month + 1) + "-" + DatePickerDailog.day);
                        try {
                            Date date = parseFormat.parse(crrentDate);
                            finalDte = String.valueOf(displayFormat.format(date));
                            viewEditTxt.setText(finalDte);


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, year, month, day);

        // Limits selection to dates up to today.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
        return crrentDate;
    }

    /**
     * Same flow as showDateDailogFirst but shows a four-digit year; it returns finalDte as it was
     * before the pick.
     */
    public static String showDateDailogYear(Context context, EditText editText) {
        viewEditTxt = editText;
        mContext = context;
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DatePickerDailog.year = year;
                        DatePickerDailog.month = month;
                        DatePickerDailog.day = dayOfMonth;
                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                        crrentDate = String.valueOf(DatePickerDailog.year + "-" + (DatePickerDailog.month + 1) + "-" + DatePickerDailog.day);
                        try {
                            Date date = parseFormat.parse(crrentDate);
                            finalDte = String.valueOf(displayFormat.format(date));
                            viewEditTxt.setText(finalDte);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, year, month, day);

        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
        return finalDte;
    }

    /**
     * Builds the string directly from the listener's arguments and leaves crrentDate unchanged;
     * only finalDte and the view are updated.
     */
    public static void showServerDate(Context context, EditText editText, String date) {
        viewEditTxt = editText;
        mContext = context;
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DatePickerDailog.year = year;
                        DatePickerDailog.month = month;
                        DatePickerDailog.day = dayOfMonth;

                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date newdate = parseFormat.parse(year + "-" + (month + 1) + "-" + dayOfMonth);
                            finalDte = String.valueOf(displayFormat.format(newdate));
                            viewEditTxt.setText(finalDte);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, year, month, day);

        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * TextView variant. A fixed time is appended to fit the parse pattern, and only the day, month
     * and year reach the display format.
     */
    public static void showServerDateWithHours(Context context, TextView editText, String date) {
        viewText = editText;
        mContext = context;
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DatePickerDailog.year = year;
                        DatePickerDailog.month = month;
                        DatePickerDailog.day = dayOfMonth;

                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        try {
                            Date newdate = parseFormat.parse(year + "-" + (month + 1) + "-" + dayOfMonth + " 12:00:00");
                            finalDte = String.valueOf(displayFormat.format(newdate));
                            viewText.setText(finalDte);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, year, month, day);

        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }
}
