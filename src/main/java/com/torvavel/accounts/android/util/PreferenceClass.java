/*
 * Wraps Android SharedPreferences in static helpers that read and write typed values under string
 * keys. Two preference files are used: the language setting lives in the PREFERENCE_GST_LANGUAGE
 * file and everything else in the PREFERENCE_DAILYACCOUNTS file, so clearPreference leaves the
 * language untouched. Each setter opens its file with mode 0 (private), writes one key, commits
 * synchronously and records the passed context in the static appContext. Getters return fixed
 * defaults when a key is absent: "", 0 or false. Collections are stored as a JSON array string and
 * read back element by element.
 */
package com.torvavel.accounts.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceClass {

    /**
     * Names of the two preference files; every method reaches its values through one of these.
     */
    private static String PREFERENCE_DAILYACCOUNTS = "preference_dailyaccounts";
    private static String PREFERENCE_GST_LANGUAGE = "preference_gst_language";

    /**
     * Overwritten with the last context passed to any setter or to loadOrderedCollection; getters
     * and clearPreference never assign it, so it stays null until one of those has run.
     */
    public static Context appContext;

    public static void setLanguagePref(Context context, String strKey,
                                       String strValue) {
        appContext = context;
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_GST_LANGUAGE, 0);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(strKey, strValue);
        // commit writes to disk before returning; its boolean success result is not checked here.
        edit.commit();
    }

    public static String getLanguagePref(Context context, String strKey) {
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_GST_LANGUAGE, 0);
        // Returns "" when no language has been stored yet.
        return preference.getString(strKey, "");
    }

    public static void setStringPreference(Context context, String strKey,
                                           String strValue) {
        appContext = context;
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(strKey, strValue);
        edit.commit();
    }


    /**
     * Despite the parameter name, the value is stored as a long and read back with
     * getTimePreferences.
     */
    public static void setTimePreference(Context context, String strKey,
                                         long strValue) {
        appContext = context;
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        SharedPreferences.Editor edit = preference.edit();
        edit.putLong(strKey, strValue);
        edit.commit();
    }

    public static void setIntegerPreference(Context context, String strKey,
                                            int strValue) {
        appContext = context;
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        SharedPreferences.Editor edit = preference.edit();
        edit.putInt(strKey, strValue);
        edit.commit();
    }

    /**
     * putFloat takes a primitive, so the Float is unboxed and a null argument throws
     * NullPointerException.
     */
    public static void setFloatPreference(Context context, String strKey,
                                          Float strValue) {
        appContext = context;
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        SharedPreferences.Editor edit = preference.edit();
        edit.putFloat(strKey, strValue);
        edit.commit();
    }

    public static void setBooleanPreference(Context context, String strKey,
                                            boolean strValue) {
        appContext = context;
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        SharedPreferences.Editor edit = preference.edit();
        edit.putBoolean(strKey, strValue);
        edit.commit();
    }

    /**
     * new JSONArray(coll) keeps the collection's iteration order, so a list of "a" then "b" is
     * stored as the string ["a","b"] and loadOrderedCollection returns it in the same order.
     */
    public static void saveOrderedCollection(Context context, Collection coll, String key) {
        appContext = context;
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, new JSONArray(coll).toString());
        editor.commit();
    }

    /**
     * A missing key falls back to "[]", giving an empty ArrayList. Elements come back as org.json
     * values such as String, Integer or JSONObject, not as the original objects; the declared
     * JSONException can come from entries.get.
     */
    public static Collection loadOrderedCollection(Context context, String key) throws JSONException {
        appContext = context;
        Collection c = new ArrayList();
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        JSONArray entries = null;
        try {
            entries = new JSONArray(preference.getString(key, "[]"));
            Log.e("json Array is", "" + entries);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("json array legth", "" + entries.length());

        for (int i = 0; i < entries.length(); i++) {
            Log.e("position", "" + i);
            Log.e("value", "" + entries.get(i));
            c.add(entries.get(i));
        }
        Log.e("arraylist final", "" + c);
        return c;
    }

    public static long getTimePreferences(Context context, String strKey) {
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        return preference.getLong(strKey, 0);
    }

    public static String getStringPreferences(Context context, String strKey) {
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        return preference.getString(strKey, "");
    }

    public static int getIntegerPreferences(Context context, String strKey) {
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        return preference.getInt(strKey, 0);
    }

    public static boolean getBooleanPreferences(Context context, String strKey) {
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        return preference.getBoolean(strKey, false);
    }

    public static float getFloatPreferences(Context context, String strKey) {
        SharedPreferences preference = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        return preference.getFloat(strKey, 0);
    }

    /**
     * Clears only the PREFERENCE_DAILYACCOUNTS file; the stored language survives.
     */
    public static void clearPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_DAILYACCOUNTS, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
