/*
 * Stand-in for the push SDK's preferences: the application code, empty until one is stored.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;

public class AppPrefs {

    public static String getApplicationCode(Context context) {
        return context.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE).getString("application_code", "");
    }
}
