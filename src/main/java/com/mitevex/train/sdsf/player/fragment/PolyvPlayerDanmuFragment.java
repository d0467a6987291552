package com.mitevex.train.sdsf.player.fragment;

import androidx.fragment.app.Fragment;

/**
 * Danmu (bullet comment) layer that follows the player. No comments are served, so pausing and
 * resuming it change nothing.
 */
public class PolyvPlayerDanmuFragment extends Fragment {
    public void pause() {
        pause(true);
    }

    public void pause(boolean byPage) {
    }

    public void resume() {
        resume(true);
    }

    public void resume(boolean byPage) {
    }

    /** Would show the comments at the player's new position; there are none to move. */
    public void seekTo() {
    }
}
