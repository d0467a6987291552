/*
 * A process-wide singleton that ties the update flow together. init registers the Installations
 * receiver, destroy unregisters it, and check shows VersionDialog2 only when the offered version
 * name is newer than the installed one. init must come before destroy.
 */
package com.mitevex.train.sdsf.myversion;

import android.content.Context;
import android.view.View;

import com.mitevex.train.sdsf.application.AppConifg;

public class VersionHelper {

    private Installations installations = null;
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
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
    public void destroy(Context context) {
        // installations is null until init runs, so calling destroy first throws
        // NullPointerException.
        installations.unregister(context);
    }

    /**
     * 检测是否存在新版本
     *
     * @param context         Context
     * @param version         版本信息
     * @param confirmListener 升级按钮的事件
     * @param cancelListener  强制升级时退出按钮的事件
     * @return true：存在新版本并已弹出更新对话框
     */
    public boolean check(Context context, Version version, String fileName, int icoId,
                         View.OnClickListener confirmListener,
                         View.OnClickListener cancelListener) {
        String versionName = AppConifg.getVersionName(context);
        // Only a strictly newer offer shows the dialog; an equal or older one returns false.
        if (compareVersionName(versionName, version.getVersionName()) < 0) {
            new VersionDialog2(context, version, fileName, icoId, confirmListener, cancelListener).show();
            return true;
        }
        return false;
    }

    /**
     * 按 "." 分段，逐段按数字比较版本名，缺少的段按 0 计
     */
    private static int compareVersionName(String installedName, String offeredName) {
        // Splits on literal dots, so an empty name gives one empty segment, which counts as 0.
        String[] installedParts = installedName.split("\\.");
        String[] offeredParts = offeredName.split("\\.");
        // Compares segment by segment up to the longer length, with missing segments counting as
        // 0, so "1.2" equals "1.2.0". For example, "1.2.9" against "1.10" compares 2 with 10 and
        // returns negative, so the offer is newer.
        for (int index = 0; index < Math.max(installedParts.length, offeredParts.length); index++) {
            int installedPart = index < installedParts.length ? versionPart(installedParts[index]) : 0;
            int offeredPart = index < offeredParts.length ? versionPart(offeredParts[index]) : 0;
            if (installedPart != offeredPart) {
                return Integer.compare(installedPart, offeredPart);
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        // Removes every non-digit, so "3-beta" gives 3, "rc" gives 0, and "1a2" gives 12. A run of
        // more than ten digits makes parseInt throw NumberFormatException.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
