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

import static com.mitevex.train.sdsf.greendao.VideoDownloadInfo.*;

/**
 * The local download store behind the JS bridge: classes, their courses and their videos in SQLite
 * (tables classes, courses, videos), and one PolyvDownloader per vid. A video's state is one of the
 * VideoDownloadInfo constants. listType of the list calls: 0 = every stored video, 1 = unfinished
 * downloads (downloading, stopped, failed), 2 = finished ones; the class list holds the classes
 * with such videos. Every state change sends the download list to JS (sendNewDownloadData);
 * progress, success and failure of a vid go to JS once setDownloadListener was called for it.
 */
public class PolyvLoadDbUtlis {
    private static PolyvLoadDbUtlis instance;
    private final MainApplication app;
    private final SQLiteDatabase db;
    private final Map<String, PolyvDownloader> loaders = new HashMap<>();
    private final Set<String> listened = Collections.synchronizedSet(new HashSet<String>());
    private final Gson gson = new Gson();

    /** The store of the running application; a new application gets a new store over the same database. */
    public static synchronized PolyvLoadDbUtlis getInstance() {
        MainApplication app = MainApplication.getInstance();
        if (instance == null || instance.app != app) {
            if (instance != null) {
                for (PolyvDownloader d : instance.loaders.values()) d.stop();
            }
            instance = new PolyvLoadDbUtlis(app);
        }
        return instance;
    }

