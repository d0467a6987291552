/*
 * Builds a non-cancelable AlertDialog from the Version's title and message. Its positive button
 * starts a DownUtil download and calls confirmListener, then sets the Dialog's private mShowing
 * field to false by reflection. As a result, the dismiss that AlertDialog runs after a button
 * click finds the dialog "not showing" and leaves it open. The negative button exists only for
 * non-forced versions; it cancels the dialog and puts mShowing back to true.
 */
package com.mitevex.train.sdsf.myversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.uitl.DownUtil;

import java.lang.reflect.Field;

public class VersionDialog {
    private final AlertDialog dialog;

    public VersionDialog(final Context context, final Version version, final String fileName, final int icoId,
                         final DialogInterface.OnClickListener confirmListener,
                         final DialogInterface.OnClickListener cancelListener) {
        // 版本更新对话框的设置
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_System_Alert)
                .setTitle(version.getTitle())
                .setMessage(version.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 下载
                        new DownUtil(context, null, version.getUrl(), fileName, icoId).start();

                        // confirmListener is called unconditionally, so it must not be null.
                        confirmListener.onClick(dialog, which);

                        // 不消失对话框
                        try {
                            // getClass() is the AlertDialog subclass, so its superclass is Dialog,
                            // where mShowing is declared. If the lookup fails, the stack trace is
                            // printed and the dialog closes as usual.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // 版本普通更新对话框的设置
        if (!version.isForce()) {
            builder.setNegativeButton(R.string.later,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 取消掉对话框
                            dialog.cancel();

                            // cancelListener is optional here, unlike confirmListener.
                            if (cancelListener != null) {
                                cancelListener.onClick(dialog, which);
                            }

                            // 把mShowing设置回true
                            try {
                                // If the positive button had already cleared mShowing, the cancel
                                // above does nothing. Restoring true lets the automatic dismiss
                                // that follows the click actually close the dialog.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }

        this.dialog = builder.create();
    }

    public void show() {
        try {
            Log.e("show", "show");
            dialog.show();
        } catch (Exception e) {
            // Any failure in show is rethrown as IllegalArgumentException, with the original as
            // its cause and a message asking for the overlay permission.
            throw new IllegalArgumentException("Required '<uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />' !", e);
        }
    }
}
