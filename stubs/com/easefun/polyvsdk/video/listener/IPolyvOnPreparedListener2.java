// Stand-in for the Polyv SDK's prepared listener: the vid is loaded and its duration known.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnPreparedListener2 {
    void onPrepared();
}
