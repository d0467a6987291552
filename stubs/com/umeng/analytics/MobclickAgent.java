// Stand-in for the Umeng analytics SDK (an outside analytics service): page sessions go to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) {
        Log.i("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }
}
