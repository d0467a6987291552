package com.mitevex.train.sdsf.greendao;

/**
 * A video row of the download store, keyed by myClassCourseVideoId; vid is the Polyv video id (the
 * file). Gson target of the bridge's updateVideoInfo: a field left out of that JSON stays null and
 * keeps its stored value. state is one of the constants below.
 */
public class VideoDownloadInfo {
    public static final int NONE = 0;
    public static final int DOWNLOADING = 1;
    public static final int STOPPED = 2;
    public static final int FINISHED = 3;
    public static final int FAILED = 4;

    public String myClassCourseVideoId;
    public String vid;
    public String classId;
    public String courseId;
    public String title;
    public String quality;
    public String accountId;
    public Integer state;
    public Long current;
    public Long total;
    public String filePath;

    public String getMyClassCourseVideoId() {
        return myClassCourseVideoId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
