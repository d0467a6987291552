/*
 * Downloads url into the file fileName on a new thread for each start call, writing 8 KB chunks to
 * disk. Progress goes to one notification, always posted under the same id, and to the optional
 * handler. Messages go out in order: start, then progress only when the whole percent changes,
 * then done or failed once the notification is finalised. On success the file's MD5 is stored
 * under apk_md5 through SPUtils; on any failure the file is deleted.
 */
package com.mitevex.train.sdsf.uitl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 在工作线程下载文件，通知栏显示进度；handler 收到 4 开始、3 进度(arg1 百分比)、1 完成、2 失败 */
public class DownUtil {
    /**
     * Reusing ID makes each notify replace the previous progress notification instead of adding a
     * new one.
     */
    private static final String CHANNEL = "download";
    private static final int ID = 1001;
    private final Context context;
    private final Handler handler;
    private final String url;
    private final String fileName;
    private final int icoId;

    public DownUtil(Context context, Handler handler, String url, String fileName, int icoId) {
        // Only the application context is kept, so the worker thread does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.url = url;
        this.fileName = fileName;
        this.icoId = icoId;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void send(int what, int arg1) {
        // A null handler is allowed; then only the notification reports progress.
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }

    private void download() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; creating the same channel id again does not
            // add a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icoId).setContentTitle("下载中").setOnlyAlertOnce(true).setOngoing(true);
        send(4, 0);
        notificationManager.notify(ID, builder.setProgress(100, 0, false).build());
        File file = new File(fileName);
        HttpURLConnection connection = null;
        // This starts as the failure code and becomes 1 only after the file is written and its MD5
        // stored, so every exception reports 2.
        int what = 2;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, including redirects and 206, goes to the failure path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length; total is then not positive, and every
            // percent stays 0.
            long total = connection.getContentLength();
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int read;
                // -1 is never a computed percent, so the first chunk is always reported, even at
                // 0%.
                int last = -1;
                while ((read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    done += read;
                    // done * 100 is computed as a long. For example, total 100000 and done 8192
                    // give 819200 / 100000 = 8, and later chunks that keep it at 8 send nothing.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != last) {
                        last = percent;
                        send(3, percent);
                        notificationManager.notify(ID, builder.setContentText(percent + "%").setProgress(100, percent, false).build());
                    }
                }
            } finally {
                // The output is closed before hashing so the MD5 covers every written byte.
                out.close();
                in.close();
            }
            SPUtils.put(context, "apk_md5", MD5Util.getFileMD5(file));
            builder.setContentTitle("下载完成");
            what = 1;
        } catch (Exception e) {
            // Removes the partial or empty file, so a failed download leaves nothing at fileName.
            file.delete();
            builder.setContentTitle("下载失败");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Clears the bar and the text and lets the user dismiss the notification, whose title now
        // reads done or failed.
        notificationManager.notify(ID, builder.setContentText(null).setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).build());
        send(what, 0);
    }
}
