package com.mitevex.train.sdsf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.mitevex.train.sdsf.Bean.PlayVideoProgress;
import com.mitevex.train.sdsf.MainApplication;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.js.JsEventSender;
import com.mitevex.train.sdsf.uitl.AESUtil;
import com.mitevex.train.sdsf.uitl.MD5Util;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;

import okhttp3.Call;

/**
 * The CC video page, played by DWMediaPlayer, driven by VideoActivityModule; names mean what they
 * mean on VideoActivity. It gets no setToken, so its progress posts carry an empty token header.
 */
public class VideoActivityCC extends FragmentActivity implements DefaultHardwareBackBtnHandler {
    private String myClassCourseId = "";
    private String myClassCourseVideoId = "";
    private String myPostClassCourseVideoId = "";
    private String dbNumber1 = "";
    private String accountId = "";
    private String bussId = "";
    private String COUNT_TIMING = "";
    private String Vid = "";
    private int v_pos;            // resume point (s); with the seek lock on, no seek passes it
    private boolean svSuccess;    // 为true时才上报学习进度
    private boolean isSeekbarNoEnabel;
    private boolean qaFlag;
    private boolean wasPlaying;
    private boolean play_state;   // true: no questions, no progress, no time events
    private int watched;          // seconds played since the current video was loaded
    private int lastTimeDuration; // watched at the last progress post
    private int lastPos;          // position (ms) at the last tick or seek
    /**
     * Questions from setCCQuetionString: a JSON array of objects, each with "showTime" (seconds
     * into the video), e.g. [{"id":"q1","showTime":30,"title":"..."}]. JS gets the whole object.
     */
    private JSONArray questions = new JSONArray();
    private boolean[] shown = new boolean[0];

    private DWMediaPlayer player;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private View img_paly_rl;
    private View net_tip;
    private TextView txt_play;
    private final Handler handler = new Handler();

