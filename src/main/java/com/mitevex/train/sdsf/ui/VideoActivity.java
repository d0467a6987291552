/*
 * Hosts a course video page: a video view with gesture controls and in-video questions, a React
 * Native page mounted beside it, and an optional draggable face-capture area that holds a second
 * React Native view. The React Native side drives the page through the public setters (ids, token,
 * resume position, svSuccess) and the play methods, while JsEventSender carries play, pause,
 * download, timing and capture events back to it. The media controller's time listener calls
 * saveVideoProgress while svSuccess is true; that method throttles, builds encrypted data with
 * progressData and posts it to the COUNT_TIMING URL, acting only on replies for the latest posted
 * course video. A one-second handler loop shows the capture countdown that timesCountdown starts.
 * Lifecycle callbacks pass pause, resume and destroy on to the video view, the media controller
 * and the React instance manager.
 */
package com.mitevex.train.sdsf.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.mitevex.train.sdsf.Bean.PlayVideoProgress;
import com.mitevex.train.sdsf.MainApplication;
import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.js.JsEventSender;
import com.mitevex.train.sdsf.myversion.FaceConfirmDialog;
import com.mitevex.train.sdsf.myversion.TipDialog;
import com.mitevex.train.sdsf.player.PolyvPlayerLightView;
import com.mitevex.train.sdsf.player.PolyvPlayerMediaController;
import com.mitevex.train.sdsf.player.PolyvPlayerProgressView;
import com.mitevex.train.sdsf.player.PolyvPlayerQuestionView;
import com.mitevex.train.sdsf.player.PolyvPlayerVolumeView;
import com.mitevex.train.sdsf.player.SdenuPermission;
import com.mitevex.train.sdsf.player.fragment.PolyvPlayerDanmuFragment;
import com.mitevex.train.sdsf.uitl.AESUtil;
import com.mitevex.train.sdsf.uitl.GlideUtils;
import com.mitevex.train.sdsf.uitl.Logger;
import com.mitevex.train.sdsf.uitl.MD5Util;
import com.mitevex.train.sdsf.uitl.PolyvScreenUtils;
import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Timer;

import okhttp3.Call;

/**
 * Implements DefaultHardwareBackBtnHandler so React Native can fall back to the activity's own
 * back handling, and PermissionAwareActivity so React Native permission requests are routed
 * through requestPermissions and delivered in onResume.
 */
public class VideoActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler, View.OnClickListener, PermissionAwareActivity {
    /**
     * 跳转播放界面时，参数：播放模式
     */
    public enum PlayMode {
        /**
         * Codes 3 and 4 are the integers carried in the playMode intent extra; getPlayMode maps
         * them back to a constant.
         */
        landScape(3),
        portrait(4);
        private final int code;

        private PlayMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for any code other than 3 or 4; initView treats null as portrait, so a code
         * of 0 opens in portrait.
         */
        public static PlayMode getPlayMode(int code) {
            switch (code) {
                case 3:
                    return PlayMode.landScape;
                case 4:
                    return PlayMode.portrait;
            }
            return null;
        }
    }


    /**
     * Zero also means no swipe is in progress: the swipe listeners read the live position only
     * when this is 0, which is why a left swipe past the start stores -1 instead of 0.
     */
    private int fastForwardPos = 0;   // 用于视频快进时，保存跳转的预定位置
    /**
     * Set in onPause from the value onActivityStop returns; onResume resumes the video and the
     * danmu only when it is true.
     */
    private boolean isPlay = false;
    private String myClassId = "";
    private String myClassCourseId = "";
    private String myClassCourseVideoId = "";
    private String dbNumber1 = "";
    private String accountId = "";

    /**
     * Resume position in seconds, set by setVid, goplay or setVpos; it is multiplied by 1000
     * wherever it meets player positions in milliseconds, and it caps right swipes when
     * isSeekbarNoEnabel is set.
     */
    private int v_pos = 0;
    /**
     * Counts failed progress replies over the life of the activity; once it reaches 5,
     * saveVideoProgress escalates each failure to a dialog or a CountdownError event.
     */
    private int count_error = 0;
    private String USERID = "在此配置账户ID";//请保持英文输入状态下编辑账户ID和其他相关ID
    private String API_KEY = "在此配置API_KEY";
    private String videoId = "在此配置视频ID";
    private String verificationCode = "在此配置视频授权验证码";// 若未开启视频播放授权验证功能，此项不做修改
    private Context cxt;
    private PolyvVideoView videoView;
    private PolyvPlayerLightView lightView = null;// 亮度view
    private PolyvPlayerQuestionView questionView = null; // 答题view
    private PolyvPlayerMediaController mediaController = null;
    private TextView srtTextView = null;  // 字幕view
    private PolyvAuxiliaryVideoView auxiliaryVideoView = null;
    private ProgressBar auxiliaryLoadingProgress = null;
    private PolyvPlayerProgressView progressView = null;
    private RelativeLayout viewLayout = null;
    private ProgressBar loadingProgress = null;
    private SdenuPermission permission = null;
    private ImageView ivLogo = null;
    private TextView txt_play = null;
    private boolean reactLoad = false;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView, mCameraRootView;
    private int windowHeight = 0;
    private String type_name = "";
    private String type_state = "";
    private String Vid = "";
    /**
     * Set from React Native through setplay_state; while questions are open and this is true, the
     * time listener turns player questions off and makes no progress report.
     */
    private boolean play_state = false;
    private PolyvPlayerVolumeView volumeView = null;
    private Gson gson;
    private Timer timer = null;
    private String title = "";
    private String img_url = "";
    private ImageView img_play;
    private String shar_url = "";
    private boolean type = false;
    private PopupWindow popWnd_more;
    /**
     * True from each play() call until the first time tick past 1000 ms, which seeks to v_pos and
     * clears it, so the resume seek happens once per play() call.
     */
    private boolean mediaController_type = true;
    private String bussId = "";
    private String classBeanJson = "";
    private String COUNT_TIMING = "";
    private String GET_CURRENT_QUESTION = "";
    private String token = "";

    private DWMediaPlayer player;
    private RelativeLayout img_paly_rl;
    private ImageView img_back;
    private ImageView img_download;
    private FrameLayout net_tip;
    private ImageView img_more;
    private View v1;
    private PolyvPlayerDanmuFragment danmuFragment;
    private boolean hideDownload = false;
//控制是否选择暂停回答问题直接继续播放 true代表开启 false代表关闭
    private boolean isOpenQuestion = true;
    // 为true时才上报学习进度
    private boolean svSuccess = false;
    /**
     * When true, play() tells the controller to disable its seek bar, and a right swipe cannot
     * land past the v_pos resume point.
     */
    private boolean isSeekbarNoEnabel = false;
    private String TAG = "视频播放：";
    private FaceConfirmDialog dialog;
    private Animation leftAnim, rightAnim;
    private LinearLayout linearPrompt;
    private LinearLayout faceContent;
    private ImageView img_prompt_close,img_prompt;
    private TextView text_prompt_time,text_prompt;
    private boolean isAlive;//抓拍时是否需要眨眼核验 true代表开启 false代表关闭
    private TipDialog tipsDialog;//抓拍提示


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        cxt = this;
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        windowHeight = dm.heightPixels;

