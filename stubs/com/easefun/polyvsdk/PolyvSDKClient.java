// Stand-in for what the Polyv cloud knows about each vid: its duration and its in-video
// questions. The host side (the example or a test) fills it; PolyvVideoView reads it on setVid.
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PolyvSDKClient {
    public static final class Video {
        public final int durationMs;
        public final List<PolyvQuestionVO> questions;

        Video(int durationMs, List<PolyvQuestionVO> questions) {
            this.durationMs = durationMs;
            this.questions = questions;
        }
    }

    private static final Map<String, Video> VIDEOS = new HashMap<>();

    public static synchronized void putVideo(String vid, int durationMs, PolyvQuestionVO... questions) {
        VIDEOS.put(vid, new Video(durationMs, Arrays.asList(questions)));
    }

    /** null for a vid the cloud does not know. */
    public static synchronized Video getVideo(String vid) {
        return VIDEOS.get(vid);
    }
}
