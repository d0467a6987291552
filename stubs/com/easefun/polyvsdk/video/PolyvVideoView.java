// Stand-in for the Polyv SDK's video view: a plain player plus the cloud service behind it.
// Nothing is decoded or drawn; the state is real:
// - setVid(vid, ...) loads the vid from PolyvSDKClient on the next main-loop turn (buffering info
//   start, then end): an unknown vid calls the error listener; a known one is prepared (its
//   duration known) and plays at once. Bit rate and isV change nothing here.
// - The position moves with SystemClock.uptimeMillis while playing. A 100 ms main-thread tick
//   reports completion at the duration and, with open-question on, a question whose time playback
//   passes: playback waits (no pause callback) until answerQuestion, which tells the tips listener
//   and goes on (no play callback); a wrong answer with a wrong time goes back to that second.
// - getWatchTimeDuration: whole SECONDS actually played since the vid was set (seeks add nothing).
// - Volume 0..100 is kept here; brightness 0..100 is the activity window's screen brightness
//   (50 until set).
// - Gestures: no touch parsing. The gesture listeners are kept as registered; the touch layer that
//   calls them is not part of the stand-in (a test plays it by calling the registered listener).
// Ads, teaser, marquee, subtitles, preload, auto-continue: none are served, so those switches
// change nothing.
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.Collections;
import java.util.List;

