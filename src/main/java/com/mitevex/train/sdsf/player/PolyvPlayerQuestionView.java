/*
 * Overlay that asks a Polyv in-video question and then shows the answer tip. show rebuilds one
 * button per choice, and each button sends its index to the PolyvVideoView. showAnswerTips swaps
 * the choices for the tip and schedules the hider on this view's queue. hide cancels the hider and
 * notifies the Event listener, so the listener hears both timed and direct hides.
 */
package com.mitevex.train.sdsf.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.mitevex.train.sdsf.R;

/**
 * Question over the player: its text and one button per choice (children tv_question, ll_choices,
 * tv_tips in the layout). A tapped choice goes to the player, whose answer tip then shows for 3 s
 * before the view hides.
 */
public class PolyvPlayerQuestionView extends LinearLayout {
    public interface Event {
        void hide();
    }

    private TextView question;
    private TextView tips;
    private LinearLayout choices;
    private Event event;
    private PolyvVideoView videoView;
    /**
     * A single shared runnable, so removeCallbacks can cancel a pending hide before a new question
     * or tip.
     */
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PolyvPlayerQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        question = findViewById(R.id.tv_question);
        choices = findViewById(R.id.ll_choices);
        tips = findViewById(R.id.tv_tips);
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setPolyvVideoView(PolyvVideoView videoView) {
        this.videoView = videoView;
    }

    public void show(final PolyvQuestionVO questionVO) {
        // Cancels a pending tip hide so the new question does not close 3 s after the previous
        // answer.
        removeCallbacks(hider);
        question.setText(questionVO.getQuestion());
        choices.removeAllViews();
        String[] texts = questionVO.getChoices();
        for (int i = 0; i < texts.length; i++) {
            // A final copy of i for the click listener; the index is 0-based in getChoices order.
            final int choice = i;
            Button choiceButton = new Button(getContext());
            choiceButton.setText(texts[i]);
            choiceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // videoView must be set through setPolyvVideoView before any tap, or this call
                    // throws.
                    videoView.answerQuestion(questionVO, choice);
                }
            });
            choices.addView(choiceButton);
        }
        choices.setVisibility(VISIBLE);
        tips.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showAnswerTips(String text) {
        choices.setVisibility(GONE);
        tips.setText(text);
        tips.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // Resetting the delay gives a second tip its own full 3000 ms.
        removeCallbacks(hider);
        postDelayed(hider, 3000);
    }

    /** backTime: the second playback went back to. */
    public void showAnswerTips(String text, int backTime) {
        // e.g. text 答错了 with backTime 30 shows 答错了，回到第30秒.
        showAnswerTips(text + "，回到第" + backTime + "秒");
    }

    public void hide() {
        removeCallbacks(hider);
        setVisibility(GONE);
        // Fires on every hide, including the timed one after a tip.
        if (event != null) {
            event.hide();
        }
    }
}
