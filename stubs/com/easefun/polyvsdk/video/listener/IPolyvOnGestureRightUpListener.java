// Stand-in for the Polyv SDK's gesture listener (RightUp): called as a touch goes on (start on its
// first call, end on its last).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureRightUpListener {
    void callback(boolean start, boolean end);
}
