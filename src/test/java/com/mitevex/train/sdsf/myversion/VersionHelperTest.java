package com.mitevex.train.sdsf.myversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.mitevex.train.sdsf.MainActivity;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.uitl.MD5Util;
import com.mitevex.train.sdsf.uitl.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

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
        boolean r = VersionHelper.getInstance().check(act, v, apk.getPath(), ICO, null, x -> cancels++);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    // Clicks; runs main-looper messages one by one until the button says end.
    private static List<String> click(Button b, String end) throws Exception {
        b.performClick();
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
        assertEquals("正在下载", seen.get(0));
        return seen;
    }

    @Test
    public void job() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VersionHelper.getInstance().init(act);
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        assertTrue(check(v("1.0.1", "/a.apk", false)));
        assertEquals("版本更新", text(R.id.tv_title));
        assertEquals("发现新版本 V1.0.1 是否更新?", text(R.id.tv_content));
        Button b = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        List<String> seen = click(b, "点击安装");
        assertEquals(seen.toString(), seen.size() - 2, seen.lastIndexOf("下载中(100%)"));
        NotificationManager nm = act.getSystemService(NotificationManager.class);
        assertEquals(ICO, shadowOf(nm).getAllNotifications().get(0).getSmallIcon().getResId());
        assertEquals(body.length, apk.length());
        assertEquals(MD5Util.getFileMD5(apk), SPUtils.get(act, "apk_md5", ""));

        b.performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("content://com.mitevex.train.sdsf.provider/files/up/a.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());

        assertTrue(check(v("1.0.1", "/a.apk", false)));
        assertEquals("点击安装", text(R.id.button));

        VersionHelper.getInstance().destory(act);
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        check(v("1.0.1", "/none.apk", false));
        Button b = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        assertTrue(click(b, "重新下载").contains("重新下载"));
        assertTrue(b.isEnabled());
        assertFalse(apk.exists());
    }

    @Test
    public void forcedExitCallsCancelListener() {
        check(v("2.0.0", "/a.apk", true));
        assertEquals("退出应用", text(R.id.exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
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
