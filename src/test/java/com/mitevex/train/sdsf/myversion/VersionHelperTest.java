/*
 * Tests the in-app update flow against a local HTTP server that serves 100000 bytes at /a.apk. The
 * tests cover the dialog texts, the button labels during a download, the stored MD5, the install
 * intent, receiver registration, the system-download completion path, a failed download, a forced
 * update's exit button, the version comparison and the plain VersionDialog. Each test starts
 * MainActivity and downloads to up/a.apk under its files directory.
 */
package com.mitevex.train.sdsf.myversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VersionHelperTest {
    /**
     * Icon id passed to check and to VersionDialog for the download notification.
     */
    private static final int ICO = android.R.drawable.stat_sys_download;
    private final byte[] body = new byte[100000];
    private HttpServer server;
    private Activity act;
    private File apk;
    /**
     * Counters incremented by the cancel and confirm listeners and checked after clicks.
     */
    private int cancels;
    private int confirms;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which version() later reads back from the
        // server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /a.apk is registered, so any other path gets the server's 404.
        server.createContext("/a.apk", exchange -> {
            // The exact length is sent, so the client sees a content length and can compute
            // percentages.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test uses this target path; the up folder is not created here.
        apk = new File(act.getFilesDir(), "up/a.apk");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Version version(String name, String path, boolean force) {
        // Builds a Version that points at the local server; "t" and "m" fill the two text
        // arguments.
        return new Version(name, "http://127.0.0.1:" + server.getAddress().getPort() + path, "t", "m", force);
    }

    private boolean check(Version version) {
        // The tests treat check's result as whether a dialog was shown. Idling the main looper
        // afterwards runs anything check posted.
        boolean shown = VersionHelper.getInstance().check(act, version, apk.getPath(), ICO, view -> confirms++, view -> cancels++);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static String text(int id) {
        // Reads a TextView from the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    // Clicks; runs main-looper messages one by one until the button says end.
    private static List<String> click(Button button, String end) throws Exception {
        button.performClick();
        List<String> seen = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 2000 rounds. While the looper is idle it sleeps 5 ms so other threads can
        // post messages, which caps idle waiting at about ten seconds.
        for (int i = 0; i < 2000 && !seen.contains(end); i++) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                // The label is sampled after every message, so each intermediate text is recorded.
                seen.add(button.getText().toString());
            }
        }
        // The first label after the click must be the downloading one.
        assertEquals("正在下载", seen.get(0));
        return seen;
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init runs before the receivers are counted, so the count includes whatever it
        // registered.
        VersionHelper.getInstance().init(act);
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        assertTrue(check(version("1.0.1", "/a.apk", false)));
        assertEquals("版本更新", text(R.id.tv_title));
        assertEquals("发现新版本 V1.0.1 是否更新?", text(R.id.tv_content));
        Button button = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        List<String> seen = click(button, "点击安装");
        // The 100% label must come just before the last one. For example, seen [正在下载, 下载中(0%),
        // ..., 下载中(100%), 点击安装] of size n has it at index n - 2, with the end label last.
        assertEquals(seen.toString(), seen.size() - 2, seen.lastIndexOf("下载中(100%)"));
        // The whole body must have reached the file.
        assertEquals(body.length, apk.length());
        // The MD5 saved under apk_md5 must be the MD5 of the file on disk.
        assertEquals(MD5Util.getFileMD5(apk), SPUtils.get(act, "apk_md5", ""));

        // Clicking again, once the button offers install, must start the installer.
        button.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI for files/up/a.apk rather than a file path.
        assertEquals("content://com.mitevex.train.sdsf.provider/files/up/a.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Checking the same version again must offer install straight away instead of a new
        // download.
        assertTrue(check(version("1.0.1", "/a.apk", false)));
        assertEquals("点击安装", text(R.id.button));

        VersionHelper.getInstance().destroy(act);
        // destroy must unregister exactly one receiver.
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
    }

    /**
     * Shadow of DownloadManager whose query always returns one successful row, so any download id
     * looks finished.
     */
    @Implements(DownloadManager.class)
    public static class CompletedApkDownload extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_STATUS});
            cursor.addRow(new Object[]{"/storage/emulated/0/Download/a.apk", DownloadManager.STATUS_SUCCESSFUL});
            return cursor;
        }
    }

    @Test
    @Config(shadows = CompletedApkDownload.class)
    public void completedSystemDownloadOpensTheInstaller() {
        VersionHelper.getInstance().init(act);
        // The completion broadcast carries the id that submit returned.
        long downloadId = new Downloads().submit(act, version("1.0.1", "/a.apk", false));
        act.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer must open the download's content URI built from that id, with read
        // permission granted.
        assertEquals("content://downloads/all_downloads/" + downloadId, install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        // No handler serves /none.apk, so the download fails.
        check(version("1.0.1", "/none.apk", false));
        Button button = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        // The button must end on the retry label, stay clickable and leave no file behind.
        assertTrue(click(button, "重新下载").contains("重新下载"));
        assertTrue(button.isEnabled());
        assertFalse(apk.exists());
    }

    @Test
    public void forcedExitCallsCancelListener() {
        // A forced version must show an exit button whose click calls the cancel listener once.
        check(version("2.0.0", "/a.apk", true));
        assertEquals("退出应用", text(R.id.exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals(1, cancels);
    }

    @Test
    public void notNewerShowsNothing() {
        // 1.0.0 must not count as newer.
        assertFalse(check(version("1.0.0", "/a.apk", false)));
        // With the installed name set to 1.0.10, 1.0.9 must not count as newer. This requires a
        // numeric comparison of the parts (10 > 9), because as text "1.0.9" sorts after "1.0.10".
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).versionName = "1.0.10";
        assertFalse(check(version("1.0.9", "/a.apk", false)));
        // Neither call may show a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionDialogUpdateStaysLaterCancels() throws Exception {
        // Here the dialog takes DialogInterface listeners, unlike check's view listeners.
        new VersionDialog(act, version("1.0.1", "/a.apk", false), apk.getPath(), ICO,
                (dialog, which) -> confirms++, (dialog, which) -> cancels++).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive click must count one confirm and keep the dialog attached while the
        // download runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirms);
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        // Polls up to 1000 times, 5 ms apart, for apk_md5 to differ from the empty default, which
        // marks a finished download.
        for (int i = 0; i < 1000 && "".equals(SPUtils.get(act, "apk_md5", "")); i++) {
            Thread.sleep(5);
        }
        assertEquals(body.length, apk.length());
        // The negative button must count one cancel and dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels);
        assertFalse(dialog.isShowing());
    }
}
