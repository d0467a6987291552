/*
 * Keeps the download catalogue in SQLite and drives downloads through it. needAddClassDetailInfo
 * writes classes, courses and videos from server data. add and startDownloadOne mark a vid as
 * downloading and start its cached PolyvDownloader, whose callbacks write progress, file path and
 * final state back by vid. Readers turn rows into the bean classes and into Gson JSON for JS. Rows
 * are keyed by myClassCourseVideoId but downloads are matched by vid, so one vid can have several
 * rows, and every write by vid touches all of them.
 */
package com.mitevex.train.sdsf.uitl;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.download.PolyvDownloader;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.mitevex.train.sdsf.MainApplication;
import com.mitevex.train.sdsf.greendao.ClassCourseRPBean;
import com.mitevex.train.sdsf.greendao.ClassInfo;
import com.mitevex.train.sdsf.greendao.VideoDownloadInfo;
import com.mitevex.train.sdsf.js.JsEventSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.mitevex.train.sdsf.greendao.VideoDownloadInfo.DOWNLOADING;
import static com.mitevex.train.sdsf.greendao.VideoDownloadInfo.FAILED;
import static com.mitevex.train.sdsf.greendao.VideoDownloadInfo.FINISHED;
import static com.mitevex.train.sdsf.greendao.VideoDownloadInfo.NONE;
import static com.mitevex.train.sdsf.greendao.VideoDownloadInfo.STOPPED;

/**
 * The local download store behind the JS bridge: classes, their courses and their videos in SQLite
 * (tables classes, courses, videos), and one PolyvDownloader per vid. A video's state is one of the
 * VideoDownloadInfo constants. listType of the list calls: 0 = every stored video, 1 = unfinished
 * downloads (downloading, stopped, failed), 2 = finished ones; the class list holds the classes
 * with such videos. Every state change sends the download list to JS (sendNewDownloadData);
 * progress, success and failure of a vid go to JS once setDownloadListener was called for it.
 */
public class PolyvLoadDbUtlis {
    /**
     * getInstance replaces this whenever the running MainApplication object changes.
     */
    private static PolyvLoadDbUtlis instance;
    private final MainApplication app;
    private final SQLiteDatabase db;
    /**
     * One downloader per vid, created lazily by loader and dropped only by deleteVideo; the map is
     * used only inside synchronized methods.
     */
    private final Map<String, PolyvDownloader> loaders = new HashMap<>();
    /**
     * setDownloadListener writes this without taking the instance lock, and the download callbacks
     * read it, so the set synchronises itself.
     */
    private final Set<String> listened = Collections.synchronizedSet(new HashSet<String>());
    private final Gson gson = new Gson();

    /** The store of the running application; a new application gets a new store over the same database. */
    public static synchronized PolyvLoadDbUtlis getInstance() {
        MainApplication app = MainApplication.getInstance();
        // The comparison is by identity: a different application object gets a fresh store, and
        // the old store's downloaders are stopped before it is replaced.
        if (instance == null || instance.app != app) {
            if (instance != null) {
                for (PolyvDownloader downloader : instance.loaders.values()) {
                    downloader.stop();
                }
            }
            instance = new PolyvLoadDbUtlis(app);
        }
        return instance;
    }

