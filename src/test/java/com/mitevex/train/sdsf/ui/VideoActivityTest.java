package com.mitevex.train.sdsf.ui;

import static android.os.Looper.getMainLooper;
import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.modules.core.PermissionListener;
import com.mitevex.train.sdsf.MainApplication;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.js.VideoActivityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private ActivityController<VideoActivity> c;
    private VideoActivity a;
    private VideoActivityModule m;
    private ReactContext rc;
    private PolyvVideoView v;

    private Intent intent() {
        PolyvSDKClient.putVideo("v1", 600000);
        PolyvSDKClient.putVideo("vq", 60000, new PolyvQuestionVO(0, 5, "1+1=?", 1, 1, 2, false, "1", "2"));
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("name", "ClassPage").putExtra("bussId", "b1");
    }

    private void open(Intent i) {
        c = Robolectric.buildActivity(VideoActivity.class, i).setup();
        a = c.get();
        rc = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        m = rc.getNativeModule(VideoActivityModule.class);
        v = f(R.id.polyv_video_view);
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Object> ev(String name) {
        List<Object> out = new ArrayList<>();
        for (Object[] e : rc.getJSModule(RCTDeviceEventEmitter.class).getEvents()) if (e[0].equals(name)) out.add(e[1]);
        return out;
    }

    private <T extends View> T f(int id) {
        return a.findViewById(id);
    }

    private ReactRootView rn(int id) {
        return (ReactRootView) ((ViewGroup) f(id)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) f(id)).getText().toString();
    }

    private boolean on(int id) {
        return f(id).getVisibility() == View.VISIBLE;
    }

    /** Plays the touch: n calls of the page's gesture listener on the player (end: last ends it). */
    private void g(String field, int n, boolean end) throws Exception {
        Field f = PolyvVideoView.class.getDeclaredField(field);
        f.setAccessible(true);
        for (int i = 0; i < n; i++)
            f.getType().getMethod("callback", boolean.class, boolean.class).invoke(f.get(v), i == 0, end && i == n - 1);
    }

    @Test
    public void job1_opensPlaysTurnsAndFollowsLifecycle() {
        open(intent().putExtra("playMode", 3).putExtra("type", true).putExtra("vid", "v1").putExtra("isFace", true));
        ReactRootView main = rn(R.id.fl_rn_content);
        assertEquals("ClassPage", main.getModuleName());
        assertEquals("b1", main.getAppProperties().getString("bussId"));
        assertEquals("PlayClassVideoCamera", rn(R.id.rn_content).getModuleName());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        idle(100);
        assertTrue(v.isPlaying());
        assertEquals(1, ev("sendClickPlayVideoEvent").size());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertFalse(on(R.id.img_download));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertTrue(on(R.id.img_download));
        c.pause().stop();
        assertFalse(v.isPlaying());
        assertEquals(1, ev("sendClickStopVideoEvent").size());
        c.destroy();
        assertNull(main.getModuleName());
        assertNull(rc.getCurrentActivity());
    }

    @Test
    public void job2_jsDrivesThePlayer() {
        open(intent());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(on(R.id.face_ontent));
        assertNull(rn(R.id.rn_content));
        m.setVid("v1", "30");
        m.setPlay();
        idle(2100);
        assertTrue(v.getCurrentPosition() >= 30000);
        m.setPause();
        assertFalse(v.isPlaying());
        m.setStart();
        assertTrue(v.isPlaying());
        m.changeMediaDirection(1);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        m.play("unknown");
        idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(error code 20001)"));
        m.goplay("v1", "0");
        idle(100);
        assertTrue(v.isPlaying() && v.getCurrentPosition() < 1000);
        m.goBack();
        assertTrue(a.isFinishing());
    }

    @Test
    public void job3_gesturesClampAndShowTheirViews() throws Exception {
        open(intent().putExtra("type", true).putExtra("vid", "v1"));
        idle(0);
        g("onRightUp", 6, false);
        assertEquals(100, v.getVolume());
        assertEquals("音量 100%", text(R.id.polyv_player_volume_view));
        g("onRightDown", 1, true);
        assertFalse(on(R.id.polyv_player_volume_view));
        assertEquals(90, v.getVolume());
        g("onLeftDown", 12, false);
        assertEquals(0, v.getBrightness(a));
        assertTrue(on(R.id.polyv_player_light_view));
        g("onLeftUp", 1, true);
        assertEquals(5, v.getBrightness(a));
        m.setPause();
        int p = v.getCurrentPosition();
        g("onSwipeRight", 2, false);
        assertEquals("快进 00:20 / 10:00", text(R.id.polyv_player_progress_view));
        g("onSwipeRight", 1, true);
        assertEquals(p + 20000, v.getCurrentPosition());
        g("onSwipeLeft", 2, true);
        assertEquals(p + 10000, v.getCurrentPosition());
        assertFalse(on(R.id.polyv_player_progress_view));
        g("onClick", 1, true);
        assertFalse(on(R.id.polyv_player_media_controller));
        g("onClick", 1, true);
        assertTrue(on(R.id.polyv_player_media_controller));
    }

    @Test
    public void job3_seekLockUntilPlayStateLiftsIt() throws Exception {
        open(intent());
        m.setIsSeekbarNoEnabel(true);
        m.setVid("v1", "15");
        m.setPlay();
        idle(100);
        assertFalse(f(R.id.sb_play).isEnabled());
        g("onSwipeRight", 4, true);
        assertEquals(15000, v.getCurrentPosition());
        m.setplay_state(true);
        m.goplay("v1", "181");
        idle(2100);
        assertFalse(f(R.id.sb_play).isEnabled());
        idle(1000);
        assertTrue(f(R.id.sb_play).isEnabled());
    }

    @Test
    public void job4_questionAnswerTips() {
        open(intent().putExtra("type", true).putExtra("vid", "vq"));
        idle(5200);
        assertTrue(on(R.id.polyv_player_question_view));
        assertEquals("1+1=?", text(R.id.tv_question));
        ViewGroup choices = f(R.id.ll_choices);
        assertEquals("2", ((TextView) choices.getChildAt(1)).getText());
        assertFalse(v.isPlaying());
        choices.getChildAt(0).performClick();
        assertEquals("回答错误，回到第2秒", text(R.id.tv_tips));
        assertTrue(v.isPlaying() && v.getCurrentPosition() == 2000);
        idle(3100);
        assertTrue(on(R.id.polyv_player_question_view));
        assertTrue(on(R.id.ll_choices));
        choices.getChildAt(1).performClick();
        assertEquals("回答正确", text(R.id.tv_tips));
        idle(3000);
        assertFalse(on(R.id.polyv_player_question_view));
    }

    @Test
    public void job4_noQuestionWhenOffOrNotType0() {
        PolyvSDKClient.putVideo("vt", 60000, new PolyvQuestionVO(1, 2, "?", 0, 0, -1, true, "a"));
        open(intent().putExtra("type", true).putExtra("vid", "vq"));
        m.setOpenQuestion(false);
        idle(6000);
        assertTrue(v.isPlaying());
        m.setOpenQuestion(true);
        m.play("vt");
        idle(3000);
        assertFalse(on(R.id.polyv_player_question_view));
    }

    @Test
    public void job5_pageCallsAndTaps() {
        open(intent());
        m.showNetworkTip();
        assertTrue(on(R.id.net_tip));
        m.setIma_play(true);
        assertTrue(on(R.id.img_paly_rl));
        m.setTxtPlay("继续学习");
        assertEquals("继续学习", text(R.id.txt_play));
        m.setImg("file:///cover.png");
        assertTrue(on(R.id.logo));
        m.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        f(R.id.img_download).performClick();
        f(R.id.iv_download).performClick();
        f(R.id.img_paly_rl).performClick();
        assertEquals("[b1, b1]", ev("onDownloadClick").toString());
        assertEquals("[b1]", ev("onlinePlayClick").toString());
        m.setIma_play(false);
        m.hideDownload();
        assertFalse(on(R.id.img_paly_rl));
        assertFalse(on(R.id.img_download));
        f(R.id.img_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void job6_promptCountdownConfirm() {
        open(intent().putExtra("isFace", true));
        idle(2000);
        m.promptClose(true);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        m.promptClose(false);
        idle(1999);
        assertTrue(tips.isShowing());
        idle(1);
        assertFalse(tips.isShowing());
        m.setCaptureNumber(0, 2);
        m.setCaptureNumber(1, 1);
        m.timesCountdown(1, 3);
        idle(3000);
        assertEquals("1s", text(R.id.text_prompt_time));
        assertTrue(ev("startIdentify").isEmpty());
        idle(1000);
        assertEquals(1, ev("startIdentify").size());
        assertEquals("抓拍中", text(R.id.text_prompt));
        m.timesCountdown(3, 2);
        assertEquals("第2次重新抓拍", text(R.id.text_prompt));
        m.timesCountdown(2, 0);
        assertEquals("已完成3次抓拍", text(R.id.text_prompt));
        assertFalse(on(R.id.text_prompt_time));
        m.showFaceConfirmDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_update).performClick();
        assertEquals(1, ev("startFaceConfirm").size());
        assertFalse(d.isShowing());
        m.showFaceConfirmDialog();
        m.closeFaceConfirmDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void job6_blinkCheckIdentifiesAt3s() {
        open(intent().putExtra("isFace", true).putExtra("isAlive", true));
        m.timesCountdown(1, 5);
        idle(3000);
        assertEquals("请眨一眨眼", text(R.id.text_prompt));
        assertEquals(1, ev("startIdentify").size());
    }

    @Test
    public void job7_permissionAnswerReachesListener() {
        open(intent());
        final int[] got = {0, -1};
        a.requestPermissions(new String[]{"android.permission.CAMERA"}, 7, new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int code, String[] p, int[] r) {
                got[0] = code;
                got[1] = r[0];
                return true;
            }
        });
        a.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        c.pause().resume();
        assertArrayEquals(new int[]{7, 0}, got);
    }
}
