package com.mitevex.train.sdsf.greendao;

import java.util.List;

/** A course row of the download store (one per class and course), with its videos when listed. */
public class ClassCourseRPBean {
    public String classId;
    public String courseId;
    public String courseName;
    public String learnSpeed;
    public List<VideoDownloadInfo> videos;

    public void setLearnSpeed(String learnSpeed) {
        this.learnSpeed = learnSpeed;
    }
}
