// Stand-in for the Polyv SDK's in-video question: type (0 = single choice, the only type the
// page shows), the second it pops up at, its text, choices and right answer (a choice index), the
// cloud's wrong-answer-tip flag (wrongShow; the stand-in always tips), the second playback goes
// back to after a wrong answer (wrongTime, negative = stay) and whether it may be skipped.
package com.easefun.polyvsdk.vo;

public class PolyvQuestionVO {
    private final int type;
    private final int showTime;
    private final int answer;
    private final int wrongShow;
    private final int wrongTime;
    private final boolean skip;
    private final String question;
    private final String[] choices;

    public PolyvQuestionVO(int type, int showTime, String question, int answer, int wrongShow,
                           int wrongTime, boolean skip, String... choices) {
        this.type = type;
        this.showTime = showTime;
        this.question = question;
        this.answer = answer;
        this.wrongShow = wrongShow;
        this.wrongTime = wrongTime;
        this.skip = skip;
        this.choices = choices;
    }

    public int getType() {
        return type;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getQuestion() {
        return question;
    }

    public String[] getChoices() {
        return choices;
    }

    public int getAnswer() {
        return answer;
    }

    public int getWrongShow() {
        return wrongShow;
    }

    public int getWrongTime() {
        return wrongTime;
    }

    public boolean isSkip() {
        return skip;
    }
}
