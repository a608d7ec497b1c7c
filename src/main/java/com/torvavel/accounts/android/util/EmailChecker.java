package com.torvavel.accounts.android.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailChecker {
    //  true if email is valid , false otherwise
    public static boolean checkEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
