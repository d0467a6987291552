// Stand-in for the Polyv SDK's gesture listener (RightDown): called as a touch goes on (start on its
// first call, end on its last).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureRightDownListener {
    void callback(boolean start, boolean end);
}
