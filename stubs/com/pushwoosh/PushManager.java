/*
 * Stand-in for the push SDK's PushManager (the version these calls match is not served here, and
 * the served one needs Google's push services): registering answers at once with the
 * registration broadcast that the app listens for.
 */
package com.pushwoosh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "pushwoosh";
    private static PushManager instance;
    private final Context context;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public void onStartup(Context context) {
        getPushwooshHWID(context);
    }

    public void registerForPushNotifications() {
        Intent intent = new Intent(context.getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION");
        intent.putExtra("REGISTER_EVENT", getPushwooshHWID(context));
        context.sendBroadcast(intent);
    }

    public void setBadgeNumber(int badgeNumber) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("badge", badgeNumber).apply();
    }

    /** The device's id for the push API, made once and kept. */
    public static String getPushwooshHWID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String hwid = preferences.getString("hwid", null);
        if (hwid == null) {
            hwid = UUID.randomUUID().toString();
            preferences.edit().putString("hwid", hwid).apply();
        }
        return hwid;
    }
}
