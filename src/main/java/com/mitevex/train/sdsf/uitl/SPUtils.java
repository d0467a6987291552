/*
 * Stores and reads strings in the private preferences file share_data.
 */
package com.mitevex.train.sdsf.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // commit writes synchronously before it returns, so a read made right after sees the
        // value.
        sp(context).edit().putString(key, value).commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // Values are always read as strings, so defaultObject must be a String or null or the cast
        // throws.
        return sp(context).getString(key, (String) defaultObject);
    }
}