    /** The page timer: one tick a second while a video is loaded, until removeTime. */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            int pos = player.getCurrentPosition();
            if (player.isPlaying() && !play_state) {
                watched++;
                for (int index = 0; qaFlag && index < questions.length(); index++) {
                    int showTimeMs = questions.optJSONObject(index).optInt("showTime") * 1000;
                    // Reached this question's time since the last tick: stop right at it, once.
                    if (!shown[index] && lastPos <= showTimeMs && pos >= showTimeMs) {
                        shown[index] = true;
                        // Silent, as the Polyv player's question stop: JS hears of the question.
                        player.pause();
                        player.seekTo(showTimeMs);
                        pos = showTimeMs;
                        JsEventSender.getInstance().showCCQuestion(ctx(), questions.optJSONObject(index).toString());
                        break;
                    }
                }
                JsEventSender.getInstance().sendPlayVideoEvent(pos, ctx());
                if (svSuccess) {
                    saveVideoProgress(myClassCourseVideoId);
                }
            }
            // Moves while play_state holds too: a question passed then is not shown later.
            lastPos = pos;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cc);
        Intent intent = getIntent();
        bussId = intent.getStringExtra("bussId");
        COUNT_TIMING = intent.getStringExtra("COUNT_TIMING");
        img_paly_rl = findViewById(R.id.img_paly_rl);
        txt_play = findViewById(R.id.txt_play);
        net_tip = findViewById(R.id.net_tip);
        img_paly_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsEventSender.getInstance().onlinePlayClick(ctx(), bussId);
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        player = new DWMediaPlayer();
        player.setOnPreparedListener(new DWMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(DWMediaPlayer mp) {
                lastPos = v_pos * 1000;
                mp.seekTo(lastPos);
                startPlayback();
            }
        });
        player.setOnCompletionListener(new DWMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(DWMediaPlayer mp) {
                // As on VideoActivity: the whole watch time is posted once, unthrottled.
                if (svSuccess) {
                    post(watched, myClassCourseVideoId);
                }
            }
        });
        player.setOnErrorListener(new DWMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(DWMediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoActivityCC.this, "当前视频无法播放，请向管理员反馈(error code 20001)", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mReactInstanceManager = ((MainApplication) getApplication())
                .getReactNativeHost().getReactInstanceManager();
        mReactRootView = new ReactRootView(this);
        Bundle mBundle = new Bundle();
        mBundle.putString("bussId", bussId);
        mBundle.putString("classBeanJson", intent.getStringExtra("classBeanJson"));
        mReactRootView.startReactApplication(mReactInstanceManager, intent.getStringExtra("name"), mBundle);
        ((FrameLayout) findViewById(R.id.fl_rn_content)).addView(mReactRootView);

        // When the type extra is set, the intent's vid plays at once (as on VideoActivity).
        if (intent.getBooleanExtra("type", false)) {
            play(intent.getStringExtra("vid"));
        }
    }

    private ReactContext ctx() {
        return mReactInstanceManager.getCurrentReactContext();
    }

    /** Loads vid (it starts at the resume point) and restarts the page timer; "" does nothing. */
    private void play(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        img_paly_rl.setVisibility(View.GONE);
        player.release();
        Vid = vid;
        watched = 0;
        lastTimeDuration = 0;
        player.setVideoId(vid);
        player.prepareAsync();
        handler.removeCallbacks(timer);
        handler.postDelayed(timer, 1000);
    }

    /** Seeks to ms; with the seek lock on, a target at or past v_pos goes to v_pos. */
    private void seek(int ms) {
        if (isSeekbarNoEnabel && ms >= v_pos * 1000) {
            ms = v_pos * 1000;
        }
        player.seekTo(ms);
        lastPos = player.getCurrentPosition();
    }

    public void setPlay() {
        OkHttpUtils.getInstance().cancelTag(this);
        svSuccess = false;
        play(Vid);
    }

    /**
     * Starts playback; as VideoActivity's onPlay, a start drops pending posts, turns reporting
     * off and sends JS the watch info of the resume point.
     */
    private void startPlayback() {
        if (player.isPlaying()) {
            return;
        }
        player.start();
        if (player.isPlaying()) {
            OkHttpUtils.getInstance().cancelTag(this);
            svSuccess = false;
            JsEventSender.getInstance().sendClickPlayVideoEvent(MD5Util.getWatchInfo(bussId, Vid, v_pos * 1000), ctx());
        }
    }

    /** Pauses playback; as VideoActivity's onPause, JS hears it stopped. */
    private void pausePlayback() {
        if (player.isPlaying()) {
            player.pause();
            JsEventSender.getInstance().sendClickStopVideoEvent(ctx());
        }
    }

    public void setPause() {
        pausePlayback();
    }

    public void setIsSeekbarNoEnabel(boolean isSeekbarNoEnabel) {
        this.isSeekbarNoEnabel = isSeekbarNoEnabel;
    }

    /** 设置vid和最后的播放进度（秒） */
    public void setVid(String vid, String pos) {
        OkHttpUtils.getInstance().cancelTag(this);
        Vid = vid;
        v_pos = Integer.valueOf(pos);
        lastTimeDuration = 0;
    }

    /** Same as setVid, but it also turns reporting off and plays the vid. */
    public void goplay(String vid, String pos) {
        setVid(vid, pos);
        svSuccess = false;
        play(vid);
    }

    public void setSvSuccess(boolean svSuccess) {
        this.svSuccess = svSuccess;
    }

    public void showNetworkTip() {
        net_tip.setVisibility(View.VISIBLE);
    }

    public void setIma_play(boolean state) {
        img_paly_rl.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public void setplay_state(boolean state) {
        this.play_state = state;
    }

    /** Also replaces bussId, which names the class in every progress post and RN event. */
    public void setMyClassId(String myClassId) {
        this.bussId = myClassId;
    }

    public void setmyClassCourseId(String myClassCourseId) {
        this.myClassCourseId = myClassCourseId;
    }

    /** Changing the course video turns reporting off until setSvSuccess(true). */
    public void setmyClassCourseVideoId(String myClassCourseVideoId) {
        this.myClassCourseVideoId = myClassCourseVideoId;
        svSuccess = false;
    }

    public void setaccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setdbNumber1(String dbNumber1) {
        this.dbNumber1 = dbNumber1;
    }

    public void setTxtPlay(String text) {
        txt_play.setText(text);
    }

    /** Sets the resume point (s), also the seek lock's limit; playback stays where it is. */
    public void setVpos(String pos) {
        v_pos = Integer.valueOf(pos);
    }

    /** Replaces the questions (shape above); each shows at most once. Bad JSON means none. */
    public void setCCQuetionString(String json) {
        try {
            questions = new JSONArray(json);
        } catch (Exception e) {
            questions = new JSONArray();
        }
        shown = new boolean[questions.length()];
    }

    /** On: playback stops at each question's time and JS is told to show it. Off: it runs past. */
    public void setQAFlag(Boolean ccQAFlag) {
        qaFlag = Boolean.TRUE.equals(ccQAFlag);
    }

    /** Resumes playback, e.g. after a question was answered. */
    public void setContinue() {
        startPlayback();
    }

    /** Stops the page timer (until the next video is loaded). */
    public void removeTime() {
        handler.removeCallbacks(timer);
    }

    /** Seeks to backTime seconds, respecting the seek lock. */
    public void seekCC(String backTime) {
        seek(Integer.valueOf(backTime) * 1000);
    }

    /** As on VideoActivity: a post per 10 s played; none once the resume point is at the end. */
    private void saveVideoProgress(String courseVideoId) {
        if (watched - lastTimeDuration < 10) {
            return;
        }
        lastTimeDuration = watched;
        myPostClassCourseVideoId = courseVideoId;
        if (v_pos * 1000 >= player.getDuration()) {
            return;
        }
        post(watched, courseVideoId);
    }

    /** The progress POST, with VideoActivity's data field. */
    private void post(int watch, final String courseVideoId) {
        String info = MD5Util.getWatchInfo(bussId, Vid, watch);
        String data = VideoActivity.progressData(bussId, myClassCourseId, courseVideoId, info, dbNumber1, accountId);
        OkHttpUtils.post().url(COUNT_TIMING).addHeader("apiToken", AESUtil.startEncrypt()).addParams("data", data).addHeader("token", "").tag(this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("保存进度", "Exception：" + e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    PlayVideoProgress progress = new Gson().fromJson(response, PlayVideoProgress.class);
                    if ("today class hour limit!".equals(progress.getRespDesc())) {
                        JsEventSender.getInstance().showLearnLimitDialog(ctx());
                        pausePlayback();
                    }
                    // Used only while reporting is on and for the most recent post.
                    if (svSuccess && myPostClassCourseVideoId.equals(courseVideoId)) {
                        JsEventSender.getInstance().NetTimeOut(ctx(), false);
                        net_tip.setVisibility(View.GONE);
                        PlayVideoProgress.Data progressData = progress.getAttribute().getData();
                        String code = progressData == null ? null : progressData.getRespCode();
                        if (progress.getRespCode() != -1 && (TextUtils.isEmpty(code) || code.equals("SUCCESS"))) {
                            JsEventSender.getInstance().SaveVideoProgress(ctx(), response);
                        }
                    }
                } catch (Exception e) {
                    Log.e("保存进度", "reply: " + e);
                }
            }
        });
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactInstanceManager.onHostResume(this, this);
        if (wasPlaying) {
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause(this);
        wasPlaying = player.isPlaying();
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactRootView.unmountReactApplication();
        mReactInstanceManager.onHostDestroy(this);
        handler.removeCallbacks(timer);
        player.release();
    }
}
