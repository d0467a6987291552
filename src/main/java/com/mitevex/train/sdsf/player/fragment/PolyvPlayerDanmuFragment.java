package com.mitevex.train.sdsf.player.fragment;

import androidx.fragment.app.Fragment;

/**
 * Danmu (bullet comment) layer that follows the player. No comments are served, so it keeps only
 * whether it is paused: a pause by the page (pause()) is not lifted by an automatic resume such
 * as a buffering end (resume(false)), only by resume().
 */
public class PolyvPlayerDanmuFragment extends Fragment {
    private boolean paused, pausedByPage;

    public void pause() {
        pause(true);
    }

    public void pause(boolean byPage) {
        paused = true;
        pausedByPage |= byPage;
    }

    public void resume() {
        resume(true);
    }

    public void resume(boolean byPage) {
        if (byPage || !pausedByPage) {
            paused = pausedByPage = false;
        }
    }

    /** Would show the comments at the player's new position; there are none to move. */
    public void seekTo() {
    }
}
