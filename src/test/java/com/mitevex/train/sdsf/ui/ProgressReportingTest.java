/*
 * Checks that a VideoActivity playing a Polyv video posts encrypted progress to the COUNT_TIMING
 * URL and passes each reply on to JS as a device event or page action. A JDK HttpServer on a free
 * local port records every post and answers with the current `reply`. Each test moves playback
 * forward by advancing the Robolectric main looper. It then waits in real time, because the server
 * answers on its own threads and its replies must be run back on the main looper. Setup builds the
 * page first, then gives the module the course IDs and token, and calls `setSvSuccess(true)` last.
 */
package com.mitevex.train.sdsf.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
    /**
     * Success reply; tests expect this exact text as the SaveVideoProgress event payload.
     */
    private static final String OK = "{\"respCode\":0,\"attribute\":{\"data\":{\"respCode\":\"SUCCESS\"}}}";
    /**
     * Server threads append while the test thread reads, hence a copy-on-write list. Each entry
     * holds the token header, the apiToken header and the URL-decoded `data` value.
     */
    private final List<String[]> posts = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the handler reads it on server threads while tests swap it between plays.
     */
    private volatile String reply = OK;
    /**
     * When true, the first reply is held until a second post arrives, so a stale reply can land
     * after the course video changed.
     */
    private volatile boolean holdFirst;
    private HttpServer server;
    private VideoActivity activity;
    private ReactContext reactContext;
    private VideoActivityModule module;
    private PolyvVideoView videoView;

    @Before
    public void open() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back to build the COUNT_TIMING URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/count", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // Assumes the form body starts with `data=`; the remainder is decoded so `decrypt`
            // gets plain Base64.
            posts.add(new String[]{exchange.getRequestHeaders().getFirst("token"), exchange.getRequestHeaders().getFirst("apiToken"),
                    URLDecoder.decode(body.substring("data=".length()), "UTF-8")});
            // Only the first request waits: a later one already finds two posts. The wait is
            // capped at 250 × 20 ms = 5 s so a missing second post cannot hang the server.
            for (int i = 0; i < 250 && holdFirst && posts.size() < 2; i++) {
                sleep();
            }
            byte[] out = reply.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        // A pooled executor lets the second post be accepted while the first handler is still
        // sleeping in the hold loop.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Lengths are in ms: `setVpos("600")` later equals p1's full length, and p2 is 15 s long.
        PolyvSDKClient.putVideo("p1", 600000);
        PolyvSDKClient.putVideo("p2", 15000);
        Intent pageIntent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("name", "ClassPage")
                .putExtra("bussId", "b1").putExtra("type", true).putExtra("vid", "p1")
                .putExtra("COUNT_TIMING", "http://127.0.0.1:" + server.getAddress().getPort() + "/count");
        activity = Robolectric.buildActivity(VideoActivity.class, pageIntent).setup().get();
        reactContext = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        module = reactContext.getNativeModule(VideoActivityModule.class);
        videoView = activity.findViewById(R.id.polyv_video_view);
        // Lets the page start playing p1 before the module setters run.
        idle(100);
        module.setMyClassId("c1");
        module.setmyClassCourseId("cs1");
        module.setmyClassCourseVideoId("cv1");
        module.setdbNumber1("d1");
        module.setaccountId("a1");
        module.setToken("tk");
        // The tests show posting stops after a course video change until this is called again, so
        // it must come after the IDs.
        module.setSvSuccess(true);
    }

    @After
    public void close() {
        server.stop(0);
    }

    /**
     * A real 20 ms pause; an interrupt just ends the pause early and the caller's loop goes on.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Runs main-looper tasks due within `ms` of fake time, with no real waiting.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays ms of video, waits for the posts expected by then and lets their replies reach the page. */
    private void play(long ms, int expected) throws Exception {
        // `expected` is the running total of posts, not the new ones. The first loop waits up to
        // 150 × 20 ms = 3 s for it. The ten sleep/idle rounds then run reply callbacks the server
        // threads posted to the main looper.
        idle(ms);
        for (int i = 0; i < 150 && posts.size() < expected; i++) {
            sleep();
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle(0);
        }
    }

    private List<Object> events(String name) {
        List<Object> out = new ArrayList<>();
        // The emitter keeps every event as {name, data}; only the data of matching names is kept,
        // in order.
        for (Object[] event : reactContext.getJSModule(RCTDeviceEventEmitter.class).getEvents()) {
            if (event[0].equals(name)) {
                out.add(event[1]);
            }
        }
        return out;
    }

    /**
     * Reverses the page's payload encoding: Base64, then AES/ECB with PKCS5 padding and a fixed
     * 16-byte key; fields are joined by `%&!`.
     */
    private static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
    }

    @Test
    public void playingVideoPostsProgressAndTellsJs() throws Exception {
        // Shows the network tip first so the final assert proves a successful reply hides it.
        module.showNetworkTip();
        // 10.5 s of playback crosses the first 10 s reporting point, so exactly one post is
        // expected.
        play(10_500, 1);
        assertEquals(1, posts.size());
        assertEquals("tk", posts.get(0)[0]);
        // Fields: 0–2 class, course and course-video IDs, 3 the watch-time token, 4 dbNumber, 5
        // accountId, 6 a trailing flag.
        String[] data = decrypt(posts.get(0)[2]).split("%&!");
        assertEquals("c1|cs1|cv1|d1|a1|1", String.join("|", data[0], data[1], data[2], data[4], data[5], data[6]));
        // The watch-time token starts with the seconds watched (10), then an underscore.
        assertTrue(data[3].startsWith("10_"));
        assertEquals(List.of(OK), events("SaveVideoProgress"));
        assertEquals(View.GONE, activity.findViewById(R.id.net_tip).getVisibility());
    }

    @Test
    public void throttleAndGatesHoldPostsBack() throws Exception {
        // Trace: 10.5 s gives post 1; at 15.5 s there is still one (throttled); at 20.5 s post 2
        // goes out.
        play(10_500, 1);
        play(5_000, 1);
        assertEquals(1, posts.size());
        play(5_000, 2);
        assertEquals(2, posts.size());
        module.setmyClassCourseVideoId("cv2");
        play(10_000, 2);
        assertEquals("reporting is off after a change of course video", 2, posts.size());
        module.setSvSuccess(true);
        // A resume point equal to p1's 600000 ms length keeps posting off; setting it back to 0
        // lets the next 10 s produce post 3.
        module.setVpos("600");
        play(10_000, 2);
        assertEquals("resume point at the duration", 2, posts.size());
        module.setVpos("0");
        play(10_000, 3);
        assertEquals(3, posts.size());
        assertEquals(3, events("SaveVideoProgress").size());
    }

    @Test
    public void replyForAnEarlierCourseVideoIsIgnored() throws Exception {
        // The first reply is held on the server while the course video changes. Only the second
        // post's reply may produce a SaveVideoProgress event.
        holdFirst = true;
        // Plain idle, not `play`, so the test does not wait for the held reply.
        idle(10_500);
        module.setmyClassCourseVideoId("cv2");
        module.setSvSuccess(true);
        play(10_000, 2);
        assertEquals(2, posts.size());
        assertEquals(1, events("SaveVideoProgress").size());
    }

    @Test
    public void limitAndFailureReplies() throws Exception {
        // respCode 0 with the limit text and no inner data makes the page emit
        // showLearnLimitDialog and stop the video.
        reply = "{\"respCode\":0,\"respDesc\":\"today class hour limit!\",\"attribute\":{}}";
        play(10_500, 1);
        assertEquals(1, events("showLearnLimitDialog").size());
        assertFalse(videoView.isPlaying());
        reply = "{\"respCode\":-1,\"attribute\":{\"data\":{\"respCode\":\"FAIL\"}}}";
        // Each round restarts playback and reporting. `n + 1` counts the earlier limit post.
        // CountdownError appears only on the fifth FAIL reply in a row.
        for (int n = 1; n <= 5; n++) {
            module.setStart();
            module.setSvSuccess(true);
            play(10_500, n + 1);
            assertEquals(n == 5 ? 1 : 0, events("CountdownError").size());
        }
        // One more failure whose attribute has no data raises CountdownError from 1 to 2.
        reply = "{\"respCode\":-1,\"attribute\":{}}";
        play(10_500, 7);
        assertEquals("a failure with no inner data", 2, events("CountdownError").size());
        // INVALID_RESTART shows an alert with this title instead of another CountdownError.
        reply = "{\"respCode\":-1,\"attribute\":{\"data\":{\"respCode\":\"INVALID_RESTART\"}}}";
        play(10_500, 8);
        assertEquals("请勿同时在多个设备学习", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, events("CountdownError").size());
        reply = "";
        play(10_500, 9);
        reply = "<html></html>";
        play(10_500, 10);
        assertEquals("empty and non-JSON replies are dropped", 2, events("CountdownError").size());
        // With the server stopped the post cannot connect; `expected` stays 10 since no new post
        // can be recorded.
        server.stop(0);
        module.setStart();
        module.setSvSuccess(true);
        play(10_500, 10);
        assertTrue("a post that cannot connect tells JS", events("NetTimeOut").contains(true));
    }

    @Test
    public void playAndCompletionEvents() throws Exception {
        // p2 is 15 s long; starting at 9 s, 9 more seconds reach its end.
        module.setVpos("9");
        module.goplay("p2", "9");
        idle(100);
        // Index 1 is the second click-play event, because the first one came from opening p1; the
        // payload starts with the start position in ms.
        assertEquals("9000_", events("sendClickPlayVideoEvent").get(1).toString().substring(0, 5));
        module.setSvSuccess(true);
        play(9_000, 1);
        assertEquals(1, posts.size());
        assertEquals("completion posts the whole watch time", String.valueOf(videoView.getWatchTimeDuration()), decrypt(posts.get(0)[2]).split("%&!")[3].split("_")[0]);
        assertEquals("the completion reply reaches JS", List.of(OK), events("SaveVideoProgress"));
        // After completion, a further 5 s of play sends nothing new.
        play(5_000, 1);
        assertEquals(1, posts.size());
    }
}
