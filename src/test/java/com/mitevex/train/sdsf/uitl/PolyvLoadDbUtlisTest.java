/*
 * Robolectric tests that drive VideoActivityModule's download calls against a local HTTP server
 * which serves two byte arrays by vid. setUp starts the server, points the downloader at it
 * through the "polyv.server" property, boots MainActivity, takes the module and the recorded JS
 * events, and seeds one class with videos a, b and x. Downloads run on worker threads and report
 * through main-looper posts, so the tests poll the module's lists, sleeping and idling the looper
 * between polls. In these assertions a finished video shows state 3, a stopped one 2, and a failed
 * one 4.
 */
package com.mitevex.train.sdsf.uitl;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.mitevex.train.sdsf.MainActivity;
import com.mitevex.train.sdsf.MainApplication;
import com.mitevex.train.sdsf.greendao.VideoDownloadInfo;
import com.mitevex.train.sdsf.js.VideoActivityModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PolyvLoadDbUtlisTest {
    /**
     * Both arrays must exceed 1000 bytes, since the handler writes the first 1000 and then
     * body.length - 1000 more. At 300000 bytes, VIDEO_A takes several of the downloader's 64 KiB
     * reads.
     */
    private static final byte[] VIDEO_A = new byte[300000];
    private static final byte[] VIDEO_B = new byte[5000];
    private final CountDownLatch gate = new CountDownLatch(1);
    private volatile boolean hold; // the server sends 1000 bytes, then waits for the gate
    private HttpServer server;
    private VideoActivityModule module;
    private List<Object[]> events;

    private static class Answer implements Callback {
        String json;

        @Override
        public void invoke(Object... args) {
            json = (String) args[0];
        }
    }

    @Before
    public void setUp() throws IOException {
        // One nonzero byte lets assertArrayEquals tell the served content apart from an all-zero
        // file of the same length.
        VIDEO_A[7] = 7;
        // Port 0 lets the system choose a free port, which is read back when the server URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Strips the "/v/" prefix, so "/v/a" gives "a"; any other vid, such as x, gets a
                // 404 with no body.
                String vid = exchange.getRequestURI().getPath().substring(3);
                byte[] body = vid.equals("a") ? VIDEO_A : vid.equals("b") ? VIDEO_B : null;
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    // The first 1000 bytes are flushed before any wait, so the client gets its
                    // first progress report while the request is held.
                    out.write(body, 0, 1000);
                    out.flush();
                    try {
                        if (hold) {
                            gate.await(10, TimeUnit.SECONDS);
                        }
                    } catch (InterruptedException ignored) {
                    }
                    out.write(body, 1000, body.length - 1000);
                }
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool()); // a held request must not queue the others
        server.start();
        // The downloader fetches this base plus the vid, for example ".../v/a".
        System.setProperty("polyv.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/v/");
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext ctx = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        module = ctx.getNativeModule(VideoActivityModule.class);
        events = ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEvents();
        // Video x has no file on the server, so downloading it fails.
        module.addClassDetailInfo("{'accountId':'u1','classId':'c1','className':'C','courses':[{'courseId':'k1',"
                + "'learnSpeed':'0','videos':[{'myClassCourseVideoId':'cv1','vid':'a','title':'A'},"
                + "{'myClassCourseVideoId':'cv2','vid':'b'},{'myClassCourseVideoId':'cv3','vid':'x'}]}]}");
    }

    @After
    public void tearDown() {
        // Opening the gate ends any held request before the server stops.
        gate.countDown();
        server.stop(0);
    }

    /**
     * The sleep gives worker threads time to post their reports; idling the looper then runs those
     * listener calls.
     */
    private void idle() throws InterruptedException {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    private VideoDownloadInfo[] parse(String json) {
        return new Gson().fromJson(json, VideoDownloadInfo[].class);
    }

    /** "vid+state" of each listed video, e.g. "a3 b0". */
    private String states(int listType) {
        // The callback must already have run when getDownloadVideoList returns, because
        // answer.json is read on the next line.
        Answer answer = new Answer();
        module.getDownloadVideoList(listType, answer);
        StringBuilder sb = new StringBuilder();
        for (VideoDownloadInfo video : parse(answer.json)) {
            sb.append(video.vid).append(video.state).append(' ');
        }
        return sb.toString().trim();
    }

    private void waitFor(String all) throws InterruptedException {
        // Polls up to 500 times at about 20 ms each, roughly 10 s; on timeout the final assert
        // shows the actual states.
        for (int i = 0; i < 500 && !states(0).equals(all); i++) {
            idle();
        }
        assertEquals(all, states(0));
    }

    /** Names of the events JS got about vid, each once, in first-seen order. */
    private String told(String vid) {
        StringBuilder sb = new StringBuilder();
        for (Object[] event : events) {
            // event[1] is either the bare vid or a JSON object whose first field is the vid.
            String data = String.valueOf(event[1]);
            if ((data.equals(vid) || data.startsWith("{\"vid\":\"" + vid + "\"")) && sb.indexOf((String) event[0]) < 0) {
                sb.append(sb.length() > 0 ? " " : "").append(event[0]);
            }
        }
        return sb.toString();
    }

    @Test
    public void downloadsTwoVideosListsAndDeletes() throws Exception {
        module.setDownloadListener("a");
        module.setDownloadListener("b");
        module.downloadVideo("1", "a");
        module.downloadVideo("1", "b");
        // x was never requested, so its state stays 0.
        waitFor("a3 b3 x0");
        assertEquals("onDownloadProgress onDownloadSuccess", told("a"));
        assertEquals("onDownloadProgress onDownloadSuccess", told("b"));
        Answer answer = new Answer();
        module.getPolyvDownloadInfos(answer);
        VideoDownloadInfo[] infos = parse(answer.json);
        // Only the two finished downloads are listed, and the assertions below expect a before b.
        assertEquals(2, infos.length);
        File fileA = new File(infos[0].filePath);
        assertArrayEquals(VIDEO_A, Files.readAllBytes(fileA.toPath()));
        assertArrayEquals(VIDEO_B, Files.readAllBytes(new File(infos[1].filePath).toPath()));
        module.getDownloadClassList(2, answer);
        assertTrue(answer.json.contains("\"classId\":\"c1\""));
        module.getDownloadClassDetail("c1", answer);
        assertTrue(answer.json.contains("\"vid\":\"b\",\"classId\":\"c1\",\"courseId\":\"k1\""));
        assertTrue(answer.json.contains("\"state\":3"));
        // Deleting removes both the file and a's entry from the full list.
        module.deleteDownload("a");
        assertFalse(fileA.exists());
        assertEquals("b3 x0", states(0));
    }

    @Test
    public void stopsResumesAndFilters() throws Exception {
        // With hold set, the server stalls each download after 1000 bytes, keeping both in
        // progress.
        hold = true;
        module.setDownloadListener("a");
        module.downloadVideo("1", "a");
        module.downloadVideo("1", "b");
        // Only a has a listener, so its first event shows it is actually transferring.
        for (int i = 0; i < 500 && told("a").isEmpty(); i++) {
            idle();
        }
        assertEquals("a1 b1", states(1));
        module.stopDownload("a");
        assertEquals("a2 b1", states(1));
        module.stopAll();
        assertEquals("a2 b2", states(1));
        Answer answer = new Answer();
        module.getDownloadClassList(2, answer);
        // With nothing finished, list type 2 has no class.
        assertEquals("[]", answer.json);
        // Released requests finish, but stopped workers leave their read loop and report neither
        // success nor failure, so both stay at state 2.
        gate.countDown();
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals("a2 b2 x0", states(0));
        // The resumed request sends a Range header; the server ignores it and answers 200, so the
        // downloader rewrites the file from byte 0.
        module.startDownloadOne("a");
        waitFor("a3 b2 x0");
        assertEquals("a3", states(2));
        assertEquals("b2", states(1));
        module.getDownloadClassList(1, answer);
        assertTrue(answer.json.contains("\"classId\":\"c1\""));
    }

    @Test
    public void missingVidFailsAndUpdatesKeepState() throws Exception {
        module.setDownloadListener("x");
        module.downloadVideo("1", "x");
        // The 404 makes the downloader throw "HTTP 404", which is reported as a failure.
        waitFor("a0 b0 x4");
        assertEquals("x4", states(1));
        assertEquals("onDownloadFailed", told("x"));
        // The second-to-last event must be the list push carrying x's new state.
        Object[] list = events.get(events.size() - 2);
        assertEquals("sendNewDownloadData", list[0]);
        assertTrue(list[1].toString().contains("\"vid\":\"x\"") && list[1].toString().contains("\"state\":4"));
        // The update gives state 0, but the stored state stays 4, and vid and accountId are kept.
        module.updateVideoInfo("{'myClassCourseVideoId':'cv3','title':'New','state':0}");
        PolyvLoadDbUtlis store = PolyvLoadDbUtlis.getInstance();
        VideoDownloadInfo video = store.getVideoById("cv3").get(0);
        assertEquals("New x u1 4", video.title + " " + video.vid + " " + video.accountId + " " + video.state);
        // courseLearnRate under attribute.data becomes the course's learnSpeed.
        module.updateCourseData("{'attribute':{'data':{'courseId':'k1','courseLearnRate':'55'}}}");
        assertEquals("55", store.getCourseListByID("k1").get(0).learnSpeed);
        // A fresh instance over the same application must give the same answers, so the updates
        // are visible beyond the singleton.
        PolyvLoadDbUtlis again = new PolyvLoadDbUtlis(MainApplication.getInstance());
        assertEquals(store.getDownloadVideoList(0), again.getDownloadVideoList(0));
        assertEquals(store.getDownloadClassDetail("c1"), again.getDownloadClassDetail("c1"));
        assertTrue(again.getDownloadClassDetail("c1").contains("\"learnSpeed\":\"55\""));
    }
}
