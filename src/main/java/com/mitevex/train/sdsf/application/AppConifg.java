/*
 * Looks up the app's own package info through the given context to report the installed version
 * name.
 */
package com.mitevex.train.sdsf.application;

import android.content.Context;

public class AppConifg {
    /** 已安装的版本名，取不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
