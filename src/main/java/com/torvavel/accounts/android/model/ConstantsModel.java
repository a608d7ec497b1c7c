/*
 * Keeps two path strings in static fields with static accessors. Every caller in the process
 * shares the same values, and both stay null until their setters run.
 */
package com.torvavel.accounts.android.model;

public class ConstantsModel {

    public static String rootPath;
    public static String allSportsPath;

    public static String getRootPath() {
        return rootPath;
    }

    public static void setRootPath(String rootPath) {
        ConstantsModel.rootPath = rootPath;
    }

    public static String getAllSportsPath() {
        return allSportsPath;
    }

    public static void setAllSportsPath(String allSportsPath) {
        ConstantsModel.allSportsPath = allSportsPath;
    }
}
