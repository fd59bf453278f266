/*
 * Encrypts text with DES in ECB mode under a fixed 8-byte key and returns the result as upper-case
 * hex through bytes2HexString.
 */
package com.dravevel.jx_check_new.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密工具（检票接口参数p）
 */
public class JingxinDesUtil {

    /**
     * 8字节密钥，服务端用同一密钥解密
     */
    private static final String KEY = "jxck2024";

    /**
     * DES/ECB/PKCS5Padding加密，UTF-8
     *
     * @param json 明文
     * @return 大写十六进制密文
     */
    public static String encode(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        byte[] data = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        return bytes2HexString(data);
    }

    /**
     * 字节数组转大写十六进制，无分隔符
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps a negative byte into 0-255, e.g. -1 gives ff. A single digit
            // such as a is padded to 0A, so each byte yields two characters.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}
