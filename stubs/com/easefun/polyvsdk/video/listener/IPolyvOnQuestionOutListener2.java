// Stand-in for the Polyv SDK's question listener: playback reached a question's time.
package com.easefun.polyvsdk.video.listener;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

public interface IPolyvOnQuestionOutListener2 {
    void onOut(@NonNull PolyvQuestionVO question);
}
