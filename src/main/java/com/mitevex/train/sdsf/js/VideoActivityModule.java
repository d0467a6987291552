/*
 * Lets the React Native JavaScript layer control the native video playback pages and the offline
 * download store. Most methods read the current activity, check whether it is a VideoActivity or a
 * VideoActivityCC, and post the matching call to that page on the UI thread. A call that the page
 * in front does not handle is dropped without any error reaching JavaScript. The download and
 * progress methods go to the PolyvLoadDbUtlis singleton instead, passing the current activity
 * where it takes one, and query results return through a Callback. The module keeps no fields of
 * its own, so every call looks up the current activity again.
 */
package com.mitevex.train.sdsf.js;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mitevex.train.sdsf.Bean.PlayVideoProgress;
import com.mitevex.train.sdsf.greendao.ClassCourseRPBean;
import com.mitevex.train.sdsf.greendao.ClassInfo;
import com.mitevex.train.sdsf.greendao.VideoDownloadInfo;
import com.mitevex.train.sdsf.ui.VideoActivity;
import com.mitevex.train.sdsf.ui.VideoActivityCC;
import com.mitevex.train.sdsf.uitl.Logger;
import com.mitevex.train.sdsf.uitl.PolyvLoadDbUtlis;
import com.easefun.polyvsdk.PolyvBitRate;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.util.List;

/**
 * Each bridge method here either forwards to one of the two player pages or touches the download
 * store. The two page checks in a method are separate ifs rather than else-linked, so each check
 * is tested on its own. When neither matches, nothing runs.
 */
public class VideoActivityModule extends ReactContextBaseJavaModule {


