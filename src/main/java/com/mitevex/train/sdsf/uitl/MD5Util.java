/*
 * MD5 helpers that return lowercase hex. One hashes a string's UTF-8 bytes, one hashes a file read
 * in 8 KB chunks, and the watch-info string is built on the first. Both hash methods catch every
 * exception and return an empty string.
 */
package com.mitevex.train.sdsf.uitl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x prints a byte unsigned with two digits, so -1 becomes ff and 10 becomes 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 观看信息："观看时长_MD5(班级ID + vid + 观看时长)"
     */
    public static String getWatchInfo(String bussId, String vid, int watchTime) {
        // For example, bussId c1, vid v9 and watchTime 30 give "30_" followed by the MD5 of
        // "c1v930".
        return watchTime + "_" + md5(bussId + vid + watchTime);
    }

    /**
     * 文件的 MD5（小写十六进制），读取失败时为空串
     */
    public static String getFileMD5(File file) {
        // try-with-resources closes the stream on both the success path and the exception path.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }
}
