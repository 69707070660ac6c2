/*
 * Stand-in for the TinyDB library (not served by the registries here): the members that
 * SessionManager calls, kept in the default SharedPreferences as Gson JSON.
 */
package com.mukesh.tinydb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class TinyDB {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** An absent key reads as false. */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putObject(String key, Object object) {
        preferences.edit().putString(key, gson.toJson(object)).apply();
    }

    /** An absent key reads as null. */
    public Object getObject(String key, Class<?> classOfObject) {
        return gson.fromJson(preferences.getString(key, ""), classOfObject);
    }

    public void putListObject(String key, ArrayList<Object> objects) {
        preferences.edit().putString(key, gson.toJson(objects)).apply();
    }

    /** An absent key reads as an empty list. */
    public ArrayList<Object> getListObject(String key, Class<?> classOfObject) {
        ArrayList<Object> objects = new ArrayList<>();
        String json = preferences.getString(key, "[]");
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            objects.add(gson.fromJson(element, classOfObject));
        }
        return objects;
    }
}
