// Stand-in for the Polyv SDK's info listener (MediaPlayer.MEDIA_INFO_* codes, e.g. buffering).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnInfoListener2 {
    boolean onInfo(int what, int extra);
}