    PolyvLoadDbUtlis(MainApplication app) {
        this.app = app;
        db = new SQLiteOpenHelper(app, "polyv_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE classes(classId TEXT PRIMARY KEY, className TEXT, accountId TEXT)");
                d.execSQL("CREATE TABLE courses(classId TEXT, courseId TEXT, courseName TEXT, learnSpeed TEXT,"
                        + " PRIMARY KEY(classId, courseId))");
                d.execSQL("CREATE TABLE videos(myClassCourseVideoId TEXT PRIMARY KEY, vid TEXT, classId TEXT,"
                        + " courseId TEXT, title TEXT, quality TEXT, accountId TEXT, state INTEGER DEFAULT 0,"
                        + " current INTEGER DEFAULT 0, total INTEGER DEFAULT 0, filePath TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // Downloads do not outlive the store that ran them.
        db.update("videos", values("state", STOPPED), "state=?", args(DOWNLOADING));
    }

    /** Downloads vid in this quality, adding a row for it when no stored video has it. */
    public synchronized void add(String quality, String vid, Activity activity) {
        if (db.update("videos", values("quality", quality), "vid=?", args(vid)) == 0) {
            db.insert("videos", null, values("myClassCourseVideoId", vid, "vid", vid, "quality", quality));
        }
        startDownloadOne(vid, activity);
    }

    /** Starts or resumes vid's download unless it is finished. Files go to the application's folder. */
    public synchronized void startDownloadOne(String vid, Activity activity) {
        if (DatabaseUtils.queryNumEntries(db, "videos", "vid=? AND state<>?", args(vid, FINISHED)) == 0) return;
        loader(vid).start();
        setState(DOWNLOADING, "vid=?", vid);
    }

    public synchronized void stopDownloadVideo(String vid) {
        loader(vid).stop();
        setState(STOPPED, "vid=? AND state=?", vid, String.valueOf(DOWNLOADING));
    }

    public synchronized void stopAll() {
        for (PolyvDownloader d : loaders.values()) d.stop();
        setState(STOPPED, "state=?", String.valueOf(DOWNLOADING));
    }

    /** Stops vid's download, removes its file and its rows. */
    public synchronized void deleteVideo(String vid) {
        loader(vid).delete();
        loaders.remove(vid);
        db.delete("videos", "vid=?", args(vid));
        sendNewDownloadData();
    }

    public void setDownloadListener(String vid, Activity activity) {
        listened.add(vid);
    }

    public void needAddClassDetailInfo(ClassInfo info) {
        if (info == null || info.classId == null) return;
        db.insertWithOnConflict("classes", null, values("classId", info.classId, "className", info.className,
                "accountId", info.accountId), SQLiteDatabase.CONFLICT_REPLACE);
        if (info.courses == null) return;
        for (ClassCourseRPBean k : info.courses) {
            upsert("courses", values("classId", info.classId, "courseId", k.courseId, "courseName", k.courseName,
                    "learnSpeed", k.learnSpeed), "classId=? AND courseId=?", info.classId, k.courseId);
            if (k.videos == null) continue;
            for (VideoDownloadInfo v : k.videos) {
                if (v.myClassCourseVideoId == null) continue;
                upsert("videos", values("myClassCourseVideoId", v.myClassCourseVideoId, "vid", v.vid,
                        "classId", info.classId, "courseId", k.courseId, "title", v.title, "accountId", info.accountId),
                        "myClassCourseVideoId=?", v.myClassCourseVideoId);
            }
        }
    }

    public String getDownloadClassList(int listType) {
        return gson.toJson(classes("classId IN (SELECT classId FROM videos WHERE " + filter(listType) + ")"));
    }

    /** The class with its courses and their videos (JSON null when not stored). */
    public String getDownloadClassDetail(String classId) {
        List<ClassInfo> list = classes("classId=?", classId);
        if (list.isEmpty()) return gson.toJson(null);
        ClassInfo info = list.get(0);
        info.courses = courses("classId=?", classId);
        for (ClassCourseRPBean k : info.courses) {
            k.videos = videos("classId=? AND courseId=?", classId, k.courseId);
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
    public void updateData(VideoDownloadInfo v) {
        db.update("videos", values("myClassCourseVideoId", v.myClassCourseVideoId, "vid", v.vid, "classId", v.classId,
                "courseId", v.courseId, "title", v.title, "quality", v.quality, "accountId", v.accountId, "state", v.state,
                "current", v.current, "total", v.total, "filePath", v.filePath),
                "myClassCourseVideoId=?", args(v.myClassCourseVideoId));
    }

    public void sendNewDownloadData() {
        JsEventSender.getInstance().sendNewDownloadData(js(), gson.toJson(getPolyvDownloadInfos()));
    }

    public List<ClassCourseRPBean> getCourseListByID(String courseId) {
        return courses("courseId=?", courseId);
    }

    public void updateCourseData(ClassCourseRPBean k) {
        db.update("courses", values("classId", k.classId, "courseId", k.courseId, "learnSpeed", k.learnSpeed),
                "classId=? AND courseId=?", args(k.classId, k.courseId));
    }

    private PolyvDownloader loader(final String vid) {
        PolyvDownloader d = loaders.get(vid);
        if (d == null) {
            d = new PolyvDownloader(app, vid, new PolyvDownloader.Listener() {
                @Override
                public void onProgress(long current, long total) {
                    db.update("videos", values("current", current, "total", total), "vid=?", args(vid));
                    if (listened.contains(vid)) JsEventSender.getInstance().onDownloadProgress(js(), vid, current, total);
                }

                @Override
                public void onSuccess(File file) {
                    db.update("videos", values("filePath", file.getPath()), "vid=?", args(vid));
                    setState(FINISHED, "vid=?", vid);
                    if (listened.contains(vid)) JsEventSender.getInstance().onDownloadSuccess(js(), vid);
                }

                @Override
                public void onFailure(String reason) {
                    setState(FAILED, "vid=?", vid);
                    if (listened.contains(vid)) JsEventSender.getInstance().onDownloadFailed(js(), vid, reason);
                }
            });
            loaders.put(vid, d);
        }
        return d;
    }

    private ReactContext js() {
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    private void setState(int state, String where, String... whereArgs) {
        db.update("videos", values("state", state), where, whereArgs);
        sendNewDownloadData();
    }

    private void upsert(String table, ContentValues cv, String where, String... whereArgs) {
        if (db.update(table, cv, where, whereArgs) == 0) db.insert(table, null, cv);
    }

    /** Fixed SQL per listType (see the class comment). */
    private static String filter(int listType) {
        return listType == 1 ? "state IN (" + DOWNLOADING + "," + STOPPED + "," + FAILED + ")"
                : listType == 2 ? "state=" + FINISHED : "1";
    }

    private static String[] args(Object... a) {
        String[] s = new String[a.length];
        for (int i = 0; i < a.length; i++) s[i] = String.valueOf(a[i]);
        return s;
    }

    /** Column/value pairs; null values are left out so they keep what is stored. */
    private static ContentValues values(Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) cv.put((String) kv[i], kv[i + 1].toString());
        }
        return cv;
    }

    private static String s(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private List<ClassInfo> classes(String where, String... whereArgs) {
        List<ClassInfo> list = new ArrayList<>();
        Cursor c = db.query("classes", null, where, whereArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                ClassInfo info = new ClassInfo();
                info.classId = s(c, "classId");
                info.className = s(c, "className");
                info.accountId = s(c, "accountId");
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<ClassCourseRPBean> courses(String where, String... whereArgs) {
        List<ClassCourseRPBean> list = new ArrayList<>();
        Cursor c = db.query("courses", null, where, whereArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                ClassCourseRPBean k = new ClassCourseRPBean();
                k.classId = s(c, "classId");
                k.courseId = s(c, "courseId");
                k.courseName = s(c, "courseName");
                k.learnSpeed = s(c, "learnSpeed");
                list.add(k);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<VideoDownloadInfo> videos(String where, String... whereArgs) {
        List<VideoDownloadInfo> list = new ArrayList<>();
        Cursor c = db.query("videos", null, where, whereArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                VideoDownloadInfo v = new VideoDownloadInfo();
                v.myClassCourseVideoId = s(c, "myClassCourseVideoId");
                v.vid = s(c, "vid");
                v.classId = s(c, "classId");
                v.courseId = s(c, "courseId");
                v.title = s(c, "title");
                v.quality = s(c, "quality");
                v.accountId = s(c, "accountId");
                v.state = c.getInt(c.getColumnIndexOrThrow("state"));
                v.current = c.getLong(c.getColumnIndexOrThrow("current"));
                v.total = c.getLong(c.getColumnIndexOrThrow("total"));
                v.filePath = s(c, "filePath");
                list.add(v);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
