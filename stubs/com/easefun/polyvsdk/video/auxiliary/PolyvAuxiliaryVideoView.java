// Stand-in for the Polyv SDK's auxiliary (advert) video view. The stand-in cloud serves no
// adverts, so it never plays anything.
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.widget.FrameLayout;

public class PolyvAuxiliaryVideoView extends FrameLayout {
    public PolyvAuxiliaryVideoView(Context context) {
        super(context);
    }
}
