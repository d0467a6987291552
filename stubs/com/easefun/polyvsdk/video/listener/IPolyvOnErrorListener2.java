// Stand-in for the Polyv SDK's error listener: a vid could not be played.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnErrorListener2 {
    boolean onError();
}
