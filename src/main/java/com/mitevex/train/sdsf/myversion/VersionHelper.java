package com.mitevex.train.sdsf.myversion;

import android.content.Context;
import android.view.View;

import com.mitevex.train.sdsf.application.AppConifg;

public class VersionHelper {

    private Installations installations = null;
    private static VersionHelper instance = null;

    private VersionHelper() {
    }

    public static VersionHelper getInstance() {
        if (instance == null) {
            instance = new VersionHelper();
        }
        return instance;
    }

    /**
     * 只初始化，没有启动版本检测
     *
     * @param context
     */
    public void init(Context context) {
        installations = new Installations();
        installations.register(context);
    }

    /**
     * 注销APK下载完成的监听
     *
     * @param context
     */
    public void destory(Context context) {
        installations.unregister(context);
    }

    /**
     * 检测是否存在新版本
     *
     * @param context         Context
     * @param version         版本信息
     * @param confirmListener 升级按钮的事件
     * @param cancenListener  强制升级时退出按钮的事件
     * @return true：存在新版本并已弹出更新对话框
     */
    public boolean check(Context context, Version version, String fileName, int icoId,
                         View.OnClickListener confirmListener,
                         View.OnClickListener cancenListener) {
        String versionName = AppConifg.getVersionName(context);
        if (versionName.compareTo(version.getVersionName()) < 0) {
            new VersionDialog2(context, version, fileName, icoId, confirmListener, cancenListener).show();
            return true;
        }
        return false;
    }
}
