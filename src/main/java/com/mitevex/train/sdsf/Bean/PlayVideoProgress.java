/*
 * Gson target for the reply to a progress post: an int respCode and respDesc at the top, and a
 * nested attribute.data with its own string respCode, the course id and that course's learn rate.
 * There are no setters, so the fields are filled only by deserialization.
 */
package com.mitevex.train.sdsf.Bean;

/**
 * 保存学习进度接口的返回（Gson 解析）
 */
public class PlayVideoProgress {
    private int respCode;
    private String respDesc;
    private Attribute attribute;

    public int getRespCode() {
        return respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public static class Attribute {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        /**
         * A string code, separate from the outer int respCode; callers compare it with text such
         * as SUCCESS.
         */
        private String respCode;
        private String courseId;
        private String courseLearnRate;

        public String getRespCode() {
            return respCode;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseLearnRate() {
            return courseLearnRate;
        }
    }
}
