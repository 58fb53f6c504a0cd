/*
 * A thin wrapper over one SharedPreferences file, evvanex_prefs, opened in private mode. Each put
 * opens an editor and calls apply at once, so a following get sees the new value even though the
 * disk write happens later. String lists are turned into JSON array text and go through putString
 * like any other string.
 */
package com.evvanex.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * User settings kept in SharedPreferences, so they survive an app restart. Every instance reads and
 * writes the same store.
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("evvanex_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Stored as a JSON array, so the order is kept. A missing key gives an empty list.
     */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // Text that is not a valid JSON array is logged, and the caller gets an empty or
            // partly filled list instead of an exception.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putStringList(String key, ArrayList<String> values) {
        // Example: a list of a and b is stored under the key as the text ["a","b"], replacing any
        // earlier value.
        putString(key, new JSONArray(values).toString());
    }
}