        // bussId and classBeanJson become initial properties of the React Native page,
        // COUNT_TIMING is the URL progress is posted to, and name is the React Native component
        // mounted in initRN.
        Intent intent = getIntent();
        bussId = intent.getStringExtra("bussId");
        classBeanJson = getIntent().getStringExtra("classBeanJson");
        COUNT_TIMING = intent.getStringExtra("COUNT_TIMING");
        GET_CURRENT_QUESTION = intent.getStringExtra("GET_CURRENT_QUESTION");
        type_name = intent.getStringExtra("name");//RN页面名称
        type_state = intent.getStringExtra("type_state");
        type = intent.getBooleanExtra("type", false);//是否进入即播放传入的vid
        isAlive = intent.getBooleanExtra("isAlive",false);//抓拍时是否需要眨眼核验
        // Both animations keep their end state, so the prompt stays where each animation finishes
        // instead of snapping back.
        leftAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
        leftAnim.setFillAfter(true);
        rightAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
        rightAnim.setFillAfter(true);
        // Schedules the prompt to be hidden 2 s later; linearPrompt is looked up in initRN below,
        // which runs before the delayed hide can fire on the main thread.
        promptClose(false);

        tipsDialog = new TipDialog(this);//抓拍提示框
        tipsDialog.setTips("抓拍时请注意衣着姿态及周身环境，保护自身隐私");
        tipsDialog.setCanceledOnTouchOutside(true);

