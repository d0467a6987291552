/*
 * An update dialog with a custom layout whose single button first starts the APK download and
 * later launches the installer. Two flags steer each click: isDownloading ignores clicks while a
 * download runs, and isSuccess turns the click into an install. DownloadHandler sets both flags
 * from DownUtil's messages and updates the button, while show() sets isSuccess when an existing
 * file's MD5 matches the saved "apk_md5" value and deletes the file otherwise. For forced
 * versions, the exit text is routed to cancelListener instead of dismissing.
 */
package com.mitevex.train.sdsf.myversion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mitevex.train.sdsf.R;
import com.mitevex.train.sdsf.uitl.DownUtil;
import com.mitevex.train.sdsf.uitl.MD5Util;
import com.mitevex.train.sdsf.uitl.SPUtils;

import java.io.File;

public class VersionDialog2 {
    private final TextView tvTitle;
    private final TextView tvExit;
    private final TextView tvContent;
    private final Button button;
    private final DownUtil down;
    private final String versionName;
    private Context context;
    private String mFileName;

    /**
     * Also set by show(), so a previously downloaded, verified file goes straight to installing.
     */
    private boolean isSuccess = false;
    private boolean isDownloading = false;

    private final Dialog dialog;

    @SuppressLint("HandlerLeak")
    public VersionDialog2(final Context context, final Version version, final String fileName, final int icoId,
                          final View.OnClickListener confirmListener,
                          final View.OnClickListener cancelListener) {
        this.context = context;
        this.versionName = version.getVersionName();
        this.dialog = new Dialog(context, R.style.Theme_System_Alert);
        // Looks up the platform title divider by resource name and makes it transparent only when
        // the theme has such a view.
        View actionBarDivider = this.dialog
                .findViewById(context
                        .getResources().getIdentifier(
                                "android:id/titleDivider", null, null));
        if (actionBarDivider != null) {
            actionBarDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        // The Handler binds to the looper of the constructing thread. Its messages change views,
        // so the dialog must be built on the main thread.
        DownloadHandler downloadHandler = new DownloadHandler();

        this.mFileName = fileName;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        button = view.findViewById(R.id.button);
        tvExit = view.findViewById(R.id.exit);


        // In the forced case, cancelListener must be non-null and is the only way out, since
        // show() makes the dialog non-cancelable.
        if (version.isForce()) {
            tvExit.setText("退出应用");
            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onClick(v);
                }
            });
        } else {
            tvExit.setText("取消");
            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        tvTitle.setText("版本更新");
        tvContent.setText("发现新版本 V" + versionName + " 是否更新?");
        button.setText("立即更新");
        //下载工具 设置下载的链接和标题
        this.down = new DownUtil(context, downloadHandler, version.getUrl(), fileName, icoId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否下载完成
                if (isSuccess) {
                    File file = new File(fileName);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 包名 + ".provider" 即是在清单文件中配置的authorities
                        // 通过FileProvider 创建一个 content类型的 Uri
                        Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//提供临时权限
                        //创建的intent去准备安装APK
                        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }

                    context.startActivity(intent);
                } else {
                    // Repeated clicks while a download runs are ignored. Message 2 clears this
                    // flag so that a retry is possible.
                    if (isDownloading) {
                        return;
                    }
                    isDownloading = true;
                    // Each start creates a fresh DownUtil bound to the same handler, so a retry
                    // after a failure begins a new download.
                    new DownUtil(context, downloadHandler, version.getUrl(), fileName, icoId).start();
                    // confirmListener must be non-null because it is called on every download
                    // start.
                    confirmListener.onClick(view);
                }
            }
        });

        dialog.setContentView(view);
    }

    private class DownloadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 = finished, 2 = failed, 3 = progress, with the percentage in arg1
            // (for example, arg1 = 42 shows "下载中(42%)"), and 4 = started. Any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    Log.e("点击安装", "点击安装");
                    isSuccess = true;
                    button.setBackground(context.getResources().getDrawable(R.drawable.shape_button));
                    // isDownloading stays true after success, but isSuccess is checked first, so
                    // clicks install the file.
                    button.setEnabled(true);
                    //下载完成
                    button.setText("点击安装");
                    break;
                case 2:
                    Log.e("重新下载", "重新下载");
                    isSuccess = false;
                    isDownloading = false;
                    button.setBackground(context.getResources().getDrawable(R.drawable.shape_button));
                    button.setEnabled(true);
                    //下载失败
                    button.setText("重新下载");
                    break;
                case 3:
                    Log.e("下载中", "下载中");
                    //下载中
                    button.setText("下载中(" + msg.arg1 + "%)");
                    break;
                case 4:
                    Log.e("正在下载", "正在下载");
                    //开始下载
                    button.setText("正在下载");
                    tvTitle.setText("版本更新 v" + versionName);
                    tvContent.setText("若无法更新，请至官网重新下载");
                    button.setBackground(context.getResources().getDrawable(R.drawable.shape_button_disable));
                    // Disabling the button blocks clicks for the whole download, on top of the
                    // isDownloading guard.
                    button.setEnabled(false);
                    break;
            }
        }

    }

    public void show() {
        try {
            File file = new File(mFileName);
            // A leftover file counts as downloaded only if the saved hash is non-empty and equals
            // the file's MD5. Otherwise, the file is deleted.
            if (file.exists()) {
                String apk_md5 = (String) SPUtils.get(context, "apk_md5", "");
                if (!TextUtils.isEmpty(apk_md5) && MD5Util.getFileMD5(file).equals(apk_md5)) {
                    isSuccess = true;
                    button.setText("点击安装");
                } else {
                    file.delete();
                }
            }

            // Always non-cancelable, so the back key and outside touches never close it. Only
            // tvExit, or the listener in the forced case, does.
            dialog.setCancelable(false);
            Log.e("show", "show");
            dialog.show();
        } catch (Exception e) {
            // Exceptions from the MD5 check or the preferences lookup are rethrown here too, with
            // the same permission message.
            throw new IllegalArgumentException("Required '<uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />' !", e);
        }
    }
}
