package com.mitevex.train.sdsf.greendao;

import java.util.List;

/**
 * A class of the download store, with its courses and their videos. Gson target of the bridge's
 * addClassDetailInfo, whose JSON is:
 * {"accountId":"a1","classId":"c1","className":"...","courses":[{"courseId":"k1","courseName":"...",
 *  "learnSpeed":"0","videos":[{"myClassCourseVideoId":"cv1","vid":"polyv vid","title":"..."}]}]}
 * Plain data: the store reads and writes the fields directly.
 */
public class ClassInfo {
    public String accountId;
    public String classId;
    public String className;
    public List<ClassCourseRPBean> courses;
}
