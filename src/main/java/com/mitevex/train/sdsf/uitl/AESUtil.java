/*
 * Encrypts text with AES under a key given as UTF-8 text and returns the ciphertext as Base64
 * without line breaks. startEncrypt applies this to the current time in milliseconds, using the
 * class key.
 */
package com.mitevex.train.sdsf.uitl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB，PKCS5 填充，16 字节密钥），结果为 Base64。
 */
public class AESUtil {
    private static final String KEY = "AES_KEY_16_BYTES";

    public static String aesEncrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used as they are, so the key must encode to 16, 24 or 32 bytes
        // or init throws; startEncrypt turns that exception into an empty string.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * 接口请求头 apiToken：当前时间（毫秒）的密文
     */
    public static String startEncrypt() {
        try {
            return aesEncrypt(String.valueOf(System.currentTimeMillis()), KEY);
        } catch (Exception e) {
            return "";
        }
    }
}
