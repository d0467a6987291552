package com.mitevex.train.sdsf.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.mitevex.train.sdsf.MainApplication;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.js.VideoActivityModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ProgressReportingTest {
    private static final String OK = "{\"respCode\":0,\"attribute\":{\"data\":{\"respCode\":\"SUCCESS\"}}}";
    private final List<String[]> posts = new CopyOnWriteArrayList<>();
    private volatile String reply = OK;
    private volatile boolean holdFirst;
    private HttpServer server;
    private VideoActivity a;
    private ReactContext rc;
    private VideoActivityModule m;
    private PolyvVideoView v;

    @Before
    public void open() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/count", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            posts.add(new String[]{ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("apiToken"),
                    URLDecoder.decode(body.substring("data=".length()), "UTF-8")});
            for (int i = 0; i < 250 && holdFirst && posts.size() < 2; i++) sleep();
            byte[] out = reply.getBytes(UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        PolyvSDKClient.putVideo("p1", 600000);
        PolyvSDKClient.putVideo("p2", 15000);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("name", "ClassPage")
                .putExtra("bussId", "b1").putExtra("type", true).putExtra("vid", "p1")
                .putExtra("COUNT_TIMING", "http://127.0.0.1:" + server.getAddress().getPort() + "/count");
        a = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
        rc = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        m = rc.getNativeModule(VideoActivityModule.class);
        v = a.findViewById(R.id.polyv_video_view);
        idle(100);
        m.setMyClassId("c1");
        m.setmyClassCourseId("cs1");
        m.setmyClassCourseVideoId("cv1");
        m.setdbNumber1("d1");
        m.setaccountId("a1");
        m.setToken("tk");
        m.setSvSuccess(true);
    }

    @After
    public void close() {
        server.stop(0);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays ms of video, waits for the posts expected by then and lets their replies reach the page. */
    private void play(long ms, int expected) throws Exception {
        idle(ms);
        for (int i = 0; i < 150 && posts.size() < expected; i++) sleep();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle(0);
        }
    }

    private List<Object> ev(String name) {
        List<Object> out = new ArrayList<>();
        for (Object[] e : rc.getJSModule(RCTDeviceEventEmitter.class).getEvents()) if (e[0].equals(name)) out.add(e[1]);
        return out;
    }

    private static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
    }

    @Test
    public void playingVideoPostsProgressAndTellsJs() throws Exception {
        m.showNetworkTip();
        play(10_500, 1);
        assertEquals(1, posts.size());
        assertEquals("tk", posts.get(0)[0]);
        assertTrue(Math.abs(Long.parseLong(decrypt(posts.get(0)[1])) - System.currentTimeMillis()) < 60_000);
        String[] data = decrypt(posts.get(0)[2]).split("%&!");
        assertEquals("c1|cs1|cv1|d1|a1|1", String.join("|", data[0], data[1], data[2], data[4], data[5], data[6]));
        assertTrue(data[3].startsWith("10_"));
        assertEquals(List.of(OK), ev("SaveVideoProgress"));
        assertEquals(View.GONE, a.findViewById(R.id.net_tip).getVisibility());
    }

    @Test
    public void throttleAndGatesHoldPostsBack() throws Exception {
        play(10_500, 1);
        play(5_000, 1);
        assertEquals(1, posts.size());
        play(5_000, 2);
        assertEquals(2, posts.size());
        m.setmyClassCourseVideoId("cv2");
        play(10_000, 2);
        assertEquals("reporting is off after a change of course video", 2, posts.size());
        m.setSvSuccess(true);
        m.setVpos("600");
        play(10_000, 2);
        assertEquals("resume point at the duration", 2, posts.size());
        m.setVpos("0");
        play(10_000, 3);
        assertEquals(3, posts.size());
        assertEquals(3, ev("SaveVideoProgress").size());
    }

    @Test
    public void replyForAnEarlierCourseVideoIsIgnored() throws Exception {
        holdFirst = true;
        idle(10_500);
        m.setmyClassCourseVideoId("cv2");
        m.setSvSuccess(true);
        play(10_000, 2);
        assertEquals(2, posts.size());
        assertEquals(1, ev("SaveVideoProgress").size());
    }

    @Test
    public void limitAndFailureReplies() throws Exception {
        reply = "{\"respCode\":0,\"respDesc\":\"today class hour limit!\",\"attribute\":{}}";
        play(10_500, 1);
        assertEquals(1, ev("showLearnLimitDialog").size());
        assertFalse(v.isPlaying());
        reply = "{\"respCode\":-1,\"attribute\":{\"data\":{\"respCode\":\"FAIL\"}}}";
        for (int n = 1; n <= 5; n++) {
            m.setStart();
            m.setSvSuccess(true);
            play(10_500, n + 1);
            assertEquals(n == 5 ? 1 : 0, ev("CountdownError").size());
        }
        reply = "{\"respCode\":-1,\"attribute\":{\"data\":{\"respCode\":\"INVALID_RESTART\"}}}";
        play(10_500, 7);
        assertEquals("请勿同时在多个设备学习", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(1, ev("CountdownError").size());
    }

    @Test
    public void playPauseAndCompletionEvents() throws Exception {
        m.setPause();
        assertEquals(1, ev("sendClickStopVideoEvent").size());
        m.setVpos("3");
        m.goplay("p2", "3");
        idle(100);
        assertEquals("3000_", ev("sendClickPlayVideoEvent").get(1).toString().substring(0, 5));
        m.setSvSuccess(true);
        play(16_000, 2);
        assertEquals(2, posts.size());
        int watched = 0;
        for (String[] post : posts) watched = Math.max(watched, Integer.parseInt(decrypt(post[2]).split("%&!")[3].split("_")[0]));
        assertTrue("completion posts the whole watch time", watched > 10);
        play(5_000, 2);
        assertEquals(2, posts.size());
    }
}
