/*
 * Static helpers for locale switching persisted through PreferenceClass, date formatting and
 * validation, two-decimal rounding, reading JSON from assets, showing and hiding the soft
 * keyboard, JSONObject comparators for sorting, and loading a banner ad. Formatted dates use
 * Constant.DateFormateApplication.SIMPLE_DATE_FORMATE. Apart from preference writes and the
 * process-wide default locale, the methods keep no state.
 */
package com.torvavel.accounts.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvavel.accounts.android.constant.Constant;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utility {

    /**
     * Stores the code under the key "language" so getLanguagePref can restore it later, then sets
     * the default locale and applies it to the application context's resources.
     */
    public static void setLocaleLanguage(Context context, String strLocal) {
        PreferenceClass.setLanguagePref(context, "language", strLocal);
        Locale locale = new Locale(strLocal);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Saves today's date, in the application's date format, under the key "date_expire_login".
     */
    public static void setCurrentDate(Context context) {
        PreferenceClass.setStringPreference(context, "date_expire_login", "" + getCurrentDate());
    }

    /**
     * Returns null if formatting throws.
     */
    public static String getCurrentDate() {
        String currentDate = null;
        try {
            Calendar calender = Calendar.getInstance();
            currentDate = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(calender.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentDate;
    }


    /**
     * FLOOR rounds toward negative infinity: 2.678 becomes 2.67 and -2.671 becomes -2.68.
     * BigDecimal.valueOf starts from the double's shortest string, so 0.1 stays exactly 0.1.
     */
    public static Double twoDecimalDouble(Double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.FLOOR).doubleValue();
    }

    /**
     * Unlike twoDecimalDouble, %.2f rounds half up, so 2.678 gives "2.68"; it uses the default
     * locale, so the separator can be a comma, as in "2,68".
     */
    public static String twoDecimal(Double value) {
        return String.valueOf(String.format("%.2f",value));
    }

    /**
     * Accepts d-m-yyyy with optional leading zeros and years 1900 to 2099, such as "5-02-1990";
     * day 31 is rejected for months 4, 6, 9 and 11, and February is capped at 29 or 28.
     */
    public static boolean validateDOB(String dateStr) {
        Pattern datePattern
                = Pattern.compile("(0?[1-9]|[12][0-9]|3[01])-(0?[1-9]|1[012])-((19|20)\\d\\d)");
        Matcher matcher = datePattern.matcher(dateStr);
        if (matcher.matches()) {
            // find re-runs the match from the start to fill groups 1 to 3 (day, month, year);
            // group 4 is only the century inside the year.
            matcher.reset();
            if (matcher.find()) {
                String day = matcher.group(1);
                String month = matcher.group(2);
                int year = Integer.parseInt(matcher.group(3));
                if (day.equals("31")
                        && (month.equals("4") || month.equals("6")
                        || month.equals("9") || month.equals("11")
                        || month.equals("04") || month.equals("06")
                        || month.equals("09"))) {
                    return false; // these months have only 30 days
                } else if (month.equals("2") || month.equals("02")) {
                    // Any year divisible by 4 counts as leap: "29-2-2024" passes, "29-02-2023"
                    // fails (2023 % 4 = 3), and "29-02-1900" also passes.
                    if (year % 4 == 0) {
                        return !(day.equals("30") || day.equals("31"));
                    } else {
                        return !(day.equals("29") || day.equals("30") || day.equals("31"));
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8; returns null on an
     * IOException such as a missing asset.
     */
    public static String readJsonFileFromAsset(Context context, String fileName) {

        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * The view's window token picks the window whose keyboard is hidden; flags are 0.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The view must be an EditText or the cast throws; SHOW_IMPLICIT marks the request as not made
     * explicitly by the user.
     */
    public static void visibleKeyboard(Context context, View view) {
        ((EditText) view).setRawInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager inm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Parses ipDate with the ipFormat pattern in the default locale and rewrites it in the
     * application's date format; returns null when parsing fails.
     */
    public static String parseDate(String ipFormat, String ipDate) {

        SimpleDateFormat sdf = new SimpleDateFormat(ipFormat);
        String date = null;

        try {
            date = String.valueOf(Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(sdf.parse(ipDate)));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same parse as parseDate, but the output pattern is supplied by the caller; returns null on a
     * parse failure.
     */
    public static String convertDateStringFormat(String ipDate, String ipFormat, String opFormat) {

        SimpleDateFormat sdf = new SimpleDateFormat(ipFormat);
        String date = null;

        try {
            Date date1 = sdf.parse(ipDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat(opFormat);
            date = String.valueOf(sdf2.format(date1));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Sorts JSONObjects by "name", ignoring case; if either object lacks the key, the exception is
     * caught and the pair compares as equal.
     */
    public static class SortByGoodsName implements Comparator<JSONObject> {

        @Override
        public int compare(JSONObject a, JSONObject b) {
            int compare = 0;
            try {
                String firstValue = a.getString("name");
                String secondValue = b.getString("name");
                compare = firstValue.compareToIgnoreCase(secondValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return compare;
        }
    }


    /**
     * Reads company_info.company_name from each object; a missing object or key makes the pair
     * compare as equal.
     */
    public static class SortByCompanyName implements Comparator<JSONObject> {

        @Override
        public int compare(JSONObject a, JSONObject b) {
            int compare = 0;
            try {
                String firstValue = a.getJSONObject("company_info").getString("company_name");
                String secondValue = b.getJSONObject("company_info").getString("company_name");
                compare = firstValue.compareToIgnoreCase(secondValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return compare;
        }
    }

    /**
     * Builds a default AdRequest with no extra targeting and starts loading it into the given
     * view.
     */
    public static void showadd(AdView mAdView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
