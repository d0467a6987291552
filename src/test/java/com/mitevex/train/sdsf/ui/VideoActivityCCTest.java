/*
 * Checks VideoActivityCC, a page around a DWMediaPlayer, as the shared VideoActivityModule drives
 * it from JS. Playback is observed through sendPlayVideoEvent ticks, whose data is the position in
 * ms, while the main looper is advanced in whole seconds. Tests cover start, pause, seek, resume
 * point, question popups, the seek lock and one progress post to a local server. The server
 * records each post into a blocking queue, so the test can wait for it with a timeout.
 */
package com.mitevex.train.sdsf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mitevex.train.sdsf.MainApplication;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.js.VideoActivityModule;
import com.mitevex.train.sdsf.uitl.MD5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityCCTest {
    /**
     * Server threads add; the test thread polls with a 5 s timeout.
     */
    private final BlockingQueue<String[]> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private VideoActivityCC page;
    private ReactContext ctx;
    private VideoActivityModule module;

    @Before
    public void open() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/count", exchange -> {
            // Keeps the raw form body (`data=` plus URL-encoded Base64); decoding happens in the
            // test.
            posts.add(new String[]{exchange.getRequestHeaders().getFirst("token"), new String(exchange.getRequestBody().readAllBytes())});
            // A bare success with an empty attribute; the test still expects one SaveVideoProgress
            // event from it.
            byte[] reply = "{\"respCode\":0,\"attribute\":{}}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // v1 is 600 s long, so every seek in these tests stays inside it.
        DWMediaPlayer.putVideo("v1", 600_000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivityCC.class).putExtra("name", "CC")
                .putExtra("vid", "v1").putExtra("type", true)
                .putExtra("COUNT_TIMING", "http://127.0.0.1:" + server.getAddress().getPort() + "/count");
        page = Robolectric.buildActivity(VideoActivityCC.class, intent).setup().get();
        ctx = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        module = ctx.getNativeModule(VideoActivityModule.class);
    }

    @After
    public void close() {
        server.stop(0);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<Object[]> events() {
        return ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEvents();
    }

    private int count(String name) {
        int found = 0;
        for (Object[] event : events()) {
            if (event[0].equals(name)) {
                found++;
            }
        }
        return found;
    }

    /**
     * Data of the most recent event with that name, or null if none was sent.
     */
    private Object last(String name) {
        Object data = null;
        for (Object[] event : events()) {
            if (event[0].equals(name)) {
                data = event[1];
            }
        }
        return data;
    }

    /**
     * Position in ms from the latest tick; throws if no tick was sent yet.
     */
    private int time() {
        return (Integer) last("sendPlayVideoEvent");
    }

    // seconds after a seek/start to ms, JS was told ms + 1..2 s
    private void near(int seconds, int ms) {
        idle(seconds);
        // For example, `near(1, 30000)` accepts 30001 to 32000 ms.
        assertTrue(time() > ms && time() <= ms + 2000);
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void moduleDrivesThePageAndPosts() throws Exception {
        // The React root takes its module name from the `name` extra.
        assertEquals("CC", ((ReactRootView) ((FrameLayout) page.findViewById(R.id.fl_rn_content)).getChildAt(0)).getModuleName());
        near(2, 0);
        module.setVid("v1", "30");
        module.goplay("v1", "30");
        near(1, 30000);
        module.setPause();
        // The click-play payload is built from the vid and the 30000 ms start.
        assertEquals(MD5Util.getWatchInfo(null, "v1", 30000), last("sendClickPlayVideoEvent"));
        assertEquals(1, count("sendClickStopVideoEvent"));
        int ticks = count("sendPlayVideoEvent");
        idle(3);
        // No ticks arrive while paused.
        assertEquals(ticks, count("sendPlayVideoEvent"));
        module.setPlay();
        near(2, 30000);
        module.seekCC("100");
        near(1, 100000);
        // After seeking to 100 s, setVpos("200") does not move the CC player: a second later it is
        // near 101 s.
        module.setVpos("200");
        near(1, 101000);
        module.setIma_play(true);
        module.setTxtPlay("Play");
        module.showNetworkTip();
        assertEquals(View.VISIBLE, visibility(R.id.img_paly_rl));
        assertEquals("Play", ((TextView) page.findViewById(R.id.txt_play)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.net_tip));
        // calls a CC page ignores
        module.setToken("tk");
        module.hideDownload();
        module.showToast("x");
        module.setOpenQuestion(false);
        module.play("v1");
        module.changeMediaDirection(1);
        module.setStart();
        module.showFaceConfirmDialog();
        module.closeFaceConfirmDialog();
        // Unlike the calls above, these IDs and `setSvSuccess` take effect, as the decrypted post
        // below shows.
        module.setMyClassId("c1");
        module.setmyClassCourseId("cc1");
        module.setmyClassCourseVideoId("cv1");
        module.setdbNumber1("d1");
        module.setaccountId("a1");
        module.setSvSuccess(true);
        // 11 s crosses the 10 s reporting point.
        idle(11);
        String[] post = posts.poll(5, TimeUnit.SECONDS);
        // The token header is empty even though `setToken("tk")` was called.
        assertEquals("", post[0]);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
        // `substring(5)` drops the `data=` prefix before URL and Base64 decoding.
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(post[1].substring(5), "UTF-8"))));
        // The time field is 10–19 seconds, an underscore and 32 word characters.
        assertTrue(plain, plain.matches("c1%&!cc1%&!cv1%&!1\\d_\\w{32}%&!d1%&!a1%&!1"));
        // Waits up to 100 × 20 ms for the reply to be run on the main looper.
        for (int tries = 0; tries < 100 && count("SaveVideoProgress") == 0; tries++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(1, count("SaveVideoProgress"));
        assertEquals(View.GONE, visibility(R.id.net_tip));
        module.goBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void questionsPauseOnlyWithTheFlagOn() {
        // Questions at 40 s and 50 s. Starting at 30 s with the flag on, playback halts at exactly
        // 40000 ms and stays there until setContinue.
        module.setCCQuetionString("[{\"id\":\"q1\",\"showTime\":40},{\"id\":\"q2\",\"showTime\":50}]");
        module.setQAFlag(true);
        module.goplay("v1", "30");
        idle(15);
        assertEquals(1, count("showCCQuestion"));
        assertTrue(last("showCCQuestion").toString().contains("\"q1\""));
        assertEquals(40000, time());
        idle(5);
        assertEquals(40000, time());
        module.setContinue();
        idle(15);
        assertEquals(2, count("showCCQuestion"));
        assertTrue(last("showCCQuestion").toString().contains("\"q2\""));
        assertEquals(50000, time());
        // With the flag off, q3 at 45 s is skipped after seeking back to 35 s, and playback runs
        // past 50 s.
        module.setQAFlag(false);
        module.setCCQuetionString("[{\"id\":\"q3\",\"showTime\":45}]");
        module.seekCC("35");
        module.setContinue();
        idle(20);
        assertEquals(2, count("showCCQuestion"));
        assertTrue(time() > 50000);
        module.setCCQuetionString("[{\"id\":\"q4\",\"showTime\":60}]");
        module.setQAFlag(true);
        // From about 55 s, 10 s of play crosses q4 at 60 s while play_state is true. Turning it
        // off after that does not bring the question back.
        module.setplay_state(true);
        idle(10);
        module.setplay_state(false);
        idle(2);
        assertEquals(2, count("showCCQuestion"));
        // Stops the ticks for good: 5 more seconds add none.
        module.removeTime();
        int ticks = count("sendPlayVideoEvent");
        idle(5);
        assertEquals(ticks, count("sendPlayVideoEvent"));
    }

    @Test
    public void seekLockStopsAtTheResumePoint() {
        // After starting at 60 s with the lock on, a forward seek to 120 s stays at 60 s while a
        // backward seek to 10 s works. Once unlocked, 120 s is reached.
        module.goplay("v1", "60");
        idle(1);
        module.setIsSeekbarNoEnabel(true);
        module.seekCC("120");
        near(1, 60000);
        module.seekCC("10");
        near(1, 10000);
        module.setIsSeekbarNoEnabel(false);
        module.seekCC("120");
        near(1, 120000);
    }
}
