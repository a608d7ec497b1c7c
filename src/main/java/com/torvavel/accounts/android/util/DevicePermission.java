/*
 * An AppCompatActivity subclass used as a permission helper. The constructor takes an Activity and
 * a group name ("SMS", "STORAGE", "CONTACT" or "CALL") and checks whether every permission in that
 * group is granted. If they are, it creates the app's root folder straight away; if not, it asks
 * the given activity for them using that group's request code. onRequestPermissionsResult maps
 * each code back to its group, creating the folder and setting "Permission_Granted" only when all
 * grants succeed, and otherwise calls finish. createDirectry picks external storage when it is
 * mounted, otherwise the internal path, and records the chosen path.
 */
package com.torvavel.accounts.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torvavel.accounts.android.constant.NewConstants;
import com.torvavel.accounts.android.model.ConstantsModel;

import java.io.File;

public class DevicePermission extends AppCompatActivity {

    /**
     * Each group has its own request code so the result switch knows which grant array layout to
     * check.
     */
    public static final int MY_SMS_PERMISSIONS = 100;
    public static final int MY_CONTACT_PERMISSIONS = 101;
    public static final int MY_STORAGE_PERMISSIONS = 102;
    public static final int MY_CALL_PERMISSIONS = 103;

    /**
     * Used for permission checks and requests, and as the context for stored preferences.
     */
    private Activity act;

    /**
     * A group name outside the four handled ones does nothing.
     */
    public DevicePermission(Activity act, String value) {
        this.act = act;
        if (value.equals("SMS")) {
            checkPermissions("SMS");
        } else if (value.equals("STORAGE")) {
            checkPermissions("STORAGE");
        } else if (value.equals("CONTACT")) {
            checkPermissions("CONTACT");
        } else if (value.equals("CALL")) {
            checkPermissions("CALL");
        }

    }

    /**
     * Returns false on every path, so callers learn the outcome only through the folder creation
     * or the permission request.
     */
    boolean checkPermissions(String value) {
        if (value.equals("SMS")) {
            if (ActivityCompat.checkSelfPermission(act, android.Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(act,
                    android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(act, android.Manifest.permission.SEND_SMS)
                            == PackageManager.PERMISSION_GRANTED) {
                // When permissions are already granted, the folder is created, but
                // "Permission_Granted" is not written on this path.
                createDirectry();
            } else {
                // The answer arrives later through a permission-result callback carrying
                // MY_SMS_PERMISSIONS.
                ActivityCompat.requestPermissions(act, new
                        String[]{android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.SEND_SMS}, MY_SMS_PERMISSIONS);
            }
        } else if (value.equals("STORAGE")) {
            // The storage group also needs CAMERA before the folder is created.
            if (ContextCompat.checkSelfPermission(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(act, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(act,
                    android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                createDirectry();
            } else {
                ActivityCompat.requestPermissions(act, new
                        String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, MY_STORAGE_PERMISSIONS);
            }
        } else if (value.equals("CONTACT")) {

            if (ActivityCompat.checkSelfPermission(act, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(act, android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                createDirectry();
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS}, MY_CONTACT_PERMISSIONS);
            }
        } else if (value.equals("CALL")) {
            if (ActivityCompat.checkSelfPermission(act, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(act, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                createDirectry();
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE}, MY_CALL_PERMISSIONS);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_SMS_PERMISSIONS:
                // Grant results follow the order of the request array, so all three SMS
                // permissions must be granted. An empty array, as from a cancelled request, goes
                // to finish.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    createDirectry();
                    PreferenceClass.setBooleanPreference(act, "Permission_Granted", true);
                } else {
                    // Any denial in the group closes this activity.
                    finish();
                }
                break;
            case MY_STORAGE_PERMISSIONS:
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    createDirectry();
                    PreferenceClass.setBooleanPreference(act, "Permission_Granted", true);
                } else {
                    finish();
                }
                break;
            case MY_CONTACT_PERMISSIONS:
                // Two-permission groups check only the first two results, matching the two names
                // requested.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    createDirectry();
                    PreferenceClass.setBooleanPreference(act, "Permission_Granted", true);
                } else {
                    finish();
                }
                break;
            case MY_CALL_PERMISSIONS:
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    createDirectry();
                    PreferenceClass.setBooleanPreference(act, "Permission_Granted", true);
                } else {
                    finish();
                }
                break;

        }
    }

    /**
     * Chooses the external root when media is mounted, otherwise the internal root, and creates it
     * if it is missing.
     */
    public void createDirectry() {
        File dir = null;
        // MEDIA_MOUNTED means external storage is present with read and write access.
        Boolean SDCardStatus = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String createdDirPath = null;

        if (SDCardStatus) {
            dir = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH);
            if (!dir.exists()) {
                // The result of mkdirs is not checked, so the path is recorded whether or not
                // creation succeeded.
                boolean wasSuccessful = dir.mkdirs();
            }
            Log.e("createDirectry", "createDirectry " + " in  External Storage");
            createdDirPath = dir.toString();
        } else {
            dir = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH);
            if (!dir.exists()) {
                boolean wasSuccessful = dir.mkdirs();
            }
            Log.e("createDirectry", "createDirectry " + " in  Internal Storage");
            createdDirPath = dir.toString();
        }
        Log.e("createdDirPath", "" + createdDirPath);
        // Keeps the path both in ConstantsModel and in preferences under "createdDirPath", so it
        // survives an app restart.
        ConstantsModel.setRootPath(createdDirPath);
        PreferenceClass.setStringPreference(act, "createdDirPath", createdDirPath);
        Log.e("PATH permission IS", "" + PreferenceClass.getStringPreferences(act, "createdDirPath"));
    }

}
