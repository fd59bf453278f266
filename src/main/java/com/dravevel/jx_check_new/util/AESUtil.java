/*
 * Encrypts a string with AES in CBC mode and returns it as Base64 without line breaks, using the
 * built-in defaults when key or iv is null.
 */
package com.dravevel.jx_check_new.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具（检票接口参数json）
 */
public class AESUtil {

    /**
     * 默认密钥和向量，各16个字符
     */
    private static final String DEFAULT_KEY = "jxcheck@aes16key";
    private static final String DEFAULT_IV = "jxcheck@aes16_iv";

    /**
     * AES/CBC/PKCS5Padding加密，UTF-8，结果Base64（不换行）
     *
     * @param content 明文
     * @param key     密钥，为null时用默认密钥
     * @param iv      向量，为null时用默认向量
     */
    public static String encryptString2Base64(String content, String key, String iv) throws Exception {
        if (key == null) {
            key = DEFAULT_KEY;
        }
        if (iv == null) {
            iv = DEFAULT_IV;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and iv are the UTF-8 bytes of the strings, so the iv must encode to exactly 16 bytes
        // and the key to 16, 24 or 32; otherwise init throws.
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 padding adds 1 to 16 bytes, e.g. a 20-byte text becomes 32 bytes, or 44 Base64
        // characters.
        byte[] data = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
