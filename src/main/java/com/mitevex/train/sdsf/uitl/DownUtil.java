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
    private static final String CHANNEL = "download";
    private static final int ID = 1001;
    private final Context context;
    private final Handler handler;
    private final String url, fileName;
    private final int icoId;

    public DownUtil(Context context, Handler handler, String url, String fileName, int icoId) {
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
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }

    private void download() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icoId).setContentTitle("下载中").setOnlyAlertOnce(true).setOngoing(true);
        send(4, 0);
        nm.notify(ID, b.setProgress(100, 0, false).build());
        File file = new File(fileName);
        HttpURLConnection c = null;
        int what = 2;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            long total = c.getContentLength();
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n, last = -1;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    if (p != last) {
                        last = p;
                        send(3, p);
                        nm.notify(ID, b.setContentText(p + "%").setProgress(100, p, false).build());
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            SPUtils.put(context, "apk_md5", MD5Util.getFileMD5(file));
            b.setContentTitle("下载完成");
            what = 1;
        } catch (Exception e) {
            file.delete();
            b.setContentTitle("下载失败");
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        nm.notify(ID, b.setContentText(null).setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).build());
        send(what, 0);
    }
}
