/*
 * Controller bar over a Polyv video view. onFinishInflate binds the seek bar and buttons,
 * preparedView sizes the bar to the video duration and shows it, and a main-thread Handler repeats
 * the tick runnable to move the bar and notify the time listener. An orientation change requests
 * the new orientation on the hosting Activity and resizes the parent container. videoView is
 * inherited from PolyvBaseMediaController; the tick and the seek handler return early while it is
 * null.
 */
package com.mitevex.train.sdsf.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.easefun.polyvsdk.video.PolyvBaseMediaController;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.player.fragment.PolyvPlayerDanmuFragment;
import com.mitevex.train.sdsf.uitl.PolyvScreenUtils;

/**
 * The player's controller bar (children sb_play, iv_download, iv_set in the layout): a seek bar
 * following the player (dragging it seeks unless locked), a download button and a settings
 * button. Hidden until the video is prepared; show/hide toggle it. While post_Listener_time is
 * on, it tells the time listener the player's position (ms) once a second.
 */
public class PolyvPlayerMediaController extends PolyvBaseMediaController {
    public interface onTimeListener {
        void onTimeListener(int time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SeekBar seekBar;
    private View ivDownload;
    private View ivSet;
    private ViewGroup parent;
    private onTimeListener timeListener;
    private PolyvPlayerDanmuFragment danmuFragment;
    /**
     * Reposts itself at the end, so a single post keeps it running every 1000 ms until
     * removeCallbacks; a null videoView ends the chain because nothing reposts it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            int pos = videoView.getCurrentPosition();
            // The bar's max is the duration in ms set by preparedView, so progress and position
            // share the same unit.
            seekBar.setProgress(pos);
            if (timeListener != null) {
                timeListener.onTimeListener(pos);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public PolyvPlayerMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.sb_play);
        ivDownload = findViewById(R.id.iv_download);
        ivSet = findViewById(R.id.iv_set);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (videoView == null) {
                    return;
                }
                // Seeks only when the drag ends, to the bar's ms value, then tells the danmu layer
                // to follow.
                videoView.seekTo(bar.getProgress());
                if (danmuFragment != null) {
                    danmuFragment.seekTo();
                }
            }
        });
    }

    /** parent: the container whose height follows the orientation. */
    public void initConfig(ViewGroup parent) {
        this.parent = parent;
    }

    public void changeToPortrait() {
        // Portrait height comes from generateHeight16_9; getContext must be an Activity or the
        // cast throws.
        turn(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, PolyvScreenUtils.generateHeight16_9((Activity) getContext()));
    }

    public void changeToLandscape() {
        turn(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void turn(int orientation, int height) {
        ((Activity) getContext()).setRequestedOrientation(orientation);
        // Without initConfig only the orientation changes and the container keeps its size.
        if (parent != null) {
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.height = height;
            parent.setLayoutParams(params);
        }
    }

    public void preparedView() {
        // Needs videoView to be set and prepared: getDuration supplies the bar's max in ms.
        seekBar.setMax(videoView.getDuration());
        seekBar.setProgress(videoView.getCurrentPosition());
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setIvDownloadVisibility(boolean visible) {
        ivDownload.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIvSetVisibility(boolean visible) {
        ivSet.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnClickDownloadListener(OnClickListener listener) {
        ivDownload.setOnClickListener(listener);
    }

    public void setDanmuFragment(PolyvPlayerDanmuFragment danmuFragment) {
        this.danmuFragment = danmuFragment;
    }

    /** Not a live stream: the seek bar shows. */
    public void set_no_zhibo() {
        seekBar.setVisibility(VISIBLE);
    }

    /** true locks the seek bar. */
    public void setnosb(boolean locked) {
        // A disabled bar ignores touches, so dragging cannot seek, but ticks still move it.
        seekBar.setEnabled(!locked);
    }

    /** true lifts the seek-bar lock; false leaves it as it is. */
    public void setPlay_state(boolean state) {
        // Only unlocks: false never re-locks, so setnosb(true) is the only way to lock again.
        if (state) {
            seekBar.setEnabled(true);
        }
    }

    public void setOnTimeListener(onTimeListener listener) {
        timeListener = listener;
    }

    public void post_Listener_time() {
        // Removing first leaves a single pending tick, so repeated calls never run two chains; the
        // first tick comes after 1 s.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void remove_Listener_time() {
        handler.removeCallbacks(tick);
    }

    /** Back in front: the seek bar catches up with the player. */
    public void resume() {
        if (videoView != null) {
            seekBar.setProgress(videoView.getCurrentPosition());
        }
    }

    public void pause() {
        // Only hides the bar; ticks keep running until remove_Listener_time or disable is called.
        hide();
    }

    public void disable() {
        // Stops the ticks before hiding, so the listener receives no more positions.
        remove_Listener_time();
        hide();
    }
}
