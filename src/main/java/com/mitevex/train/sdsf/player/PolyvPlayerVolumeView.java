package com.mitevex.train.sdsf.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows the volume (0..100) while a volume gesture lasts; hidden at its end. */
public class PolyvPlayerVolumeView extends TextView {
    public PolyvPlayerVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setViewVolumeValue(int value, boolean end) {
        setText("音量 " + value + "%");
        setVisibility(end ? GONE : VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
