/*
 * Submits downloads to the system DownloadManager and records each id that enqueue returns in a
 * static set shared with Installations, whose completion receiver ignores any download whose id is
 * not in that set. destroy removes every recorded download from the manager and empties the set,
 * so it is meant to run when the app shuts down.
 */
package com.mitevex.train.sdsf.myversion;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

class Downloads {
    /**
     * Shared by all instances. submit adds ids, destroy removes them, and the receiver in
     * Installations only reads them.
     */
    static final Set<Long> KEEPS = new HashSet<>();

    Downloads() {
    }

    /**
     * 销毁应用时必须调用，不然要一直下载任务
     *
     * @param context
     */
    public void destroy(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 遍历副本，避免遍历时修改集合
        for (long downloadId : new HashSet<>(KEEPS)) {
            //  下载项的唯一ID
            downloadManager.remove(downloadId);
            // The removal goes against the real set, while the loop walks a copy.
            KEEPS.remove(downloadId);
        }
    }

    /**
     * 提交下载,开始下载
     *
     * @param context
     * @param version
     * @return 下载项的ID，失败时返回-1
     */
    public long submit(Context context, Version version) {
        //通过Context.getSystemService(Context.DOWNLOAD_SERVICE)获取系统的下载管理器
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //创建一个下载管理器Request对象来指定要下载的资源的地址
        Uri uri = Uri.parse(version.getUrl());
        // Any exception makes submit return -1 with nothing recorded, so a failed submit can never
        // trigger an install. One example is the IllegalArgumentException that Request throws for
        // a non-http(s) Uri.
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            //指定通知栏的标题
            request.setTitle(version.getVersionName());
            //将下载请求交给下载管理器，它会返回一个独特的下载项的ID
            long downloadId = downloadManager.enqueue(request);
            // The id is recorded before returning so that the completion broadcast for it is
            // recognised.
            KEEPS.add(downloadId);
            return downloadId;
        } catch (Exception e) {
            return -1;
        }
    }
}