        // initView has to run before initRN, because initRN may call play(), which uses videoView,
        // img_paly_rl and the other views that initView looks up.
        initView();
        initRN();
        permission = new SdenuPermission();
        gson = new Gson();
    }

    /**
     * 显示人脸认证弹窗
     */
    public void showFaceConfirmDialog(){
        Log.e("showFaceConfirmDialog","666");
        // The dialog's only action button asks React Native to start face confirmation; the
        // instance is kept in dialog so closeFaceConfirmDialog can dismiss it later.
        dialog = new FaceConfirmDialog.Builder(VideoActivity.this)
                .setTitle("提示")
                .setContent("学习时间段内未检测到人脸，请调整手机位置，并通过人脸校验后再继续学习")
                .setCancelable(false)
                .setShowCancel(false)
                .setUpdateText("开始人脸校验")
                .setUpdateListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsEventSender.getInstance().startFaceConfirm(MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 关闭人脸认证弹窗
     */
    public void closeFaceConfirmDialog(){
        // Dismisses the dialog from the latest showFaceConfirmDialog call; dialog stays null until
        // that method has run at least once.
        dialog.dismiss();
    }

    /**
     * 显示消息提示框
     * @description
     * @param msg 消息内容
     */
    public void showToast(String msg ){
        // A null message is ignored; otherwise the toast shows for the long duration at the top
        // center, offset 150 px downwards.
        if(msg == null){
            return;
        }
        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,150);
        toast.show();
    }

    /**
     * Tracks whether the capture prompt counts as shown, so the delayed hide in promptClose(false)
     * plays rightAnim only when it is still marked shown.
     */
    private boolean isShowLineprompt = true;
    /** 当前页面是否可见 */
    private Boolean isVisible = true;

    /**
     * 显示隐藏抓拍提示框
     * @param type true显示 false隐藏
     */
    public void promptClose(Boolean type){
        // true plays leftAnim on the prompt at once, marks it shown and shows the privacy tip;
        // false waits 2 s and then, only if the prompt is still marked shown, plays rightAnim,
        // clears the flag and cancels the tip.
        if (type){
            linearPrompt.startAnimation(leftAnim);
            isShowLineprompt = true;
            if (tipsDialog != null){
                tipsDialog.show();
            }

        }else{
            // Any exception thrown while animating or cancelling the tip is caught inside the
            // runnable, so a failed hide never reaches the main loop.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   try{
                       if (isShowLineprompt){
                           linearPrompt.startAnimation(rightAnim);
                           isShowLineprompt = false;
                           if (tipsDialog != null){
                               tipsDialog.cancel();
                           }
                       }
                   }catch (Exception e){

                   }
                }
            },2000);
        }

    }
    //目前时间
    int times = -1;
    /**
     * Drives mRunnable once a second; times above holds the remaining capture countdown in
     * seconds, and -1 means no countdown is running.
     */
    Handler mHandler = new Handler();
    //抓拍次数
    private int captureNumber = 0;
    /**
     * 开启人脸识别计时
     * @description
     * @param state 1 开始计时 2 计时结束 3 第x次抓拍失败
     * @param time 需要计时总时间，状态3时为重新抓拍次数
     */
    public void timesCountdown(int state,int time){
        // State 1 starts the countdown that mRunnable reads, state 2 stops it and shows the
        // finished face with captureNumber, and state 3 only changes the text, with time used as
        // the retry count; any other state does nothing. Example: timesCountdown(1, 10) makes the
        // next ticks show 10s, 9s and so on.
        if(1 == state){
            times = time;
        }else if(2 == state){
            times = -1;
            img_prompt.setImageDrawable(getResources().getDrawable(R.drawable.smileyface));
            text_prompt_time.setVisibility(View.GONE);
            img_prompt.setVisibility(View.VISIBLE);
            text_prompt.setText("已完成" +captureNumber+"次抓拍");
        }else if(3 == state){
            text_prompt.setText("第" +time+"次重新抓拍");
        }

    }

    /**
     * 设置抓拍次数
     * @description
     * @param type  0 直接设置 其他 累加
     * @param number 次数
     */
    public void setCaptureNumber(int type ,int number){
        // Type 0 replaces the count and any other type adds number to it; for example,
        // setCaptureNumber(1, 1) after 2 captures gives 3, which the next timesCountdown(2, ...)
        // shows.
        if(type == 0){
            this.captureNumber = number;
        }else{
            this.captureNumber += number;
        }
    }

    /**
     * 切换播放器方向
     * @param direction 0 竖屏 其他 横屏
     */
    public void changeMediaDirection(int direction) {
        // 0 switches the media controller to portrait, and any other value switches it to
        // landscape.
        if (direction == 0) {
            mediaController.changeToPortrait();
        } else {
            mediaController.changeToLandscape();
        }
    }

    /**
     * 抓拍UI
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks only while a countdown runs and the page is visible, so a countdown pauses
            // while the activity is stopped and goes on from the same second after onResume.
            if (times >= 0 && isVisible){
                img_prompt.setImageDrawable(getResources().getDrawable(R.drawable.photograph));
                text_prompt_time.setText(times+"s");
                text_prompt_time.setVisibility(View.VISIBLE);
                img_prompt.setVisibility(View.GONE);
                if(isAlive){ // 需要眨眼核验时，提前在倒计时3秒调用人脸校验
                    text_prompt.setText("请眨一眨眼");
                    // Example with times 5 and isAlive set: the ticks show 5s, 4s, then 3s, where
                    // identification starts, then 2s, 1s and 0s, after which times is -1 and the
                    // view stops changing.
                    if (times == 3){
                        JsEventSender.getInstance().startIdentify(mReactInstanceManager.getCurrentReactContext());
                    }

                }else{
                    text_prompt.setText("即将开始抓拍");
                    // Without the blink check, identification starts on the 0s tick and the text
                    // switches to the capturing message.
                    if (times == 0){
                        JsEventSender.getInstance().startIdentify(mReactInstanceManager.getCurrentReactContext());
                        text_prompt.setText("抓拍中");
                    }

                }

                // Decrementing after the 0 tick leaves times at -1, which ends the countdown until
                // timesCountdown(1, ...) sets it again.
                times--;
            }
            // Reposts itself every second for the whole life of the activity, even when no
            // countdown runs; onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    };


    public void setStart() {
        videoView.start();
    }

    private Handler delayHandler = new Handler();

    FrameLayout cameraFrame;

    public void showTop() {
        v1.setVisibility(View.VISIBLE);
    }

    public void hideTop() {
        v1.setVisibility(View.GONE);
    }

    private void initRN() {

        // Uses the application-wide React instance manager, the same one that other methods reach
        // through MainApplication when they send events.
        mReactInstanceManager = ((MainApplication) getApplication())
                .getReactNativeHost().getReactInstanceManager();

        mReactRootView = new ReactRootView(this);

        Bundle mBundle = new Bundle();
        mBundle.putString("bussId", bussId);
        mBundle.putString("classBeanJson", classBeanJson);
        // Mounts the React Native component named by the name extra into fl_rn_content, with
        // bussId and classBeanJson as its initial properties.
        mReactRootView.startReactApplication(mReactInstanceManager, type_name,
                mBundle);
        FrameLayout frameLayout = findViewById(R.id.fl_rn_content);
        frameLayout.addView(mReactRootView);

        // isAlive is put into the bundle only after the main page has been started with it; the
        // camera page below is started with the bundle that includes it.
        mBundle.putBoolean("isAlive", isAlive);

        text_prompt    = findViewById(R.id.text_prompt);//提示文字
        img_prompt     = findViewById(R.id.img_prompt);//提示图片
        text_prompt_time = findViewById(R.id.text_prompt_time);//倒计时
        img_prompt_close = findViewById(R.id.img_prompt_close);//关闭提示
        // Starts the one-second capture loop at once; it stays idle until timesCountdown(1, ...)
        // sets times.
        mHandler.postDelayed(mRunnable, 0);


        mCameraRootView = new ReactRootView(this);
        cameraFrame = findViewById(R.id.rn_content);
        linearPrompt = findViewById(R.id.linear_prompt);
        faceContent  = findViewById(R.id.face_ontent);
        // With isFace, the prompt becomes draggable and a second component, PlayClassVideoCamera,
        // is mounted into rn_content; without it, the whole face area is hidden.
        isFace = getIntent().getBooleanExtra("isFace",false);
        if(isFace){
            linearPrompt.setOnTouchListener(new FaceDragListener());

            // Setting a click listener, even one that does nothing, makes the prompt view
            // clickable.
            linearPrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mCameraRootView.startReactApplication(mReactInstanceManager, "PlayClassVideoCamera",
                    mBundle);
            cameraFrame.addView(mCameraRootView);

        }else{
            faceContent.setVisibility(View.GONE);
        }

        // When the type extra is true, the vid extra plays straight away at the automatic bit rate
        // and the play overlay is hidden.
        if (type){
            String vid = getIntent().getStringExtra("vid");
            img_paly_rl.setVisibility(View.GONE);
            play(vid, PolyvBitRate.ziDong.getNum(), true, false);
        }
    }

    //2.拖动listener类，根据手指移动事件更新控件layoutParams属性
    private boolean isFace = false;
    /**
     * Drags the face-capture area up and down only; each move shifts faceContent by the finger's
     * vertical offset from the down point, within the display's top and bottom, and then writes
     * the new position into margins.
     */
    class FaceDragListener implements View.OnTouchListener {
        private int startX = 0;
        private int startY = 0;
        int offsetX = 0;// 横坐标的偏移
        int offsetY = 0;// 纵坐标的偏移
        /**
         * endX and endY hold the offsets of the last finished gesture; they change only on
         * ACTION_UP and are read on every event.
         */
        int endX = 0;// 横坐标的偏移
        int endY = 0;// 纵坐标的偏移

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Rect rect= new Rect();
            // The display rectangle supplies the vertical bounds: leftY is its top and rightY its
            // bottom.
            getWindowManager().getDefaultDisplay().getRectSize(rect);
            int leftX = rect.left;
            int leftY = rect.top;
            int rightX = rect.right;
            int rightY = rect.bottom;

            Log.e("getWindowManager","left = "+ leftX+",top = "+leftY+",right = "+rightX+",bottom = "+rightY);
            int h = faceContent.getMeasuredHeight();
            int w = faceContent.getMeasuredWidth();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 用户按下动作
                    // 获取初始位置
                    startX = x;
                    startY = y;
                    offsetX = 0;
                    offsetY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:// 用户滑动事件
                    // 获取偏移量
                    offsetX = x - startX;
                    offsetY = y - startY;
                    Log.e("offsetX",""+offsetX);
                    Log.e("offsetY",""+offsetY);
                    Log.e("linearPrompt.getLeft()",""+linearPrompt.getLeft());
                    Log.e("linearPrompt.getTop()",""+linearPrompt.getTop());

                    int[] location = new int[2] ;

                    faceContent.getLocationOnScreen(location);//获取在当前窗口内的绝对坐标，含通知栏高度

                    int x_face = location[0];
                    int y_face = location[1];

                    Log.i("System.out","x_face:"+x_face+"y_face:"+y_face);

                    // The new top must stay above the display bottom minus the area's height and
                    // more than 10 px below the display top. Example: bottom 2000, h 300, top 1600
                    // and offsetY +150 give 1750, which is not below 1700, so the area stays put;
                    // offsetY -100 gives 1500 and it moves.
                    if (y_face + offsetY < rightY - h){
                        if (y_face + offsetY > (leftY+10)){
                            faceContent.offsetTopAndBottom(offsetY);// 基于原布局位置偏移
                        }
                    }

                    // offsetTopAndBottom only shifts the view until the next layout pass, so its
                    // current left and top are stored as margins in new wrap-content
                    // RelativeLayout params to keep the position.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(faceContent.getLeft(), faceContent.getTop(), 0, 0);//直接传递相对于父控件的坐标位置布局

                    faceContent.setLayoutParams(layoutParams);
                    break;

                case MotionEvent.ACTION_UP:// 用户抬起事件

                    endX = x - startX;
                    endY = y - startY;
                    break;
            }
            // Returns false, leaving the event to the view's own handling, when the last ACTION_UP
            // moved less than 3 px on both axes; otherwise the event is consumed.
            if (Math.abs(endX) < 3 && Math.abs(endY) < 3) {
                return false;
            }
            return true;
        }

    }

    private void initView() {
        videoView = findViewById(R.id.polyv_video_view);
        net_tip = findViewById(R.id.net_tip);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txt_play = findViewById(R.id.txt_play);
        img_play = findViewById(R.id.img_play);
        img_paly_rl = findViewById(R.id.img_paly_rl);
        img_download = findViewById(R.id.img_download);
        // The play overlay starts hidden; setIma_play and setPlay switch it later on request from
        // React Native.
        img_paly_rl.setVisibility(View.GONE);
        img_paly_rl.setOnClickListener(this);
        img_download.setOnClickListener(this);
        loadingProgress = findViewById(R.id.loading_progress);
        lightView = findViewById(R.id.polyv_player_light_view);
        volumeView = findViewById(R.id.polyv_player_volume_view);
        danmuFragment = new PolyvPlayerDanmuFragment();

        progressView = findViewById(R.id.polyv_player_progress_view);
        mediaController = findViewById(R.id.polyv_player_media_controller);
        mediaController.setIvDownloadVisibility(false);  //设置隐藏下载按钮
        questionView = findViewById(R.id.polyv_player_question_view);
        questionView.setEvent(new PolyvPlayerQuestionView.Event() {
            @Override
            public void hide() {
            }
        });

        viewLayout = findViewById(R.id.view_layout);
        mediaController.initConfig(viewLayout);
        mediaController.setDanmuFragment(danmuFragment);
        mediaController.setIvSetVisibility(false);
        // The controller's download button sends the same download event with bussId as the page's
        // own img_download button.
        mediaController.setOnClickDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsEventSender.getInstance().onDownloadClick(MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(),bussId);
            }
        });
        /**设置播放器时间变化监听*/
        mediaController.setOnTimeListener(new PolyvPlayerMediaController.onTimeListener() {
            @Override
            public void onTimeListener(int time) {
                Log.w("setOnTimeListener", "position:" + time);
                Log.w("setOnTimeListener", "isOpenQuestion:" + isOpenQuestion);

                // The first tick past 1000 ms after a play() call seeks once to the resume point;
                // for example, v_pos 120 seeks to 120000 ms, while v_pos 0 only clears the flag.
                if((mediaController_type==true)&&time>1000){
                    mediaController_type=false;
                    if(v_pos>0){
                        videoView.seekTo(v_pos*1000);
                    }
                }
                // With questions enabled and play_state true, player questions are switched off
                // and nothing is reported; the controller gets play_state only after 180 s of
                // position and false before that. With play_state false, questions are switched
                // back on and progress is reported.
                if (isOpenQuestion == true){
                    if (play_state) {
                        if (time > 180*1000) {
                            mediaController.setPlay_state(play_state);
                        } else {
                            mediaController.setPlay_state(false);
                        }
                        videoView.setOpenQuestion(false);
                    } else {
                        videoView.setOpenQuestion(true);
                        mediaController.setPlay_state(false);
                        // Posting needs svSuccess, which is set from outside through setSvSuccess
                        // and cleared whenever playback starts or the video or course video
                        // changes.
                        if (svSuccess){
                            saveVideoProgress(time, myClassCourseVideoId);

                        }
                        // The position goes to React Native on every such tick, whether or not
                        // saveVideoProgress made a post.
                        JsEventSender.getInstance().sendPlayVideoEvent(time,  mReactInstanceManager.getCurrentReactContext());

                    }
                }else {
                    if (svSuccess){
                        saveVideoProgress(time, myClassCourseVideoId);

                    }
                    JsEventSender.getInstance().sendPlayVideoEvent(time,  mReactInstanceManager.getCurrentReactContext());


                }


            }
        });
		/* video container 设置.*/
        PolyvScreenUtils.generateHeight16_9(this);
        // 默认竖屏
        final PlayMode playMode = PlayMode.getPlayMode(getIntent().getIntExtra("playMode", PlayMode.portrait.getCode()));
        // A missing playMode extra defaults to the portrait code 4, and an unknown code gives
        // null, which also falls back to portrait.
        switch (playMode == null ? PlayMode.portrait : playMode) {
            case portrait:
                mediaController.changeToPortrait();
                break;
            case landScape:
                mediaController.changeToLandscape();
                break;
        }
        ivLogo = findViewById(R.id.logo);

        /* videoView 设置. */
        questionView.setPolyvVideoView(videoView);
        videoView.setAuxiliaryVideoView(auxiliaryVideoView);
        videoView.setPlayerBufferingIndicator(loadingProgress);
        videoView.setMediaController(mediaController);
		/* 片头广告 */
        videoView.setOpenAd(true);
		/* 片尾广告 */
        videoView.setOpenTeaser(true);
		/* 问答 */
        videoView.setOpenQuestion(isOpenQuestion);
		/* 字幕 */
        videoView.setOpenSRT(true);
		/* 预加载 */
        videoView.setOpenPreload(true, 2);
		/* 跑马灯 */
        videoView.setOpenMarquee(true);
		/* 自动续播 */
        videoView.setAutoContinue(true);
        /* 手势控制 */
        videoView.setNeedGestureDetector(true);

        // Left and right swipes seek in 10 s steps; their state lives in fastForwardPos.
        setSwipeListeners();
        // Once a video is prepared, the controller refreshes and the swipe progress view takes the
        // duration as its maximum.
        videoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                Log.e("videoView", "videoView:视频准备就绪");

                mediaController.preparedView();
                progressView.setViewMaxValue(videoView.getDuration());
            }
        });


        // Only questions of type 0 are shown in questionView; other types are ignored.
        videoView.setOnQuestionOutListener(new IPolyvOnQuestionOutListener2() {
            @Override
            public void onOut(@NonNull PolyvQuestionVO question) {
                Log.e("弹出问题，整个问题",new Gson().toJson(question));
                if (question.getType()==0){
                    Logger.e("回答问题是否错误提示",""+question.getWrongShow());
                    Log.e("回退时间","回退时间:"+question.getWrongTime());
                    Log.e("回答问题","回答问题是否可跳过:"+question.isSkip());
                    questionView.show(question);
                }

            }
        });
        // Answer feedback goes to questionView; the two-argument form also passes how far back
        // playback goes.
        videoView.setOnQuestionAnswerTipsListener(new IPolyvOnQuestionAnswerTipsListener() {
            @Override
            public void onTips(@NonNull String tips) {
                Logger.e("QuestionAnswerTipsListener", tips);
                questionView.showAnswerTips(tips);
            }

            @Override
            public void onTips(@NonNull String tips, int backTime) {
                Logger.e("QuestionAnswerTipsListener", tips + "回退秒数" + backTime);
                questionView.showAnswerTips(tips, backTime);
            }
        });

        // An upward swipe on the right raises the volume by 10 per callback, capped at 100, so 95
        // becomes 100; the handler below lowers it by 10 with a floor of 0.
        videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.e(TAG, String.format("RightUp %b %b volume %d", start, end, videoView.getVolume()));
                int volume = videoView.getVolume() + 10;
                if (volume > 100) {
                    volume = 100;
                }
                videoView.setVolume(volume);
                volumeView.setViewVolumeValue(volume, end);
            }
        });
        videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean start, boolean end) {
                int volume = videoView.getVolume() - 10;
                if (volume < 0) {
                    volume = 0;
                }
                videoView.setVolume(volume);
                volumeView.setViewVolumeValue(volume, end);
            }
        });
        mediaController.set_no_zhibo();
        // A tap shows or hides the controller, but only once the video is in a playback state.
        videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean start, boolean end) {
                if (videoView.isInPlaybackState() && mediaController != null) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
            }
        });
        // Returning true marks the error as handled once the toast has been shown.
        videoView.setOnErrorListener(new IPolyvOnErrorListener2() {
            @Override
            public boolean onError() {
                Toast.makeText(VideoActivity.this, "当前视频无法播放，请向管理员反馈(error code 20001)", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Swipes on the left change the screen brightness by 5 per callback and keep it within 0
        // to 100; for example, 98 + 5 gives 100 and 3 - 5 gives 0.
        videoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("LeftUp %b %b brightness %d", start, end, videoView.getBrightness(VideoActivity.this)));
                int brightness = videoView.getBrightness(VideoActivity.this) + 5;
                if (brightness > 100) {
                    brightness = 100;
                }
                videoView.setBrightness(VideoActivity.this, brightness);
                lightView.setViewLightValue(brightness, end);
            }
        });
        videoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("LeftDown %b %b brightness %d", start, end, videoView.getBrightness(VideoActivity.this)));
                int brightness = videoView.getBrightness(VideoActivity.this) - 5;
                if (brightness < 0) {
                    brightness = 0;
                }
                videoView.setBrightness(VideoActivity.this, brightness);
                lightView.setViewLightValue(brightness, end);
            }
        });

        // Buffering start and end pause and resume the danmu overlay so that it stays in step with
        // the video.
        videoView.setOnInfoListener(new IPolyvOnInfoListener2() {
            @Override
            public boolean onInfo(int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        danmuFragment.pause(false);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        danmuFragment.resume(false);
                        break;
                }
                return true;
            }
        });

        videoView.setOnPlayPauseListener(new IPolyvOnPlayPauseListener() {
            @Override
            public void onPause() {
                JsEventSender.getInstance().sendClickStopVideoEvent(mReactInstanceManager.getCurrentReactContext());
            }

            @Override
            public void onPlay() {
                // Playback starting cancels every pending request tagged with this activity;
                // saveVideoProgress tags with this and onCompletion with cxt, which is the same
                // object, so posts in flight from before the restart are cancelled.
                OkHttpUtils.getInstance().cancelTag(cxt);
                loadingProgress.setVisibility(View.GONE);
                Log.e("Vid",Vid);
                // The play event carries watch info built from the resume point in ms; for
                // example, v_pos 30 gives 30000.
                String info = MD5Util.getWatchInfo(bussId, Vid, (v_pos * 1000));
                Log.e("保存进度","@onPlay false");
                // Progress posting stops here until React Native calls setSvSuccess(true) again.
                svSuccess=false;
                JsEventSender.getInstance().sendClickPlayVideoEvent(info,  mReactInstanceManager.getCurrentReactContext());

            }

            @Override
            public void onCompletion() {

                // Sends the whole watch duration once, without the 10-step throttle, using the
                // same payload as saveVideoProgress. It becomes the most recent post, so
                // its reply is used while the course video stays the same.
                if (svSuccess){
                    Log.e("保存进度-----","onCompletion");
                    //播放结束调用接口
                    int watchTimeDuration = videoView.getWatchTimeDuration();
                    String info = MD5Util.getWatchInfo(bussId, Vid, watchTimeDuration);

                    String data = progressData(bussId, myClassCourseId, myClassCourseVideoId, info, dbNumber1, accountId);
                    Log.e("data2：",data);

                    // Recording the posted id lets this reply, and any pending saveVideoProgress
                    // reply, check that it still concerns the current course video.
                    myPostClassCourseVideoId = myClassCourseVideoId;
                    // Posted with the session token and an apiToken generated by AESUtil on each
                    // call; the cxt tag lets onPlay and the setters cancel it.
                    OkHttpUtils.post().url(COUNT_TIMING).addHeader("token", token).addHeader("apiToken", AESUtil.startEncrypt()).addParams("data", data).tag(cxt).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("保存进度", "Exception：" + e);
                            // Only timeouts and failed connections are reported to React Native as
                            // network trouble; other errors are only logged.
                            if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                                JsEventSender.getInstance().NetTimeOut(mReactInstanceManager.getCurrentReactContext(),true);
                            }

                        }

                        @Override
                        public void onResponse(String response, int id) {

                            Log.e("保存进度", "保存进度：" + response);
                            if (gson == null) {
                                gson = new Gson();
                            }
                            // The reply is used only if posting is still enabled and no other
                            // course video has been posted since this one.
                            if (svSuccess && myPostClassCourseVideoId.equals(myClassCourseVideoId)){
                                try{
                                    PlayVideoProgress playVideoProgress = gson.fromJson(response, PlayVideoProgress.class);
                                    JsEventSender.getInstance().NetTimeOut(mReactInstanceManager.getCurrentReactContext(),false);
                                    net_tip.setVisibility(View.GONE);
                                    // Success means respCode is not -1 and the nested data is
                                    // absent, has an empty respCode or says SUCCESS; the raw reply
                                    // then goes to React Native. Failures are not counted on this
                                    // path, unlike in saveVideoProgress.
                                    if (playVideoProgress.getRespCode() != -1 && (playVideoProgress.getAttribute().getData() == null || TextUtils.isEmpty(playVideoProgress.getAttribute().getData().getRespCode()) || playVideoProgress.getAttribute().getData().getRespCode().equals("SUCCESS"))){
                                        JsEventSender.getInstance().NetTimeOut(mReactInstanceManager.getCurrentReactContext(),false);
                                        net_tip.setVisibility(View.GONE);
                                        JsEventSender.getInstance().SaveVideoProgress(mReactInstanceManager.getCurrentReactContext(), response);

                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }


                        }

                    }) ;
                }

            }
        });
    }

    /**
     * While the finger moves, each callback shifts a target position by 10 s and shows it in
     * progressView; the real seek happens once, on the callback whose end flag is set.
     */
    private void setSwipeListeners() {
        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("SwipeLeft %b %b", start, end));
                if (fastForwardPos == 0) {  // 尚未执行快进操作
                    fastForwardPos = videoView.getCurrentPosition();
                }

                if (end) {
                    // -1 marks that the target went past the start; it is clamped to 0 for the
                    // seek.
                    if (fastForwardPos < 0) {
                        fastForwardPos = 0;
                    }
                    videoView.seekTo(fastForwardPos);
                    danmuFragment.seekTo(); // 同步跳转弹幕
                    // A finished video is restarted, together with the danmu, so the seek takes
                    // effect.
                    if (videoView.isCompletedState())
                    {
                        videoView.start();
                        danmuFragment.resume();
                    }
                    // Resetting to 0 makes the next swipe start from the live position.
                    fastForwardPos = 0;
                }
                else {
                    // Example from 25000 ms: the steps give 15000, 5000 and then -5000, which is
                    // stored as -1 rather than 0, because 0 would make the next callback reload
                    // the live position; on release the seek goes to 0.
                    fastForwardPos -= 1000 * 10;    //  滑动时快退10s
                    if (fastForwardPos <= 0) {
                        fastForwardPos = -1;
                    }
                }
                progressView.setViewProgressValue(fastForwardPos, videoView.getDuration(), end, false);
            }
        });
        videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("SwipeRight %b %b", start, end));

                if (fastForwardPos == 0) {  // 尚未执行快进操作
                    fastForwardPos = videoView.getCurrentPosition();
                }

                if (end) {
                    // The target is capped at the duration before any seek.
                    if (fastForwardPos > videoView.getDuration()) {
                        fastForwardPos = videoView.getDuration();
                    }
                    Log.e("isComState",!videoView.isCompletedState()?"true":"false");
                    if (!videoView.isCompletedState())
                    {//没有播放完毕
                        Log.e("111","第一分支");
                        Log.e("isSeekbarNoEnabel",isSeekbarNoEnabel?"true":"false");

                        if (isSeekbarNoEnabel){//进度条禁用时，不可越过v_pos历史观看位置

                            // Example with v_pos 60 and a target of 70000 ms: 70000 >= 60000, so
                            // the seek goes to 60000; a target of 40000 is used unchanged.
                            if(fastForwardPos  >= v_pos*1000){
                                Log.e("1111","第一分支第一小支");

                                videoView.seekTo(v_pos*1000);
                            }else{
                                Log.e("1112","第一分支第二小支");


                                videoView.seekTo(fastForwardPos);
                            }

                        }else{
                            Log.e("1113","第一分支第三小支");

                            videoView.seekTo(fastForwardPos);
                        }

                        danmuFragment.seekTo(); // 同步跳转弹幕

                        Log.e("右滑事件111","右滑事件11:"+fastForwardPos);


                    }
                    //播放完毕且目标位置不等于总时长
                    else if ((videoView.isCompletedState())&&(fastForwardPos!=videoView.getDuration())){
                        // A finished video is seeked and restarted only when the target is not its
                        // very end; a target equal to the duration leaves it finished with no
                        // seek.
                        Log.e("222","第二分支");
                        if (isSeekbarNoEnabel){//进度条禁用时，不可越过v_pos历史观看位置
                            if(fastForwardPos  >= v_pos*1000){
                                Log.e("2221","第二分支第一小支");
                                videoView.seekTo(v_pos*1000);
                            }else{
                                Log.e("2222","第二分支第二小支");

                                videoView.seekTo(fastForwardPos);
                            }
                        }else{
                            videoView.seekTo(fastForwardPos);
                            Log.e("2223","第二分支第三小支");
                        }
                        Log.e("右滑事件222","右滑事件22:"+fastForwardPos);

                        danmuFragment.seekTo(); // 同步跳转弹幕
                        videoView.start();
                        danmuFragment.resume();
                    }


                    // Clearing the target ends the gesture, so the next swipe reads the live
                    // position again.
                    fastForwardPos = 0;
                }else {
                    // Each step adds 10 s, capped at the duration; for example, 50000 in a 55000
                    // ms video becomes 55000.
                    fastForwardPos += 1000 * 10;    //  滑动时快进10s
                    if (fastForwardPos > videoView.getDuration()) {
                        fastForwardPos = videoView.getDuration();
                    }

                }
                progressView.setViewProgressValue(fastForwardPos, videoView.getDuration(), end, true);
            }
        });

    }


    /**
     * Loads a new video in place of the current one: it hides the overlay and logo, shows the
     * video view, releases the old video and asks the view to load vid at bitRate. Seek-bar
     * disabling is applied before the empty-vid check, so it holds even when nothing plays.
     */
    public void play(final String vid,
                     final int bitRate,
                     boolean autoRotation,
                     final boolean isV) {
        Log.e("视频播放状态====","视频是否在播放:"+videoView.isPlaying());

        if(isSeekbarNoEnabel) {
            mediaController.setnosb(true);
        }

        if (TextUtils.isEmpty(vid)){
            Log.e("vid空了？","vid空了？");
            return;
        }

        img_paly_rl.setVisibility(View.GONE);
        ivLogo.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        questionView.hide();
        img_back.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        // The previous video is released before setVid loads the new one.
        videoView.release();
        /* 调用videoView的setVid方法进行播放 */
        try {
            // Re-arms the one-time resume seek in the time listener.
            mediaController_type=true;

            videoView.setVid(vid, bitRate, isV);
            // Vid changes only when setVid does not throw; on failure a toast is shown and the old
            // id stays.
            Vid=vid;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "视频播放错误, 请联系客服!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * React Native calls this when it does not handle back itself; it uses the default activity
     * back handling rather than the onBackPressed override below.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the React Native page and the back and download buttons; both
        // orientations pin faceContent bottom-right with 10 px margins, which also drops any
        // position set by dragging.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            img_back.setVisibility(View.GONE);
            mReactRootView.setVisibility(View.GONE);
            img_download.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 10, 10);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            faceContent.setLayoutParams(layoutParams);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 10, 10);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            faceContent.setLayoutParams(layoutParams);

            mReactRootView.setVisibility(View.VISIBLE);
            img_back.setVisibility(View.VISIBLE);
            // Download stays hidden after hideDownload(), even across rotations.
            img_download.setVisibility(hideDownload ? View.GONE : View.VISIBLE);
        }

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back returns the player to portrait instead of leaving the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && PolyvScreenUtils.isLandscape(this)
                && mediaController != null) {
            mediaController.changeToPortrait();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the controller's timing that remove_Listener_time stopped in onPause.
        mediaController.post_Listener_time();
        mediaController.resume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
        // isPlay holds what onActivityStop returned in onPause; the video and danmu are resumed
        // only when it is true.
        if (isPlay) {
            videoView.onActivityResume();
            img_paly_rl.setVisibility(View.GONE);
            danmuFragment.resume();
            video_play();
        }
        MobclickAgent.onResume(this);
        // Lets mRunnable continue a capture countdown that paused while the page was hidden.
        isVisible = true;
        // A permission result saved by onRequestPermissionsResult is delivered here, once, after
        // the activity has resumed.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back always finishes the page; landscape back has already been handled in onKeyDown.
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React Native developer menu.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void clearGestureInfo() {
        videoView.clearGestureInfo();
        progressView.hide();
        volumeView.hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
		/* 取消各个view的滑动操作. 因为滑动过程中被打断，可能会出现界面不隐藏的情况 */
        clearGestureInfo();
        mediaController.pause();
        mediaController.remove_Listener_time();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
        // Stores the result of stopping the video for onResume to check.
        isPlay = videoView.onActivityStop();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        danmuFragment.pause();
        video_play();
        // Stops mRunnable from moving the capture countdown on while the page is hidden.
        isVisible = false;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both React Native roots are unmounted before the host is told that the activity is being
        // destroyed.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mCameraRootView != null) {
            mCameraRootView.unmountReactApplication();
            mCameraRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        questionView.hide();
        videoView.destroy();
        mediaController.disable();
        // 停止抓拍倒计时的循环
        mHandler.removeCallbacks(mRunnable);
    }

    public void video_play() {

    }

    public void loadImage(String url) {
        // On success the loaded image replaces the video view in ivLogo; failures and
        // cancellations change nothing.
        ImageLoader.getInstance().loadImage(url, DisplayImageOptions.createSimple(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                videoView.setVisibility(View.GONE);
                ivLogo.setVisibility(View.VISIBLE);
                ivLogo.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * @return 当前视频vid
     */
    public String getVid() {
        return Vid;
    }

    public void setPause() {
        videoView.pause();
    }

    /**
     * 播放器是否开启问答
     * @param isOpenQuestion true代表开启  false 代表关闭
     */
    public void setOpenQuestion(boolean isOpenQuestion) {
        Log.w("setOpenQuestion", "open:" + isOpenQuestion);
        // The stored flag also chooses which reporting branch the time listener takes.
        this.isOpenQuestion = isOpenQuestion;
        videoView.setOpenQuestion(isOpenQuestion);
    }

    /**
     * 设置vid和最后的播放进度
     *
     * @param vid 视频vid
     * @param pos 最后的播放进度（秒）
     */

    public void setVid(String vid, String pos) {
        // Cancels requests tagged with this activity, stores the resume point in seconds and in
        // ms, and restarts the progress throttle; pos must be a decimal integer string or
        // Integer.valueOf throws. Example: "90" gives v_pos 90 and time 90000. Unlike goplay, it
        // neither plays nor clears svSuccess.
        OkHttpUtils.getInstance().cancelTag(cxt);
        Vid = vid;
        v_pos = Integer.valueOf(pos);
        time = v_pos*1000;
        lastTimeDuration = 0;
    }

    public void setImg(String img) {
        GlideUtils.loadImageView(this, img, ivLogo);
        ivLogo.setVisibility(View.VISIBLE);
    }

    public void setIma_play(boolean state) {
        if(state==true){
            img_paly_rl.setVisibility(View.VISIBLE);
        }else{
            img_paly_rl.setVisibility(View.GONE);
        }
    }

    public void setplay_state(boolean state) {
        // Read by the time listener's question branch.
        this.play_state = state;
    }


    /**
     * Does what setVid does, then clears svSuccess and plays vid at the automatic bit rate.
     */
    public void goplay(String vid, String pos) {
        OkHttpUtils.getInstance().cancelTag(cxt);
        Vid = vid;
        v_pos = Integer.valueOf(pos);
        time = v_pos*1000;
        lastTimeDuration = 0;
        svSuccess = false;
        play(vid, PolyvBitRate.ziDong.getNum(), true, false);
    }

    public void setMyClassId(String myClassId){
        Logger.e("设置setMyClassId");
        this.myClassId = myClassId;
        // Also overwrites bussId, the class id used in progress data and in events.
        this.bussId = myClassId;
    }

    public void setmyClassCourseId(String myClassCourseId){
        this.myClassCourseId = myClassCourseId;
    }

    public void setmyClassCourseVideoId(String myClassCourseVideoId){
        // Switching course video stops progress posting until setSvSuccess(true).
        this.myClassCourseVideoId = myClassCourseVideoId;
        Log.e("保存进度","@setmyClassCourseVideoId false");
        svSuccess = false;
    }

    public void setdbNumber1(String dbNumber1){
        this.dbNumber1 = dbNumber1;
    }
    public void setaccountId(String accountId){
        this.accountId = accountId;
    }

    public void setTxtPlay(String text){
        txt_play.setText(text);
    }

    private long time = 0;
    /**
     * Watch duration at the last accepted save, used by saveVideoProgress's throttle; it goes back
     * to 0 when a new video, resume point or replay is set.
     */
    private int lastTimeDuration = 0;

    /**
     * Posts watch progress at most once per 10 units of the player's watch duration. Example with
     * a stored value of 0: watch 9 returns early, 10 posts and stores 10, 18 returns, and 20
     * posts. If the watch duration falls more than 11 below the stored value, for example 40 then
     * 25, the stored value becomes 25 and nothing is posted.
     */
    public void saveVideoProgress(long diffTime, String courseVideoId) {
        int watchTimeDuration = videoView.getWatchTimeDuration();
        Log.e("是否本地播放", String.valueOf(videoView.isLocalPlay()));
        if (lastTimeDuration - watchTimeDuration > 11){
            lastTimeDuration = watchTimeDuration;
            return;
        }
        if (watchTimeDuration - lastTimeDuration < 10){
            Logger.w("当前时间进度", "watchTimeDuration - lastTimeDuration < 10");
            return;
        }
        lastTimeDuration = watchTimeDuration;
        time = diffTime;
        String info = MD5Util.getWatchInfo(bussId, Vid, watchTimeDuration);
        Log.e("myClassId:", bussId);
        Log.e("myClassCourseId:", myClassCourseId);
        Log.e("myClassCourseVideoId:", courseVideoId);
        Log.e("dbNumber1:", dbNumber1);
        Log.e("watchInfo:", info);
        Log.e("accountId:", accountId);
        Log.e("url:", COUNT_TIMING);
        String data = progressData(bussId, myClassCourseId, courseVideoId, info, dbNumber1, accountId);
        // Recorded before the resume-point check, so even a skipped post marks this id as the
        // latest.
        myPostClassCourseVideoId = courseVideoId;
        Log.e("v_pos",""+v_pos);
        Log.e("videoView.getDuration()",""+videoView.getDuration());
        // No post is made when the resume point is at or past the end, for example v_pos 600 with
        // a 600000 ms duration; lastTimeDuration has already moved on by then.
        if ((v_pos*1000)>=videoView.getDuration()){
            return;
        }
        // Tagged with this activity, so onPlay, setVid, goplay and setPlay cancel it.
        OkHttpUtils.post().url(COUNT_TIMING).addHeader("apiToken", AESUtil.startEncrypt()).addParams("data", data).addHeader("token", token).tag(this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("保存进度", "Exception：" + e);
                Log.e("保存进度", "Exception：e.getMessage()" + e.getMessage());

                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    JsEventSender.getInstance().NetTimeOut(mReactInstanceManager.getCurrentReactContext(),true);
                }
            }

            @Override
            public void onResponse(String response, int id) {

                Log.e("保存进度", "保存进度：" + response);
                if (gson == null) {
                    gson = new Gson();
                }
                PlayVideoProgress playVideoProgress = null;
                try {
                    playVideoProgress = gson.fromJson(response, PlayVideoProgress.class);
                } catch (JsonSyntaxException e) {
                    Log.e("保存进度", "Exception：" + e);
                }
                // An empty or non-JSON reply is dropped.
                if (playVideoProgress == null) {
                    return;
                }
                // A daily-limit reply shows the limit dialog and pauses playback, whatever
                // svSuccess and the posted id are.
                if ("today class hour limit!".equals(playVideoProgress.getRespDesc())){
                    JsEventSender.getInstance().showLearnLimitDialog(mReactInstanceManager.getCurrentReactContext());
                    videoView.pause();
                }
                // The rest needs posting still enabled and this call's id still the latest posted;
                // a reply for an earlier video after a switch is ignored, while an older reply for
                // the same video still counts.
                if (svSuccess && myPostClassCourseVideoId.equals(courseVideoId)){
                    JsEventSender.getInstance().NetTimeOut(mReactInstanceManager.getCurrentReactContext(),false);
                    net_tip.setVisibility(View.GONE);
                    try{
                        if (playVideoProgress.getRespCode() != -1 && (playVideoProgress.getAttribute().getData() == null || TextUtils.isEmpty(playVideoProgress.getAttribute().getData().getRespCode()) || playVideoProgress.getAttribute().getData().getRespCode().equals("SUCCESS"))){
                            {
                                Log.e("进入此判断","1111111111");
                                JsEventSender.getInstance().NetTimeOut(mReactInstanceManager.getCurrentReactContext(),false);
                                net_tip.setVisibility(View.GONE);

                                JsEventSender.getInstance().SaveVideoProgress(mReactInstanceManager.getCurrentReactContext(), response);
                            }
                        }else {// 失败
                            // From the fifth failure on, each failure shows the multi-device
                            // dialog when the data's respCode is INVALID_RESTART, and otherwise
                            // sends CountdownError to React Native.
                            count_error++;
                            Log.e("错误计数",String.valueOf(count_error));
                            if (count_error >= 5){
                                if (playVideoProgress.getAttribute().getData() != null && "INVALID_RESTART".equals(playVideoProgress.getAttribute().getData().getRespCode())){
                                    showDialog_mul();// 提示：同时在多个设备学习
                                }else {
                                    JsEventSender.getInstance().CountdownError(mReactInstanceManager.getCurrentReactContext());
                                }
                            }
                        }
                    }catch (Exception e){
                        // A reply without an attribute object ends up here through the resulting
                        // exception.
                        e.printStackTrace();
                    }

                }



            }
        });
    }

    /**
     * Course video id of the most recent post from either save path; both reply handlers compare
     * against it.
     */
    private String myPostClassCourseVideoId="";

    /**
     * The data field of every progress post, on this page and on VideoActivityCC. Fields are
     * joined with "%&!" in this fixed order: class id, course id, course video id, watch info,
     * dbNumber1, account id, then "1".
     */
    static String progressData(String bussId, String myClassCourseId, String courseVideoId, String info, String dbNumber1, String accountId) {
        // With ids A, B, C, info I, dbNumber1 D and account E, the plain text is
        // A%&!B%&!C%&!I%&!D%&!E%&!1; null arguments are appended as the text null.
        StringBuffer oldData = new StringBuffer();
        oldData.append(bussId).append("%&!").append(myClassCourseId).append("%&!").append(courseVideoId)//
                .append("%&!").append(info).append("%&!").append(dbNumber1).append("%&!").append(accountId).append("%&!")//
                .append("1");
        String data = "";
        try {
            // If encryption throws, data keeps its initial value and that is what gets returned
            // and posted.
            data  = AESUtil.aesEncrypt(oldData.toString(),"AES_KEY_16_BYTES");
        }catch (Exception e){
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        // Both buttons only forward the click to React Native together with bussId.
        switch (v.getId()) {
            case R.id.img_download:
                JsEventSender.getInstance().onDownloadClick(MainApplication.getInstance()
                        .getReactNativeHost().getReactInstanceManager().getCurrentReactContext(),bussId);
                break;
            case R.id.img_paly_rl:
                JsEventSender.getInstance().onlinePlayClick(MainApplication.getInstance()
                        .getReactNativeHost().getReactInstanceManager().getCurrentReactContext(),bussId);
                break;
        }
    }

    public void setVpos(String pos) {
        // Updates only the resume point, without cancelling requests, resetting the throttle or
        // touching svSuccess; pos must parse as an integer.
        this.v_pos = Integer.valueOf(pos);
        this.time = this.v_pos*1000;
    }

    /**
     * Replays the current Vid from the start of loading: pending posts are cancelled, the throttle
     * is reset and posting stays off until setSvSuccess(true).
     */
    public void setPlay() {
        OkHttpUtils.getInstance().cancelTag(cxt);
        lastTimeDuration = 0;
        svSuccess = false;
        Log.e("保存进度","@setmyClassCourseVideoId false");

        img_paly_rl.setVisibility(View.GONE);
        play(getVid(), PolyvBitRate.ziDong.getNum(), true, false);
    }

    public void setToken(String token) {
        // A null or empty token is stored as the empty string, so the token header is always
        // present.
        this.token = TextUtils.isEmpty(token)?"":token;
    }

    public void hideDownload() {
        // Remembered so that onConfigurationChanged keeps the button hidden after a rotation.
        hideDownload = true;
        img_download.setVisibility(View.GONE);
    }

    public void setSvSuccess(boolean svSuccess) {
        this.svSuccess = svSuccess;
    }

    public void showNetworkTip() {
        net_tip.setVisibility(View.VISIBLE);
    }

    public void showDialog() {
        // The negative button only closes the dialog; the positive one opens the dialer with a
        // fixed number.
        new AlertDialog.Builder(this, R.style.Theme_System_Alert).setTitle("视频计时异常，建议稍后再试")
                .setCancelable(false)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface mDialog, int which) {
                        mDialog.cancel();
                    }
                }).setPositiveButton("咨询/反馈", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mDialog, int which) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
                startActivity(phoneIntent);
            }
        }).create().show();
    }

    public void showDialog_mul() {
        // Shown by saveVideoProgress for repeated INVALID_RESTART replies; its only button closes
        // it.
        new AlertDialog.Builder(this, R.style.Theme_System_Alert).setTitle("请勿同时在多个设备学习")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface mDialog, int which) {
                        mDialog.cancel();

                    }
                }).create().show();
    }

    public void showDialog_net() {
        new AlertDialog.Builder(this, R.style.Theme_System_Alert).setTitle("网络连接不稳定，请更换或重连网络后重试")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface mDialog, int which) {
                        mDialog.cancel();
                    }
                }).create().show();
    }

    public void setIsSeekbarNoEnabel(boolean isSeekbarNoEnabel) {
        Log.e("VC isSeekbarNoEnabel",isSeekbarNoEnabel?"true":"false");

        this.isSeekbarNoEnabel = isSeekbarNoEnabel;
    }

    @Nullable
    private Callback mPermissionsCallback;
    @Nullable
    private PermissionListener mPermissionListener;
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Keeps React Native's listener and forwards the request to the platform method, which
        // needs API 23 or later.
        mPermissionListener = listener;
        this.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        // The result is not passed on at once: it is wrapped and run by onResume, and the listener
        // is dropped only when it returns true, so a false return keeps it for a later result.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }

}
