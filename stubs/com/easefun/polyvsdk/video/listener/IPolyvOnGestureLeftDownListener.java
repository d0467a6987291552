// Stand-in for the Polyv SDK's gesture listener (LeftDown): called as a touch goes on (start on its
// first call, end on its last).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureLeftDownListener {
    void callback(boolean start, boolean end);
}