public class PolyvVideoView extends FrameLayout {
    private static final int IDLE = 0;
    private static final int PREPARED = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int COMPLETED = 4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private int duration;
    private int basePos;
    private int lastPos;
    private int volume = 50;
    private long startedAt;
    private long watchedMs;
    private String vid;
    private List<PolyvQuestionVO> questions = Collections.emptyList();
    private boolean openQuestion;
    private View bufferingIndicator;
    private IPolyvOnPreparedListener2 onPrepared;
    private IPolyvOnErrorListener2 onError;
    private IPolyvOnInfoListener2 onInfo;
    private IPolyvOnPlayPauseListener onPlayPause;
    private IPolyvOnQuestionOutListener2 onQuestionOut;
    private IPolyvOnQuestionAnswerTipsListener onAnswerTips;
    private IPolyvOnGestureClickListener onClick;
    private IPolyvOnGestureLeftUpListener onLeftUp;
    private IPolyvOnGestureLeftDownListener onLeftDown;
    private IPolyvOnGestureRightUpListener onRightUp;
    private IPolyvOnGestureRightDownListener onRightDown;
    private IPolyvOnGestureSwipeLeftListener onSwipeLeft;
    private IPolyvOnGestureSwipeRightListener onSwipeRight;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING) {
                return;
            }
            int pos = getCurrentPosition();
            if (openQuestion && onQuestionOut != null) {
                for (PolyvQuestionVO question : questions) {
                    int showAt = question.getShowTime() * 1000;
                    if (lastPos < showAt && showAt <= pos) {
                        settle();
                        state = PAUSED;
                        onQuestionOut.onOut(question);
                        return;
                    }
                }
            }
            lastPos = pos;
            if (pos >= duration) {
                settle();
                state = COMPLETED;
                if (onPlayPause != null) {
                    onPlayPause.onCompletion();
                }
                return;
            }
            handler.postDelayed(this, 100);
        }
    };

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVid(final String vid, int bitRate, boolean isV) {
        release();
        this.vid = vid;
        buffering(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!vid.equals(PolyvVideoView.this.vid) || state != IDLE) {
                    return;
                }
                PolyvSDKClient.Video video = PolyvSDKClient.getVideo(vid);
                buffering(false);
                if (video == null) {
                    if (onError != null) {
                        onError.onError();
                    }
                    return;
                }
                duration = video.durationMs;
                questions = video.questions;
                state = PREPARED;
                if (onPrepared != null) {
                    onPrepared.onPrepared();
                }
                start();
            }
        });
    }

    private void buffering(boolean start) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(start ? VISIBLE : GONE);
        }
        if (onInfo != null) {
            onInfo.onInfo(start ? MediaPlayer.MEDIA_INFO_BUFFERING_START : MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    }

    /** Folds the time played so far into the position and the watch time. */
    private void settle() {
        if (state != PLAYING) {
            return;
        }
        int pos = getCurrentPosition();
        watchedMs += pos - basePos;
        basePos = pos;
        startedAt = SystemClock.uptimeMillis();
    }

    private void play(boolean tell) {
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            return;
        }
        if (basePos >= duration) {
            basePos = 0;
        }
        state = PLAYING;
        startedAt = SystemClock.uptimeMillis();
        lastPos = basePos;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 100);
        if (tell && onPlayPause != null) {
            onPlayPause.onPlay();
        }
    }

    public void start() {
        play(true);
    }

    public void pause() {
        if (state != PLAYING) {
            return;
        }
        settle();
        state = PAUSED;
        if (onPlayPause != null) {
            onPlayPause.onPause();
        }
    }

    public void seekTo(int ms) {
        if (state == IDLE) {
            return;
        }
        settle();
        basePos = lastPos = Math.max(0, Math.min(ms, duration));
    }

    /** The question view hands the chosen answer (a choice index) here. */
    public void answerQuestion(PolyvQuestionVO question, int choice) {
        boolean right = choice == question.getAnswer();
        if (!right && question.getWrongTime() >= 0) {
            seekTo(question.getWrongTime() * 1000);
            if (onAnswerTips != null) {
                onAnswerTips.onTips("回答错误", question.getWrongTime());
            }
        } else if (onAnswerTips != null) {
            onAnswerTips.onTips(right ? "回答正确" : "回答错误");
        }
        play(false);
    }

    public void release() {
        handler.removeCallbacks(tick);
        state = IDLE;
        vid = null;
        duration = basePos = lastPos = 0;
        watchedMs = 0;
        questions = Collections.emptyList();
    }

    public void destroy() {
        release();
    }

    /** Pauses; says whether it was playing. */
    public boolean onActivityStop() {
        boolean playing = isPlaying();
        pause();
        return playing;
    }

    /** Plays again (asked only when onActivityStop said it was playing). */
    public void onActivityResume() {
        start();
    }

    public int getCurrentPosition() {
        return state == PLAYING ? (int) Math.min(duration, basePos + SystemClock.uptimeMillis() - startedAt) : basePos;
    }

    public int getDuration() {
        return duration;
    }

    public int getWatchTimeDuration() {
        return (int) ((watchedMs + (state == PLAYING ? getCurrentPosition() - basePos : 0)) / 1000);
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isInPlaybackState() {
        return state != IDLE;
    }

    public boolean isCompletedState() {
        return state == COMPLETED;
    }

    /** Always from the cloud: the stand-in plays no local files. */
    public boolean isLocalPlay() {
        return false;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public int getBrightness(Activity activity) {
        float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
        return screenBrightness < 0 ? 50 : Math.round(screenBrightness * 100);
    }

    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = Math.max(0, Math.min(100, brightness)) / 100f;
        activity.getWindow().setAttributes(attributes);
    }

    /** No touch is parsed here, so no gesture is ever half done. */
    public void clearGestureInfo() {
    }

    public void setOpenQuestion(boolean open) {
        openQuestion = open;
    }

    public void setPlayerBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMediaController(PolyvBaseMediaController controller) {
        controller.videoView = this;
    }

    public void setAuxiliaryVideoView(PolyvAuxiliaryVideoView view) {
    }

    public void setOpenAd(boolean open) {
    }

    public void setOpenTeaser(boolean open) {
    }

    public void setOpenSRT(boolean open) {
    }

    public void setOpenPreload(boolean open, int count) {
    }

    public void setOpenMarquee(boolean open) {
    }

    public void setAutoContinue(boolean auto) {
    }

    public void setNeedGestureDetector(boolean need) {
    }

    public void setOnPreparedListener(IPolyvOnPreparedListener2 listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(IPolyvOnErrorListener2 listener) {
        onError = listener;
    }

    public void setOnInfoListener(IPolyvOnInfoListener2 listener) {
        onInfo = listener;
    }

    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener listener) {
        onPlayPause = listener;
    }

    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 listener) {
        onQuestionOut = listener;
    }

    public void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener) {
        onAnswerTips = listener;
    }

    public void setOnGestureClickListener(IPolyvOnGestureClickListener listener) {
        onClick = listener;
    }

    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener listener) {
        onLeftUp = listener;
    }

    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener listener) {
        onLeftDown = listener;
    }

    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener listener) {
        onRightUp = listener;
    }

    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener listener) {
        onRightDown = listener;
    }

    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener listener) {
        onSwipeLeft = listener;
    }

    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener listener) {
        onSwipeRight = listener;
    }
}
