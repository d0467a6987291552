/*
 * Writes error and warning logs. With one argument it is the message under tag sdsf; with more,
 * the first is the tag and the last is the message.
 */
package com.mitevex.train.sdsf.uitl;

import android.util.Log;

/**
 * 日志工具：一个参数时只有内容，两个时为 tag 和内容。
 */
public class Logger {
    private static final String TAG = "sdsf";

    public static void e(String... msg) {
        Log.e(msg.length > 1 ? msg[0] : TAG, msg[msg.length - 1]);
    }

    public static void w(String... msg) {
        Log.w(msg.length > 1 ? msg[0] : TAG, msg[msg.length - 1]);
    }
}
