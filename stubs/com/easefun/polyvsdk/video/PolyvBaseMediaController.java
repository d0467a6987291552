// Stand-in for the Polyv SDK's controller base type: the view PolyvVideoView.setMediaController
// takes; the video view hands itself to the controller there.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PolyvBaseMediaController extends FrameLayout {
    protected PolyvVideoView videoView;

    public PolyvBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
