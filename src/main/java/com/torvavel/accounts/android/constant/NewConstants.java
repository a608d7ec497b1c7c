/*
 * Defines the folder names and absolute folder paths used for camera images, exported PDF and
 * Excel summaries and invoice PDFs. Each full path puts the DAILYACCOUNTS folder under either the
 * external storage root or the data directory, joined with the platform separator, and comes as an
 * external and an internal pair. These paths are computed once, when StoragePaths is first
 * initialized, from the Environment calls. The bare folder names are plain compile-time literals.
 */
package com.torvavel.accounts.android.constant;

import android.os.Environment;

import java.io.File;

/**
 * Its nested class is implicitly public and static because it is declared in an interface, so
 * fields are read as NewConstants.StoragePaths.NAME.
 */
public interface NewConstants {

    class StoragePaths {

        public static class PrefStrings {
            /**
             * Key text under which a created folder path is stored; only the key is defined here.
             */
            public static final String CREATED_DIR_PATH = "createdDirPath";
        }

        /**
         * Folder names, not paths, and several contain spaces, so a URI or command built from them
         * needs escaping. Only IMAGES_PATH, SUMMARY_PDF_PATH, SUMMARY_EXCEL_PATH and
         * INVOICE_PDF_PATH have full-path constants below.
         */
        public static final String IMAGES_PATH= "Images";
        public static final String SUMMARY_PDF_PATH = "SUMMARRY PDF";
        public static final String SUMMARY_EXPENSES_PDF_PATH = "EXPENSES PDF";
        public static final String SUMMARY_PURCHASE_PDF_PATH = "PURCHASE PDF";
        public static final String SUMMARY_EXCEL_PATH = "SUMMARRY EXCEL";
        public static final String SUMMARY_EXPENSES_EXCEL_PATH = "EXPENSES EXCEL";
        public static final String SUMMARY_SALE_PDF_PATH = "SALE PDF";
        public static final String SUMMARY_SALE_EXCEL_PATH = "SALE EXCEL";
        public static final String SUMMARY_TRANSACTION_PDF_PATH = "TRANSACTION PDF";
        public static final String SUMMARY_TRANSACTION_EXCEL_PATH = "TRANSACTION EXCEL";
        public static final String INVOICE_PDF_PATH= "SALE INVOICE PDF FILES";
        public static final String SUMMARY_PURCHASE_EXCEL_PATH = "PURCHASE EXCEL";

        /**
         * Computed at class initialization, not compile time, because it calls Environment. For
         * example, with an external root of /storage/emulated/0 it becomes
         * /storage/emulated/0/DAILYACCOUNTS.
         */
        public static final String EXTERNAL_ROOT_PATH = Environment.getExternalStorageDirectory
                ().toString() + File
                .separator + "DAILYACCOUNTS";
        /**
         * Internal counterpart: the same folder name under Environment.getDataDirectory() instead
         * of external storage.
         */
        public static final String INTERNAL_ROOT_PATH = Environment.getDataDirectory().toString() + File
                .separator + "DAILYACCOUNTS";
        /**
         * Root, separator and INVOICE_PDF_PATH, giving .../DAILYACCOUNTS/SALE INVOICE PDF FILES.
         * Each full path rebuilds its root inline, so editing EXTERNAL_ROOT_PATH or
         * INTERNAL_ROOT_PATH alone does not move any of these subfolder paths.
         */
        public static final String EXTERNAL_ROOT_PATH_INVOICE_PDF = Environment.getExternalStorageDirectory
                ().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator +INVOICE_PDF_PATH;
        public static final String INTERNAL_ROOT_PATH_INVOICE_PDF = Environment.getDataDirectory().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator+INVOICE_PDF_PATH;

        public static final String EXTERNAL_ROOT_PATH_SUMMARY_PDF = Environment.getExternalStorageDirectory
                ().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator + SUMMARY_PDF_PATH;
        public static final String INTERNAL_ROOT_PATH_SUMMARY_PDF = Environment.getDataDirectory().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator + SUMMARY_PDF_PATH;

        public static final String EXTERNAL_ROOT_PATH_SUMMARY_EXCEL = Environment.getExternalStorageDirectory
                ().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator + SUMMARY_EXCEL_PATH;
        public static final String INTERNAL_ROOT_PATH_SUMMARY_EXCEL = Environment.getDataDirectory().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator + SUMMARY_EXCEL_PATH;

        public static final String EXTERNAL_ROOT_PATH_CAMERA_IMAGES = Environment.getExternalStorageDirectory
                ().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator + IMAGES_PATH;
        public static final String INTERNAL_ROOT_PATH_CAMERA_IMAGES = Environment.getDataDirectory().toString() + File
                .separator + "DAILYACCOUNTS" + File
                .separator + IMAGES_PATH;



    }
}