    /**
     * The bridge builds this module with the application context, and getCurrentActivity later
     * reads the foreground activity through that context.
     */
    public VideoActivityModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.VideoActivity, so changing this string
        // breaks every JavaScript caller.
        return "VideoActivity";
    }

    @ReactMethod
    public void play(final String vid) {
        // Only VideoActivity handles play. On a VideoActivityCC page or any other page the vid is
        // dropped. The bitrate is fixed to the number of PolyvBitRate.ziDong, not chosen by the
        // caller.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                // React Native runs module methods on its native-modules thread, not the main
                // thread, so every view-touching call is posted with runOnUiThread. The runnable
                // uses the activity checked here, even if another one is current when it runs.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).play(vid, PolyvBitRate.ziDong.getNum(), true, false);
                    }
                });
            }

        }
    }

    @ReactMethod
    public void setPlay() {
        // Forwarded to whichever of the two video pages is in front. With no activity, or a
        // different page, nothing happens.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setPlay();
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setPlay();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setPause() {
        // Same routing as setPlay: both page types handle it and other pages ignore it.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setPause();
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setPause();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setOpenQuestion(final boolean open) {
        // Only VideoActivity takes this flag. A VideoActivityCC page ignores it.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setOpenQuestion(open);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setIsSeekbarNoEnabel(final boolean isSeekbarNoEnabel) {
        // Both page types take the flag, and each branch logs it at error level before forwarding,
        // so it shows in the log whichever page runs.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("RM isSeekbarNoEnabel",isSeekbarNoEnabel?"true":"false");
                        ((VideoActivity) currentActivity).setIsSeekbarNoEnabel(isSeekbarNoEnabel);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("RM isSeekbarNoEnabel",isSeekbarNoEnabel?"true":"false");
                        ((VideoActivityCC) currentActivity).setIsSeekbarNoEnabel(isSeekbarNoEnabel);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setVid(final String vid, final String progress) {
        // vid and progress are passed on as the raw strings from JavaScript. Any parsing or
        // validation of progress is left to the page.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setVid(vid, progress);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setVid(vid, progress);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setToken(final String token){
        // The token reaches only VideoActivity. On a VideoActivityCC page it is discarded.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setToken(token);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void hideDownload() {
        // Only VideoActivity has this method. Calls made while another page is in front are lost,
        // not queued for later.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).hideDownload();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setSvSuccess(final boolean isTrue) {
        // The boolean is forwarded unchanged to either page type.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setSvSuccess(isTrue);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setSvSuccess(isTrue);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void showNetworkTip() {
        // Shown on either player page. A call while no player page is in front has no effect.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).showNetworkTip();
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).showNetworkTip();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setImg(final String img) {
        // Only VideoActivity receives the image string. VideoActivityCC does not.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setImg(img);
                    }
                });
            }

        }
    }

    @ReactMethod
    public void setIma_play(final boolean state) {
        // Both page types receive the flag unchanged.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setIma_play(state);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setIma_play(state);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setplay_state(final boolean state) {
        // Both page types receive the flag unchanged.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setplay_state(state);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setplay_state(state);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void goplay(final String vid, final String progress){
        // Both branches log the vid and target progress before forwarding, so the log line appears
        // on either page type.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("点击视频item goplay" + vid + "跳转到的进度" + progress);
                        ((VideoActivity) currentActivity).goplay(vid, progress);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("点击视频item goplay" + vid + "跳转到的进度" + progress);
                        ((VideoActivityCC) currentActivity).goplay(vid, progress);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setMyClassId(final String myClassId) {
        // Every runnable captures currentActivity, so the local must stay final or effectively
        // final in each method here. Reassigning it would stop the anonymous classes from
        // compiling.
        final  Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setMyClassId(myClassId);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setMyClassId(myClassId);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setmyClassCourseId(final String myClassCourseId) {
        // The id string is forwarded unchanged to either page type.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setmyClassCourseId(myClassCourseId);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setmyClassCourseId(myClassCourseId);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setmyClassCourseVideoId(final String myClassCourseVideoId) {
        // The id string is forwarded unchanged to either page type.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setmyClassCourseVideoId(myClassCourseVideoId);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setmyClassCourseVideoId(myClassCourseVideoId);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setaccountId(final String accountId) {
        // The account id is forwarded unchanged to either page type.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setaccountId(accountId);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setaccountId(accountId);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setdbNumber1(final String dbNumber1) {
        // The value is forwarded unchanged to either page type.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setdbNumber1(dbNumber1);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setdbNumber1(dbNumber1);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setTxtPlay(final String txt) {
        // The text is forwarded unchanged to either page type.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setTxtPlay(txt);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setTxtPlay(txt);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void getDownloadClassList(int listType, Callback callback) {
        // The callback is invoked only when an activity is current. With none, the JavaScript
        // callback never fires and its caller receives no reply at all. listType goes to the store
        // unchanged, and its result is the callback's single argument.
        if (getCurrentActivity() != null) {
            callback.invoke(PolyvLoadDbUtlis.getInstance().getDownloadClassList(listType));
        }
    }

    @ReactMethod
    public void getDownloadClassDetail(String classId, Callback callback) {
        // Follows the same rule as getDownloadClassList: no activity means no reply. The store's
        // result for classId is handed back directly.
        if (getCurrentActivity() != null) {
            callback.invoke(PolyvLoadDbUtlis.getInstance().getDownloadClassDetail(classId));
        }
    }

    @ReactMethod
    public void downloadVideo(String quality, String vid) {
        Logger.e("开始下载");
        // Unlike the query methods, this does not check for a current activity, so the activity
        // passed to add may be null.
        Activity activity = getCurrentActivity();
        PolyvLoadDbUtlis.getInstance().add(quality, vid, activity);
    }

    @ReactMethod
    public void addClassDetailInfo(String classInfo) {
        // A fresh Gson parses the JSON into ClassInfo on each call. Malformed JSON makes fromJson
        // throw JsonSyntaxException before anything reaches the store.
        Gson gson = new Gson();
        ClassInfo classInfos = gson.fromJson(classInfo, ClassInfo.class);
        PolyvLoadDbUtlis.getInstance().needAddClassDetailInfo(classInfos);
    }

    @ReactMethod
    public void startDownloadOne(String vid) {
        Logger.e("VideoActivityModule开始下载");
        // As with downloadVideo, the activity handed to startDownloadOne is not checked and may be
        // null.
        Activity activity = getCurrentActivity();
        PolyvLoadDbUtlis.getInstance().startDownloadOne(vid, activity);
    }

    @ReactMethod
    public void stopAll() {
        Logger.e("暂停所有");
        // Needs no activity, so it works whichever page is in front.
        PolyvLoadDbUtlis.getInstance().stopAll();
    }

    @ReactMethod
    public void stopDownload(String vid) {
        // Needs no activity. The vid goes straight to stopDownloadVideo.
        PolyvLoadDbUtlis.getInstance().stopDownloadVideo(vid);
    }

    @ReactMethod
    public void deleteDownload(String videoId) {
        // Needs no activity. The id goes straight to deleteVideo.
        PolyvLoadDbUtlis.getInstance().deleteVideo(videoId);
    }

    @ReactMethod
    public void setDownloadListener(String videoId) {
        Activity activity = getCurrentActivity();
        // TextUtils.isEmpty is true for both null and "", so a listener is registered only for a
        // non-empty id. The activity passed alongside may still be null.
        if (!TextUtils.isEmpty(videoId))
            PolyvLoadDbUtlis.getInstance().setDownloadListener(videoId, activity);

    }

    @ReactMethod
    public void getDownloadVideoList(int listType, Callback callback) {
        // Follows the same rule as getDownloadClassList: the callback fires only while an activity
        // is current.
        if (getCurrentActivity() != null) {
            callback.invoke(PolyvLoadDbUtlis.getInstance().getDownloadVideoList(listType));
        }
    }

    @ReactMethod
    public void getPolyvDownloadInfos(Callback callback) {
        if (getCurrentActivity() != null) {
            // Unlike the other queries, the store's result is serialized to a JSON string with
            // Gson first, so JavaScript receives text rather than a bridged object.
            callback.invoke(new Gson().toJson(PolyvLoadDbUtlis.getInstance().getPolyvDownloadInfos()));
        }
    }

    @ReactMethod
    public void updateVideoInfo(String videoInfoString) {
        Activity activity = getCurrentActivity();
        // Skipped when no activity is current or when the CC player is in front. Any other page
        // lets the update through.
        if (activity == null || activity instanceof VideoActivityCC) {
            return;
        }
        Logger.e(getName() + " updateVideoInfo", videoInfoString);
        Gson gson = new Gson();
        VideoDownloadInfo info = gson.fromJson(videoInfoString, VideoDownloadInfo.class);
        // The lookup matches stored records on the course video id sent from JavaScript. An empty
        // list means nothing is written and no download data is sent.
        List<VideoDownloadInfo> videoList = PolyvLoadDbUtlis.getInstance().getVideoById(info.getMyClassCourseVideoId());
        for (int i = 0; i < videoList.size(); i++) {
            // For each match, info takes the store's account id and that record's own state, so
            // the state sent from JavaScript is replaced. For example, with two matches in states
            // A then B, info is written twice, and the last write carries B. sendNewDownloadData
            // runs once per match.
            info.setAccountId(PolyvLoadDbUtlis.getInstance().getAccountId());
            info.setState(videoList.get(i).getState());
            PolyvLoadDbUtlis.getInstance().updateData(info);
            PolyvLoadDbUtlis.getInstance().sendNewDownloadData();
        }
    }

    @ReactMethod
    public void updateCourseData(final String courseInfoString){
        Activity activity = getCurrentActivity();
        // Uses the same gate as updateVideoInfo: nothing is saved with no activity or on the CC
        // page.
        if (activity==null || activity instanceof VideoActivityCC){
            return;
        }
        Log.e("保存进度","保存课程进度："+courseInfoString);
        Gson gson = new Gson();
        PlayVideoProgress info = gson.fromJson(courseInfoString, PlayVideoProgress.class);
        // Both the course id and the learning rate come from the attribute's nested data object in
        // the parsed PlayVideoProgress.
        List<ClassCourseRPBean> courseList = PolyvLoadDbUtlis.getInstance().getCourseListByID(info.getAttribute().getData().getCourseId());
        for (int i = 0; i < courseList.size(); i++) {
            ClassCourseRPBean classCourseRPBean = courseList.get(i);
            // Each stored row for the course gets the same learn speed and is written back with
            // its other fields as loaded. For example, three rows sharing the course id all end up
            // with the one rate, and zero rows means no write.
            classCourseRPBean.setLearnSpeed(info.getAttribute().getData().getCourseLearnRate());
            PolyvLoadDbUtlis.getInstance().updateCourseData(classCourseRPBean);
        }
    }

    @ReactMethod
    public void showToast(final String message){
        Activity currentActivity = getCurrentActivity();
        // Only VideoActivity shows the toast. On any other page the message is dropped.
        if (currentActivity!=null){
            if (currentActivity instanceof VideoActivity){
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).showToast(message);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void promptClose(final boolean isReady){
        Activity currentActivity = getCurrentActivity();
        // Only VideoActivity receives isReady. Other pages ignore the call.
        if (currentActivity!=null){
            if (currentActivity instanceof VideoActivity){
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).promptClose(isReady);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void timesCountdown(final int state, final int time){
        // Unlike most methods, the page type is not checked before posting. The runnable is queued
        // on whatever activity is current, and the cast happens inside it.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity!=null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast is not type-checked. Any exception from this call is caught and
                    // dropped, so the call quietly does nothing. That includes a
                    // ClassCastException when another page is in front.
                    try {
                        ((VideoActivity) currentActivity).timesCountdown(state,time);
                    }catch (Exception e){

                    }
                }
            });
        }
    }

    @ReactMethod
    public void setCaptureNumber(final int type, final int number){
        // The same pattern as timesCountdown: there is no type check before posting, and both ints
        // are passed through unchanged.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity!=null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same handling as timesCountdown: a wrong page is swallowed here.
                    try {
                        ((VideoActivity) currentActivity).setCaptureNumber(type,number);
                    }catch (Exception e){

                    }
                }
            });
        }
    }

    @ReactMethod
    public void changeMediaDirection(final int direction){
        // No separate null check is needed here: instanceof yields false for a null activity, so
        // with no current page the call is dropped too.
        Activity currentActivity = getCurrentActivity();
        // Only VideoActivity handles this; on any other page the call is dropped.
        if (currentActivity instanceof VideoActivity){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VideoActivity) currentActivity).changeMediaDirection(direction);
                }
            });
        }
    }

    @ReactMethod
    public void setStart(){
        Activity currentActivity = getCurrentActivity();
        // Like changeMediaDirection, only VideoActivity handles this.
        if (currentActivity instanceof VideoActivity){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VideoActivity) currentActivity).setStart();
                }
            });
        }
    }

    @ReactMethod
    public void showFaceConfirmDialog(){
        Activity currentActivity = getCurrentActivity();
        // Like changeMediaDirection, only VideoActivity handles this.
        if (currentActivity instanceof VideoActivity){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VideoActivity) currentActivity).showFaceConfirmDialog();
                }
            });
        }
    }

    @ReactMethod
    public void closeFaceConfirmDialog(){
        Activity currentActivity = getCurrentActivity();
        // Like changeMediaDirection, only VideoActivity handles this.
        if (currentActivity instanceof VideoActivity){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VideoActivity) currentActivity).closeFaceConfirmDialog();
                }
            });
        }
    }

    @ReactMethod
    public void goBack() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity!=null){
            // Goes through the page's normal back handling via onBackPressed. Like every other
            // activity call, it must run on the UI thread; either video page may be current.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentActivity.onBackPressed();
                }
            });
        }
    }

    /**
     * 将问答题目 JSON 交给 CC 播放页
     * 方法必须是public
     */
    @ReactMethod
    public void setCCQuetionString(final String qjson) {
        // Only the CC player receives the question JSON, as an unparsed string. On a VideoActivity
        // page it is dropped.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setCCQuetionString(qjson);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setQAFlag(final Boolean ccQAFlag) {
        // Only the CC player receives the flag. The parameter is a boxed Boolean rather than the
        // primitive used by the other flag methods.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setQAFlag(ccQAFlag);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setVpos(final String pos) {
        // Both page types receive the position string unchanged.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivity) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivity) currentActivity).setVpos(pos);
                    }
                });
            }
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setVpos(pos);
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setContinue() {
        // Only the CC player handles this. On any other page the call has no effect.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).setContinue();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void removeTime() {
        // Only the CC player handles this. On any other page the call has no effect.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).removeTime();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void seekCC(final String backTime) {
        // backTime reaches the CC player as the raw string from JavaScript. A VideoActivity page
        // ignores the seek.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity instanceof VideoActivityCC) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoActivityCC) currentActivity).seekCC(backTime);
                    }
                });
            }
        }
    }
}
