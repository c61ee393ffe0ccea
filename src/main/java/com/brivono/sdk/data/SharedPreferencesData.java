/*
 * Reads, writes and removes string values in the private "BRINOTRA" preference file. Each call
 * reopens the file through the context captured when the singleton was first created.
 */
package com.brivono.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily created singleton around the "BRINOTRA" preference file; getInstance is not synchronized.
 */
public class SharedPreferencesData {

    private static SharedPreferencesData data = null;

    private Context context;

    private SharedPreferencesData(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, any later context argument is ignored.
     */
    public static SharedPreferencesData getInstance(Context context) {
        if (data == null) {
            data = new SharedPreferencesData(context);

        }

        return data;
    }

    public void setSharedPreferences(String key, String values) {
        SharedPreferences sp = context.getSharedPreferences("BRINOTRA",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, values);
        // commit writes before returning; its boolean result is discarded.
        editor.commit();

    }

    public String getSharedPreferences(String key) {
        SharedPreferences sp = context.getSharedPreferences("BRINOTRA",
                Context.MODE_PRIVATE);
        // Returns null for an absent key, which SettingData maps to an empty string.
        String values = sp.getString(key, null);
        return values;
    }

    public void removeSharedPreferences(String key) {
        SharedPreferences sp = context.getSharedPreferences("BRINOTRA",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing an absent key leaves the file unchanged.
        editor.remove(key);
        editor.commit();
    }
}
