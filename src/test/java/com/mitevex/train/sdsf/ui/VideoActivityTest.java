/*
 * Checks VideoActivity, the Polyv player page, as both the user and the JS module
 * VideoActivityModule drive it. There is no shared setup: each test builds its intent with
 * `intent()`, which also registers the test videos, then builds the page with `open`, so extras
 * can differ per test. Time moves only when the Robolectric main looper is idled. Player gestures
 * are fired by reflection on the listener fields of PolyvVideoView. Tests cover layout and React
 * roots, orientation and lifecycle, JS calls, gesture clamping, seek lock, in-video questions,
 * face-capture prompts and dialogs, and permission results.
 */
package com.mitevex.train.sdsf.ui;

import static android.os.Looper.getMainLooper;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.mitevex.train.sdsf.myversion.FaceConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Kept to drive lifecycle steps and configuration changes after setup.
     */
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;
    private VideoActivityModule module;
    private ReactContext reactContext;
    private PolyvVideoView videoView;

    private Intent intent() {
        PolyvSDKClient.putVideo("v1", 600000);
        // The tests show vq's question appears at 5 s and a wrong answer returns playback to 2 s.
        PolyvSDKClient.putVideo("vq", 60000, new PolyvQuestionVO(0, 5, "1+1=?", 1, 1, 2, false, "1", "2"));
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("name", "ClassPage").putExtra("bussId", "b1");
    }

    /**
     * Call after `intent()` so the videos exist. The React context and module are read only after
     * setup has built the page.
     */
    private void open(Intent pageIntent) {
        controller = Robolectric.buildActivity(VideoActivity.class, pageIntent).setup();
        activity = controller.get();
        reactContext = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        module = reactContext.getNativeModule(VideoActivityModule.class);
        videoView = find(R.id.polyv_video_view);
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Object> events(String name) {
        List<Object> out = new ArrayList<>();
        for (Object[] event : reactContext.getJSModule(RCTDeviceEventEmitter.class).getEvents()) {
            if (event[0].equals(name)) {
                out.add(event[1]);
            }
        }
        return out;
    }

    /**
     * The return type is inferred at the call site; a mismatched view type fails there with a
     * ClassCastException.
     */
    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    private ReactRootView reactRoot(int id) {
        // getChildAt(0) yields null for an empty container, which `jsDrivesThePlayer` relies on
        // for a page without the camera root.
        return (ReactRootView) ((ViewGroup) find(id)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private boolean shown(int id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    /** Plays the touch: n calls of the page's gesture listener on the player (end: last ends it). */
    private void gesture(String field, int n, boolean end) throws Exception {
        // Reads the private listener field by name; its type must declare `callback(boolean,
        // boolean)`. The first argument is true only on the first call, the second only on the
        // last call and only when `end` is set.
        Field listenerField = PolyvVideoView.class.getDeclaredField(field);
        listenerField.setAccessible(true);
        for (int i = 0; i < n; i++) {
            listenerField.getType().getMethod("callback", boolean.class, boolean.class).invoke(listenerField.get(videoView), i == 0, end && i == n - 1);
        }
    }

    @Test
    public void opensPlaysTurnsAndFollowsLifecycle() {
        // With these extras the page opens landscape, with a second React root for the camera.
        open(intent().putExtra("playMode", 3).putExtra("type", true).putExtra("vid", "v1").putExtra("isFace", true));
        ReactRootView main = reactRoot(R.id.fl_rn_content);
        assertEquals("ClassPage", main.getModuleName());
        assertEquals("b1", main.getAppProperties().getString("bussId"));
        assertEquals("PlayClassVideoCamera", reactRoot(R.id.rn_content).getModuleName());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        idle(100);
        assertTrue(videoView.isPlaying());
        assertEquals(1, events("sendClickPlayVideoEvent").size());
        // In landscape the download icon is hidden; Back is consumed and asks for portrait instead
        // of finishing.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(shown(R.id.img_download));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(shown(R.id.img_download));
        // Stopping pauses playback and sends one click-stop event.
        controller.pause().stop();
        assertFalse(videoView.isPlaying());
        assertEquals(1, events("sendClickStopVideoEvent").size());
        controller.restart().resume();
        assertTrue("left while playing, it plays again on return", videoView.isPlaying());
        module.setPause();
        controller.pause().stop().restart().resume();
        assertFalse("left paused, it stays paused", videoView.isPlaying());
        controller.destroy();
    }

    @Test
    public void jsDrivesThePlayer() {
        open(intent());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(shown(R.id.face_ontent));
        assertNull(reactRoot(R.id.rn_content));
        module.setVid("v1", "30");
        module.setPlay();
        // 2.1 s lets the 30 s start point take effect.
        idle(2100);
        assertTrue(videoView.getCurrentPosition() >= 30000);
        module.setPause();
        assertFalse(videoView.isPlaying());
        module.setStart();
        assertTrue(videoView.isPlaying());
        module.changeMediaDirection(1);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // An unknown vid ends in a toast carrying error code 20001.
        module.play("unknown");
        idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(error code 20001)"));
        module.goplay("v1", "0");
        idle(100);
        assertTrue(videoView.isPlaying() && videoView.getCurrentPosition() < 1000);
        module.goBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gesturesClampAndShowTheirViews() throws Exception {
        open(intent().putExtra("type", true).putExtra("vid", "v1"));
        idle(0);
        // Six steps up clamp volume at 100; one ending step down gives 90, and the volume view
        // hides once the gesture ends.
        gesture("onRightUp", 6, false);
        assertEquals(100, videoView.getVolume());
        assertEquals("音量 100%", text(R.id.polyv_player_volume_view));
        gesture("onRightDown", 1, true);
        assertFalse(shown(R.id.polyv_player_volume_view));
        assertEquals(90, videoView.getVolume());
        // Twelve steps down clamp brightness at 0; one ending step up gives 5.
        gesture("onLeftDown", 12, false);
        assertEquals(0, videoView.getBrightness(activity));
        assertTrue(shown(R.id.polyv_player_light_view));
        gesture("onLeftUp", 1, true);
        assertEquals(5, videoView.getBrightness(activity));
        module.setPause();
        int position = videoView.getCurrentPosition();
        gesture("onSwipeRight", 2, false);
        // Two steps preview +20 s against the 10:00 length of v1, and the seek lands only when the
        // ending call comes.
        assertEquals("快进 00:20 / 10:00", text(R.id.polyv_player_progress_view));
        gesture("onSwipeRight", 1, true);
        assertEquals(position + 20000, videoView.getCurrentPosition());
        // A two-call left swipe then leaves the position 10000 ms past the start point.
        gesture("onSwipeLeft", 2, true);
        assertEquals(position + 10000, videoView.getCurrentPosition());
        assertFalse(shown(R.id.polyv_player_progress_view));
        // Each tap toggles the media controller.
        gesture("onClick", 1, true);
        assertFalse(shown(R.id.polyv_player_media_controller));
        gesture("onClick", 1, true);
        assertTrue(shown(R.id.polyv_player_media_controller));
    }

    @Test
    public void seekLockUntilPlayStateLiftsIt() throws Exception {
        open(intent());
        // The lock is set before playing from 15 s: the seek bar is disabled and a full right
        // swipe leaves the position at 15000 ms.
        module.setIsSeekbarNoEnabel(true);
        module.setVid("v1", "15");
        module.setPlay();
        idle(100);
        assertFalse(find(R.id.sb_play).isEnabled());
        gesture("onSwipeRight", 4, true);
        assertEquals(15000, videoView.getCurrentPosition());
        module.setplay_state(true);
        module.goplay("v1", "181");
        // After play_state is set and playback restarts at 181 s, the bar is still disabled at 2.1
        // s and enabled by 3.1 s.
        idle(2100);
        assertFalse(find(R.id.sb_play).isEnabled());
        idle(1000);
        assertTrue(find(R.id.sb_play).isEnabled());
    }

    @Test
    public void questionAnswerTips() {
        open(intent().putExtra("type", true).putExtra("vid", "vq"));
        // Just past the 5 s question, which pauses playback.
        idle(5200);
        assertTrue(shown(R.id.polyv_player_question_view));
        assertEquals("1+1=?", text(R.id.tv_question));
        ViewGroup choices = find(R.id.ll_choices);
        assertEquals("2", ((TextView) choices.getChildAt(1)).getText());
        assertFalse(videoView.isPlaying());
        // The first choice is wrong: playback resumes at 2000 ms, and 3.1 s later it reaches the
        // question again.
        choices.getChildAt(0).performClick();
        assertEquals("回答错误，回到第2秒", text(R.id.tv_tips));
        assertTrue(videoView.isPlaying() && videoView.getCurrentPosition() == 2000);
        idle(3100);
        assertTrue(shown(R.id.polyv_player_question_view));
        assertTrue(shown(R.id.ll_choices));
        choices.getChildAt(1).performClick();
        assertEquals("回答正确", text(R.id.tv_tips));
        // After a right answer the question view hides within 3 s.
        idle(3000);
        assertFalse(shown(R.id.polyv_player_question_view));
    }

    @Test
    public void noQuestionWhenOffOrNotType0() {
        // Registered only for the `play("vt")` call below.
        PolyvSDKClient.putVideo("vt", 60000, new PolyvQuestionVO(1, 2, "?", 0, 0, -1, true, "a"));
        open(intent().putExtra("type", true).putExtra("vid", "vq"));
        // With questions off, vq plays straight past its 5 s question.
        module.setOpenQuestion(false);
        idle(6000);
        assertTrue(videoView.isPlaying());
        module.setOpenQuestion(true);
        module.play("vt");
        idle(3000);
        assertFalse(shown(R.id.polyv_player_question_view));
    }

    @Test
    public void pageCallsAndTaps() {
        open(intent());
        module.showNetworkTip();
        assertTrue(shown(R.id.net_tip));
        module.setIma_play(true);
        assertTrue(shown(R.id.img_paly_rl));
        module.setTxtPlay("继续学习");
        assertEquals("继续学习", text(R.id.txt_play));
        module.setImg("file:///cover.png");
        assertTrue(shown(R.id.logo));
        module.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // Both download controls send bussId b1; the play overlay sends it once as
        // onlinePlayClick.
        find(R.id.img_download).performClick();
        find(R.id.iv_download).performClick();
        find(R.id.img_paly_rl).performClick();
        assertEquals("[b1, b1]", events("onDownloadClick").toString());
        assertEquals("[b1]", events("onlinePlayClick").toString());
        module.setIma_play(false);
        module.hideDownload();
        assertFalse(shown(R.id.img_paly_rl));
        assertFalse(shown(R.id.img_download));
        find(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptCountdownConfirm() {
        open(intent().putExtra("isFace", true));
        idle(2000);
        // promptClose(false) closes the tips dialog after exactly 2000 ms: still showing at 1999,
        // gone at 2000.
        module.promptClose(true);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        module.promptClose(false);
        idle(1999);
        assertTrue(tips.isShowing());
        idle(1);
        assertFalse(tips.isShowing());
        module.setCaptureNumber(0, 2);
        module.setCaptureNumber(1, 1);
        // With a 3 s countdown the label reads 1s at 3000 ms, and startIdentify fires only at 4000
        // ms.
        module.timesCountdown(1, 3);
        idle(3000);
        assertEquals("1s", text(R.id.text_prompt_time));
        assertTrue(events("startIdentify").isEmpty());
        idle(1000);
        assertEquals(1, events("startIdentify").size());
        assertEquals("抓拍中", text(R.id.text_prompt));
        // Each later stage sets its own prompt text; the final stage hides the time label.
        module.timesCountdown(3, 2);
        assertEquals("第2次重新抓拍", text(R.id.text_prompt));
        module.timesCountdown(2, 0);
        assertEquals("已完成3次抓拍", text(R.id.text_prompt));
        assertFalse(shown(R.id.text_prompt_time));
        module.showFaceConfirmDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals(1, events("startFaceConfirm").size());
        assertFalse(dialog.isShowing());
        module.showFaceConfirmDialog();
        module.closeFaceConfirmDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A dialog built with no listeners still closes from its buttons without failing.
        Dialog noListeners = new FaceConfirmDialog.Builder(activity).setShowCancel(true).create();
        noListeners.show();
        noListeners.findViewById(R.id.btn_cancel).performClick();
        noListeners.findViewById(R.id.btn_update).performClick();
        assertFalse(noListeners.isShowing());
    }

    @Test
    public void blinkCheckIdentifiesAt3s() {
        open(intent().putExtra("isFace", true).putExtra("isAlive", true));
        // With isAlive set, the blink prompt and startIdentify both come at 3 s, a second earlier
        // than in the countdown above.
        module.timesCountdown(1, 5);
        idle(3000);
        assertEquals("请眨一眨眼", text(R.id.text_prompt));
        assertEquals(1, events("startIdentify").size());
    }

    @Test
    public void permissionAnswerReachesListener() {
        open(intent());
        // Starts at {0, -1} so the final assert proves both the code and the result were written.
        final int[] got = {0, -1};
        activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 7, new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int code, String[] permissions, int[] results) {
                got[0] = code;
                got[1] = results[0];
                return true;
            }
        });
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // The assert follows a pause/resume cycle, after which the listener has seen request code
        // 7 and result 0.
        controller.pause().resume();
        assertArrayEquals(new int[]{7, 0}, got);
    }
}
