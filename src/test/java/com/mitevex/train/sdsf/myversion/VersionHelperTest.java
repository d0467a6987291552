package com.mitevex.train.sdsf.myversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.mitevex.train.sdsf.MainActivity;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.uitl.MD5Util;
import com.mitevex.train.sdsf.uitl.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VersionHelperTest {
    private static final int ICO = android.R.drawable.stat_sys_download;
    private final byte[] body = new byte[100000];
    private HttpServer server;
    private Activity act;
    private File apk;
    private int cancels, confirms;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.apk", e -> {
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        server.start();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        apk = new File(act.getFilesDir(), "up/a.apk");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Version v(String name, String path, boolean force) {
        return new Version(name, "http://127.0.0.1:" + server.getAddress().getPort() + path, "t", "m", force);
    }

    private boolean check(Version v) {
        boolean shown = VersionHelper.getInstance().check(act, v, apk.getPath(), ICO, null, x -> cancels++);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Runs the main looper one message at a time until the button says end; returns its texts. */
    private static List<String> run(Button b, String end) throws Exception {
        List<String> seen = new ArrayList<>();
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !seen.contains(end); i++) {
            if (l.isIdle()) {
                Thread.sleep(5);
            } else {
                l.runOneTask();
                seen.add(b.getText().toString());
            }
        }
        return seen;
    }

    @Test
    public void job() throws Exception {
        VersionHelper.getInstance().init(act);
        assertTrue(check(v("1.0.1", "/a.apk", false)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("版本更新", text(d, R.id.tv_title));
        assertEquals("发现新版本 V1.0.1 是否更新?", text(d, R.id.tv_content));
        Button b = d.findViewById(R.id.button);
        b.performClick();
        List<String> seen = run(b, "点击安装");
        assertEquals("正在下载", seen.get(0));
        assertTrue(seen.toString(), seen.indexOf("下载中(100%)") == seen.size() - 2);
        assertEquals("点击安装", seen.get(seen.size() - 1));
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(ICO, shadowOf(nm).getAllNotifications().get(0).getSmallIcon().getResId());
        assertEquals(body.length, apk.length());
        assertEquals(MD5Util.getFileMD5(apk), SPUtils.get(act, "apk_md5", ""));

        b.performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("content://com.mitevex.train.sdsf.provider/files/up/a.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());

        assertTrue(check(v("1.0.1", "/a.apk", false)));
        assertEquals("点击安装", text(ShadowDialog.getLatestDialog(), R.id.button));

        int n = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        VersionHelper.getInstance().destory(act);
        assertEquals(n - 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        check(v("1.0.1", "/none.apk", false));
        Button b = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        b.performClick();
        List<String> seen = run(b, "重新下载");
        assertEquals("正在下载", seen.get(0));
        assertEquals("重新下载", seen.get(seen.size() - 1));
        assertTrue(b.isEnabled());
        assertFalse(apk.exists());
    }

    @Test
    public void forcedExitCallsCancelListener() {
        check(v("2.0.0", "/a.apk", true));
        TextView exit = ShadowDialog.getLatestDialog().findViewById(R.id.exit);
        assertEquals("退出应用", exit.getText().toString());
        exit.performClick();
        assertEquals(1, cancels);
    }

    @Test
    public void notNewerShowsNothing() {
        assertFalse(check(v("1.0.0", "/a.apk", false)));
        assertFalse(check(v("0.9.9", "/a.apk", false)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionDialogUpdateStaysLaterCancels() throws Exception {
        new VersionDialog(act, v("1.0.1", "/a.apk", false), apk.getPath(), ICO,
                (x, w) -> confirms++, (x, w) -> cancels++).show();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirms);
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        for (int i = 0; i < 1000 && "".equals(SPUtils.get(act, "apk_md5", "")); i++) {
            Thread.sleep(5);
        }
        assertEquals(body.length, apk.length());

        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels);
        assertFalse(d.isShowing());
    }
}