    PolyvLoadDbUtlis(MainApplication app) {
        this.app = app;
        // Database version 1 with no migration; onCreate runs only when the database is first
        // created.
        db = new SQLiteOpenHelper(app, "polyv_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE classes(classId TEXT PRIMARY KEY, className TEXT, accountId TEXT)");
                database.execSQL("CREATE TABLE courses(classId TEXT, courseId TEXT, courseName TEXT, learnSpeed TEXT,"
                        + " PRIMARY KEY(classId, courseId))");
                // myClassCourseVideoId is the key and vid is not unique. state, current and total
                // default to 0 for rows inserted without them.
                database.execSQL("CREATE TABLE videos(myClassCourseVideoId TEXT PRIMARY KEY, vid TEXT, classId TEXT,"
                        + " courseId TEXT, title TEXT, quality TEXT, accountId TEXT, state INTEGER DEFAULT 0,"
                        + " current INTEGER DEFAULT 0, total INTEGER DEFAULT 0, filePath TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // Downloads do not outlive the store that ran them.
        db.update("videos", values("state", STOPPED), "state=?", args(DOWNLOADING));
    }

    /** Downloads vid in this quality, adding a row for it when no stored video has it. */
    public synchronized void add(String quality, String vid, Activity activity) {
        // update returns the number of rows it changed. A result of 0 means no row has the vid, so
        // a bare row keyed by the vid itself is inserted.
        if (db.update("videos", values("quality", quality), "vid=?", args(vid)) == 0) {
            db.insert("videos", null, values("myClassCourseVideoId", vid, "vid", vid, "quality", quality));
        }
        startDownloadOne(vid, activity);
    }

    /** Starts or resumes vid's download unless it is finished. Files go to the application's folder. */
    public synchronized void startDownloadOne(String vid, Activity activity) {
        // Nothing starts when no row has the vid or all its rows are finished. For example, a vid
        // with one finished row and one stopped row still starts.
        if (DatabaseUtils.queryNumEntries(db, "videos", "vid=? AND state<>?", args(vid, FINISHED)) == 0) {
            return;
        }
        // The state is written after start, and setState then sends the list to JS.
        loader(vid).start();
        setState(DOWNLOADING, "vid=?", vid);
    }

    public synchronized void stopDownloadVideo(String vid) {
        loader(vid).stop();
        // Only rows that are still downloading become stopped, so finished and failed rows keep
        // their state.
        setState(STOPPED, "vid=? AND state=?", vid, String.valueOf(DOWNLOADING));
    }

    public synchronized void stopAll() {
        for (PolyvDownloader downloader : loaders.values()) {
            downloader.stop();
        }
        // The same rule applies to every row: only downloading ones change.
        setState(STOPPED, "state=?", String.valueOf(DOWNLOADING));
    }

    /** Stops vid's download, removes its file and its rows. */
    public synchronized void deleteVideo(String vid) {
        loader(vid).delete();
        // Removing the vid from the map makes a later add build a fresh downloader for it.
        loaders.remove(vid);
        db.delete("videos", "vid=?", args(vid));
        // The list is sent here directly because no setState runs in this method.
        sendNewDownloadData();
    }

    public void setDownloadListener(String vid, Activity activity) {
        listened.add(vid);
    }

    public void needAddClassDetailInfo(ClassInfo info) {
        // Data without a class id is ignored entirely.
        if (info == null || info.classId == null) {
            return;
        }
        // REPLACE deletes the old class row and inserts a new one, so a class sent again gets a
        // new rowid and becomes the last class, which is the one getAccountId reads.
        db.insertWithOnConflict("classes", null, values("classId", info.classId, "className", info.className,
                "accountId", info.accountId), SQLiteDatabase.CONFLICT_REPLACE);
        if (info.courses == null) {
            return;
        }
        for (ClassCourseRPBean course : info.courses) {
            // values drops nulls, so an update keeps any stored field that the server data lacks.
            upsert("courses", values("classId", info.classId, "courseId", course.courseId,
                    "courseName", course.courseName, "learnSpeed", course.learnSpeed),
                    "classId=? AND courseId=?", info.classId, course.courseId);
            if (course.videos == null) {
                continue;
            }
            for (VideoDownloadInfo video : course.videos) {
                if (video.myClassCourseVideoId == null) {
                    continue;
                }
                // The update writes no state, quality, progress or path column, so re-sending
                // class data keeps an existing video's download status; new rows start from the
                // column defaults.
                upsert("videos", values("myClassCourseVideoId", video.myClassCourseVideoId, "vid", video.vid,
                        "classId", info.classId, "courseId", course.courseId, "title", video.title,
                        "accountId", info.accountId), "myClassCourseVideoId=?", video.myClassCourseVideoId);
            }
        }
    }

    public String getDownloadClassList(int listType) {
        // For example, listType 2 gives classId IN (SELECT classId FROM videos WHERE
        // state=FINISHED's value). listType 0 gives WHERE 1, which selects every class that has
        // any video row.
        return gson.toJson(classes("classId IN (SELECT classId FROM videos WHERE " + filter(listType) + ")"));
    }

    /** The class with its courses and their videos (JSON null when not stored). */
    public String getDownloadClassDetail(String classId) {
        List<ClassInfo> list = classes("classId=?", classId);
        if (list.isEmpty()) {
            return gson.toJson(null);
        }
        ClassInfo info = list.get(0);
        // Courses and videos come back in insertion order because the queries sort by rowid.
        info.courses = courses("classId=?", classId);
        for (ClassCourseRPBean course : info.courses) {
            course.videos = videos("classId=? AND courseId=?", classId, course.courseId);
        }
        return gson.toJson(info);
    }

    public String getDownloadVideoList(int listType) {
        return gson.toJson(videos(filter(listType)));
    }

    /** Every video that was added for download, whatever its state. */
    public List<VideoDownloadInfo> getPolyvDownloadInfos() {
        return videos("state<>?", String.valueOf(NONE));
    }

    public List<VideoDownloadInfo> getVideoById(String courseVideoId) {
        return videos("myClassCourseVideoId=?", courseVideoId);
    }

    /** The account of the class added last (null when none). */
    public String getAccountId() {
        List<ClassInfo> list = classes(null);
        return list.isEmpty() ? null : list.get(list.size() - 1).accountId;
    }

    /** Writes info's non-null fields into the row with its myClassCourseVideoId. */
    public void updateData(VideoDownloadInfo info) {
        db.update("videos", values("myClassCourseVideoId", info.myClassCourseVideoId, "vid", info.vid,
                "classId", info.classId, "courseId", info.courseId, "title", info.title, "quality", info.quality,
                "accountId", info.accountId, "state", info.state, "current", info.current, "total", info.total,
                "filePath", info.filePath),
                "myClassCourseVideoId=?", args(info.myClassCourseVideoId));
    }

    public void sendNewDownloadData() {
        JsEventSender.getInstance().sendNewDownloadData(js(), gson.toJson(getPolyvDownloadInfos()));
    }

    public List<ClassCourseRPBean> getCourseListByID(String courseId) {
        return courses("courseId=?", courseId);
    }

    public void updateCourseData(ClassCourseRPBean course) {
        // classId and courseId equal the where arguments, so in effect only learnSpeed changes;
        // courseName is left as stored.
        db.update("courses", values("classId", course.classId, "courseId", course.courseId,
                "learnSpeed", course.learnSpeed), "classId=? AND courseId=?", args(course.classId, course.courseId));
    }

    private PolyvDownloader loader(final String vid) {
        PolyvDownloader downloader = loaders.get(vid);
        if (downloader == null) {
            // The callbacks capture vid and update every row that has it.
            downloader = new PolyvDownloader(app, vid, new PolyvDownloader.Listener() {
                @Override
                public void onProgress(long current, long total) {
                    // Progress is written without a state change, so the list is not resent; JS
                    // hears about it only for listened vids.
                    db.update("videos", values("current", current, "total", total), "vid=?", args(vid));
                    if (listened.contains(vid)) {
                        JsEventSender.getInstance().onDownloadProgress(js(), vid, current, total);
                    }
                }

                @Override
                public void onSuccess(File file) {
                    // The path is written before setState, so the list sent to JS already carries
                    // it.
                    db.update("videos", values("filePath", file.getPath()), "vid=?", args(vid));
                    setState(FINISHED, "vid=?", vid);
                    if (listened.contains(vid)) {
                        JsEventSender.getInstance().onDownloadSuccess(js(), vid);
                    }
                }

                @Override
                public void onFailure(String reason) {
                    setState(FAILED, "vid=?", vid);
                    if (listened.contains(vid)) {
                        JsEventSender.getInstance().onDownloadFailed(js(), vid, reason);
                    }
                }
            });
            loaders.put(vid, downloader);
        }
        return downloader;
    }

    private ReactContext js() {
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * Every state change goes through here, so JS gets the new list after each one.
     */
    private void setState(int state, String where, String... whereArgs) {
        db.update("videos", values("state", state), where, whereArgs);
        sendNewDownloadData();
    }

    private void upsert(String table, ContentValues row, String where, String... whereArgs) {
        // Tries the update first and inserts only when no row matched where.
        if (db.update(table, row, where, whereArgs) == 0) {
            db.insert(table, null, row);
        }
    }

    /** Fixed SQL per listType (see the class comment). */
    private static String filter(int listType) {
        // The constants are concatenated into the SQL rather than bound; any listType other than 1
        // or 2 gives the always-true "1".
        return listType == 1 ? "state IN (" + DOWNLOADING + "," + STOPPED + "," + FAILED + ")"
                : listType == 2 ? "state=" + FINISHED : "1";
    }

    private static String[] args(Object... whereArgs) {
        String[] texts = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) {
            // Turns numbers such as the state constants into text for binding.
            texts[i] = String.valueOf(whereArgs[i]);
        }
        return texts;
    }

    /** Column/value pairs; null values are left out so they keep what is stored. */
    private static ContentValues values(Object... pairs) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                // Every value is stored as text. The INTEGER columns of videos convert numeric
                // text back to integers, and a comparison with a text argument applies the same
                // conversion, so a state bound as text still matches the stored integer.
                row.put((String) pairs[i], pairs[i + 1].toString());
            }
        }
        return row;
    }

    private static String text(Cursor cursor, String column) {
        // Throws when the column is missing instead of reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private List<ClassInfo> classes(String where, String... whereArgs) {
        List<ClassInfo> list = new ArrayList<>();
        // Sorting by rowid gives insertion order, and a REPLACE moves a class to the end.
        Cursor cursor = db.query("classes", null, where, whereArgs, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ClassInfo info = new ClassInfo();
                info.classId = text(cursor, "classId");
                info.className = text(cursor, "className");
                info.accountId = text(cursor, "accountId");
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private List<ClassCourseRPBean> courses(String where, String... whereArgs) {
        List<ClassCourseRPBean> list = new ArrayList<>();
        Cursor cursor = db.query("courses", null, where, whereArgs, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ClassCourseRPBean course = new ClassCourseRPBean();
                course.classId = text(cursor, "classId");
                course.courseId = text(cursor, "courseId");
                course.courseName = text(cursor, "courseName");
                course.learnSpeed = text(cursor, "learnSpeed");
                list.add(course);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private List<VideoDownloadInfo> videos(String where, String... whereArgs) {
        List<VideoDownloadInfo> list = new ArrayList<>();
        Cursor cursor = db.query("videos", null, where, whereArgs, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                VideoDownloadInfo video = new VideoDownloadInfo();
                video.myClassCourseVideoId = text(cursor, "myClassCourseVideoId");
                video.vid = text(cursor, "vid");
                video.classId = text(cursor, "classId");
                video.courseId = text(cursor, "courseId");
                video.title = text(cursor, "title");
                video.quality = text(cursor, "quality");
                video.accountId = text(cursor, "accountId");
                // The numeric columns are read as numbers; a path that was never set stays null.
                video.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                video.current = cursor.getLong(cursor.getColumnIndexOrThrow("current"));
                video.total = cursor.getLong(cursor.getColumnIndexOrThrow("total"));
                video.filePath = text(cursor, "filePath");
                list.add(video);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
