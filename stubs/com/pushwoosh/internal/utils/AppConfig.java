/*
 * Stand-in for the push SDK's configuration: the push API address comes from the system property
 * pushwoosh.request.url, empty when it is not set.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;

public class AppConfig {
    public static final String REQUEST_URL_PROPERTY = "pushwoosh.request.url";
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance(Context context) {
        return INSTANCE;
    }

    public String getRequestUrl() {
        return System.getProperty(REQUEST_URL_PROPERTY, "");
    }
}
