package com.mitevex.train.sdsf.ui;

import static org.junit.Assert.*;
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
    private final BlockingQueue<String[]> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private VideoActivityCC page;
    private ReactContext ctx;
    private VideoActivityModule m;

    @Before
    public void open() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/count", ex -> {
            posts.add(new String[]{ex.getRequestHeaders().getFirst("token"), new String(ex.getRequestBody().readAllBytes())});
            byte[] b = "{\"respCode\":0,\"attribute\":{}}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        DWMediaPlayer.putVideo("v1", 600_000);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivityCC.class).putExtra("name", "CC")
                .putExtra("vid", "v1").putExtra("type", true)
                .putExtra("COUNT_TIMING", "http://127.0.0.1:" + server.getAddress().getPort() + "/count");
        page = Robolectric.buildActivity(VideoActivityCC.class, i).setup().get();
        ctx = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        m = ctx.getNativeModule(VideoActivityModule.class);
    }

    @After
    public void close() {
        server.stop(0);
    }

    private void idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private List<Object[]> events() {
        return ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEvents();
    }

    private int count(String name) {
        int n = 0;
        for (Object[] e : events()) if (e[0].equals(name)) n++;
        return n;
    }

    private Object last(String name) {
        Object d = null;
        for (Object[] e : events()) if (e[0].equals(name)) d = e[1];
        return d;
    }

    private int time() {
        return (Integer) last("sendPlayVideoEvent");
    }

    // s seconds after a seek/start to ms, JS was told ms + 1..2 s
    private void near(int s, int ms) {
        idle(s);
        assertTrue(time() > ms && time() <= ms + 2000);
    }

    private int vis(int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void moduleDrivesThePageAndPosts() throws Exception {
        assertEquals("CC", ((ReactRootView) ((FrameLayout) page.findViewById(R.id.fl_rn_content)).getChildAt(0)).getModuleName());
        near(2, 0);
        m.setVid("v1", "30");
        m.goplay("v1", "30");
        near(1, 30000);
        m.setPause();
        int n = count("sendPlayVideoEvent");
        idle(3);
        assertEquals(n, count("sendPlayVideoEvent"));
        m.setPlay();
        near(2, 30000);
        m.seekCC("100");
        near(1, 100000);
        m.setVpos("200");
        near(1, 200000);
        m.setIma_play(true);
        m.setTxtPlay("Play");
        m.showNetworkTip();
        assertEquals(View.VISIBLE, vis(R.id.img_paly_rl));
        assertEquals("Play", ((TextView) page.findViewById(R.id.txt_play)).getText().toString());
        assertEquals(View.VISIBLE, vis(R.id.net_tip));
        // calls a CC page ignores
        m.setToken("tk");
        m.hideDownload();
        m.showToast("x");
        m.setOpenQuestion(false);
        m.play("v1");
        m.setMyClassId("c1");
        m.setmyClassCourseId("cc1");
        m.setmyClassCourseVideoId("cv1");
        m.setdbNumber1("d1");
        m.setaccountId("a1");
        m.setSvSuccess(true);
        idle(11);
        String[] post = posts.poll(5, TimeUnit.SECONDS);
        assertEquals("", post[0]);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
        String plain = new String(c.doFinal(Base64.getDecoder().decode(URLDecoder.decode(post[1].substring(5), "UTF-8"))));
        assertTrue(plain, plain.matches("c1%&!cc1%&!cv1%&!1\\d_\\w{32}%&!d1%&!a1%&!1"));
        for (int i = 0; i < 100 && count("SaveVideoProgress") == 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(1, count("SaveVideoProgress"));
        assertEquals(View.GONE, vis(R.id.net_tip));
    }

    @Test
    public void questionsPauseOnlyWithTheFlagOn() {
        m.setCCQuetionString("[{\"id\":\"q1\",\"showTime\":40},{\"id\":\"q2\",\"showTime\":50}]");
        m.setQAFlag(true);
        m.goplay("v1", "30");
        idle(15);
        assertEquals(1, count("showCCQuestion"));
        assertTrue(last("showCCQuestion").toString().contains("\"q1\""));
        assertEquals(40000, time());
        idle(5);
        assertEquals(40000, time());
        m.setContinue();
        idle(15);
        assertEquals(2, count("showCCQuestion"));
        assertTrue(last("showCCQuestion").toString().contains("\"q2\""));
        assertEquals(50000, time());
        m.setQAFlag(false);
        m.setCCQuetionString("[{\"id\":\"q3\",\"showTime\":45}]");
        m.seekCC("35");
        m.setContinue();
        idle(20);
        assertEquals(2, count("showCCQuestion"));
        assertTrue(time() > 50000);
        m.removeTime();
        int n = count("sendPlayVideoEvent");
        idle(5);
        assertEquals(n, count("sendPlayVideoEvent"));
    }

    @Test
    public void seekLockStopsAtTheResumePoint() {
        m.goplay("v1", "60");
        idle(1);
        m.setIsSeekbarNoEnabel(true);
        m.seekCC("120");
        near(1, 60000);
        m.seekCC("10");
        near(1, 10000);
        m.setIsSeekbarNoEnabel(false);
        m.seekCC("120");
        near(1, 120000);
    }
}
