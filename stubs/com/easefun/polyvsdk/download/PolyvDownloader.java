// Stand-in for the Polyv SDK's video downloader: fetches one vid's file over HTTP into the download
// folder (<external files dir, else files dir>/polyvdownload/<vid>.mp4) on a worker thread, resuming a
// partial file with a Range request. The server is the system property "polyv.server", a base URL:
// the file URL is that base + vid (e.g. -Dpolyv.server=http://localhost:8080/videos/). Listener calls
// arrive on the main thread; after stop() no success or failure is reported.
package com.easefun.polyvsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvDownloader {
    public interface Listener {
        void onProgress(long current, long total);

        void onSuccess(File file);

        void onFailure(String reason);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String vid;
    private final File file;
    private final Listener listener;
    private volatile Thread worker;
    private Thread last;

    public PolyvDownloader(Context context, String vid, Listener listener) {
        File base = context.getExternalFilesDir(null);
        this.vid = vid;
        this.file = new File(new File(base != null ? base : context.getFilesDir(), "polyvdownload"), vid + ".mp4");
        this.listener = listener;
    }

    /** Starts (or resumes) the download unless it is running. */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        final Thread previous = last;
        worker = last = new Thread() {
            @Override
            public void run() {
                try {
                    // A stopped worker may still be finishing a read: let it end before touching the file.
                    if (previous != null) {
                        previous.join();
                    }
                    fetch(this);
                } catch (final Exception e) {
                    if (worker == this) {
                        worker = null;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(e.toString());
                            }
                        });
                    }
                }
            }
        };
        last.start();
    }

    public synchronized void stop() {
        worker = null;
    }

    /** Stops and removes the file. */
    public void delete() {
        stop();
        file.delete();
    }

    private void fetch(Thread me) throws IOException {
        String server = System.getProperty("polyv.server");
        if (server == null) {
            throw new IOException("polyv.server not set");
        }
        long have = file.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(server + vid).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code);
            }
            if (code == 200) {
                have = 0;
            }
            long length = connection.getContentLengthLong();
            final long total = length < 0 ? -1 : have + length;
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, have > 0);
            try {
                byte[] buf = new byte[65536];
                int read;
                while (worker == me && (read = in.read(buf)) > 0) {
                    out.write(buf, 0, read);
                    have += read;
                    final long current = have;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(current, total);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        synchronized (this) {
            if (worker != me) {
                return;
            }
            worker = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(file);
            }
        });
    }
}
