// Stand-in for the Polyv SDK's answer-tips listener: the tip after an answer, with the second
// playback goes back to when a wrong answer sends it back.
package com.easefun.polyvsdk.video.listener;

import androidx.annotation.NonNull;

public interface IPolyvOnQuestionAnswerTipsListener {
    void onTips(@NonNull String tips);

    void onTips(@NonNull String tips, int backTime);
}
