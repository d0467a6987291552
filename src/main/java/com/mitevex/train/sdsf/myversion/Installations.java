/*
 * Listens for the system's download-complete broadcast. When the finished id is recorded in
 * Downloads.KEEPS and its local file name ends in ".apk", it starts the package installer on that
 * file. register has to run before the download finishes, and unregister pairs with it. Both go
 * through the application context, so the registration is not tied to the activity that made it.
 */
package com.mitevex.train.sdsf.myversion;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.io.File;

class Installations {
    public void register(Context context) {

        Context applicationContext = context.getApplicationContext();
        applicationContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregister(Context context) {
        // Calling this without a matching register, or calling it twice, makes unregisterReceiver
        // throw IllegalArgumentException.
        context.getApplicationContext().unregisterReceiver(downloadReceiver);
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 is the fallback when the extra is missing. submit records only ids returned by
            // enqueue, so such a broadcast falls through to the return below.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (!Downloads.KEEPS.contains(downloadId)) {
                return;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Queries only this id. An empty cursor skips the install, and the finally block
            // closes the cursor on every path.
            Cursor c = dm.query(query);
            try {
                if (c.moveToFirst()) {
                    String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                    // The local file name can be null, and any file that is not an APK is left
                    // alone.
                    if (filePath != null && filePath.endsWith(".apk")) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 7.0 起不能把 file:// Uri 交给其他应用，改用下载管理器提供的 content Uri
                            intent2.setDataAndType(dm.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
                        } else {
                            intent2.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                        }
                        // NEW_TASK is needed because the receiver's context is not an activity.
                        // The read grant lets the installer open the content Uri from the 7.0+
                        // branch.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent2);
                    }
                }
            } finally {
                c.close();
            }
        }
    };
}
