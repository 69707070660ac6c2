/*
 * Stand-in for the push SDK's store of the push API address last used.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;

public class PreferenceStore {

    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE).getString("base_url", "");
    }

    public static void setBaseUrl(Context context, String url) {
        context.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE).edit().putString("base_url", url).apply();
    }
}
