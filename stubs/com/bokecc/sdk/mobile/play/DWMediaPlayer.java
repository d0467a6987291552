// Stand-in for the CC (bokecc) SDK's video player, with the members VideoActivityCC calls. It
// shows no picture; it keeps player state (vid, prepared/playing/paused/completed, a position
// moving with SystemClock.uptimeMillis while playing) and calls its listeners on the main looper.
// A vid's duration (what the CC cloud knows) comes from a catalogue the host side fills with
// putVideo; an unknown vid reaches the error listener.
package com.bokecc.sdk.mobile.play;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class DWMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(DWMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(DWMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(DWMediaPlayer mp, int what, int extra);
    }

    private static final Map<String, Integer> catalogue = new HashMap<>();

    /** Makes a vid known to the "cloud", with its duration in ms. */
    public static void putVideo(String vid, int durationMs) {
        catalogue.put(vid, durationMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private String vid;
    private boolean prepared;
    private boolean playing;
    private boolean completed;
    private int duration;
    private int pos;
    private long startedAt;
    private int generation; // bumped by prepareAsync and release: stale answers are dropped

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            pos = duration;
            playing = false;
            completed = true;
            if (onCompletion != null) {
                onCompletion.onCompletion(DWMediaPlayer.this);
            }
        }
    };

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setVideoId(String vid) {
        this.vid = vid;
    }

    /** Answers on the main looper: prepared, or error for an unknown vid. */
    public void prepareAsync() {
        generation++;
        final int askedGeneration = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (askedGeneration != generation) {
                    return; // released or asked again meanwhile
                }
                Integer durationMs = catalogue.get(vid);
                if (durationMs == null) {
                    if (onError != null) {
                        onError.onError(DWMediaPlayer.this, 1, -1004);
                    }
                    return;
                }
                duration = durationMs;
                pos = 0;
                prepared = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(DWMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (completed) {
            pos = 0;
        }
        completed = false;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(complete, duration - pos);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        pos = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
    }

    public void seekTo(int ms) {
        if (!prepared) {
            return;
        }
        pos = Math.max(0, Math.min(ms, duration));
        completed = false;
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(complete);
            handler.postDelayed(complete, duration - pos);
        }
    }

    public int getCurrentPosition() {
        if (!playing) {
            return pos;
        }
        return (int) Math.min(duration, pos + SystemClock.uptimeMillis() - startedAt);
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Drops the video and its state; a new vid can follow. */
    public void release() {
        handler.removeCallbacks(complete);
        generation++;
        vid = null;
        prepared = false;
        playing = false;
        completed = false;
        duration = 0;
        pos = 0;
    }
}
