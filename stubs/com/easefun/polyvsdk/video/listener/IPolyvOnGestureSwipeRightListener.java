// Stand-in for the Polyv SDK's gesture listener (SwipeRight): called as a touch goes on (start on its
// first call, end on its last).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureSwipeRightListener {
    void callback(boolean start, boolean end);
}
