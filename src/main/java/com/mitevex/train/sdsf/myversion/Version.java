/*
 * Immutable value that describes an available app update: its version name, download URL, dialog
 * title and message, and whether the update is forced. The constructor sets every field once, and
 * the getters only read them.
 */
package com.mitevex.train.sdsf.myversion;

/** 新版本信息 */
public class Version {
    private final String versionName;
    private final String url;
    private final String title;
    private final String message;
    private final boolean force;

    public Version(String versionName, String url, String title, String message, boolean force) {
        this.versionName = versionName;
        this.url = url;
        this.title = title;
        this.message = message;
        this.force = force;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isForce() {
        return force;
    }
}
