/*
 * Text overlay for seek gestures: the caller passes the target and total in ms plus a direction,
 * and the view shows both as minutes and seconds, hiding once the gesture ends.
 */
package com.mitevex.train.sdsf.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Shows the swipe's target "mm:ss / mm:ss" while a seek gesture lasts; hidden at its end. */
public class PolyvPlayerProgressView extends TextView {
    private int max;

    public PolyvPlayerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setViewMaxValue(int maxMs) {
        max = maxMs;
    }

    public void setViewProgressValue(int posMs, int maxMs, boolean end, boolean forward) {
        max = maxMs;
        setText((forward ? "快进 " : "快退 ") + time(posMs) + " / " + time(max));
        setVisibility(end ? GONE : VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private static String time(int ms) {
        // Negative ms clamps to 0 and the remainder is truncated: 125999 ms gives 125 s and shows
        // 02:05. Minutes are not capped at 59, so 6000 s shows as 100:00.
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
