package com.mitevex.train.sdsf.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows the brightness (0..100) while a brightness gesture lasts; hidden at its end. */
public class PolyvPlayerLightView extends TextView {
    public PolyvPlayerLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setViewLightValue(int value, boolean end) {
        setText("亮度 " + value + "%");
        setVisibility(end ? GONE : VISIBLE);
    }
}
