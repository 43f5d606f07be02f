/*
 * Static helpers over one private SharedPreferences file shared by all screens, which holds keys
 * such as base_url and dealer_id. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background, so a read right after a write already sees the new value.
 */
package com.acme.hsrpkyccustomer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {

    public static final String PREF_NAME = "HSRP_PREFERENCES";

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
