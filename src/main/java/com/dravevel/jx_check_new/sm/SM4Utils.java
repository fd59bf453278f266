package com.dravevel.jx_check_new.sm;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4国密对称加密工具
 */
public class SM4Utils {

    /**
     * SM4/ECB/PKCS5Padding加密，UTF-8
     *
     * @param plain 明文
     * @param key   16字节密钥
     * @return 小写十六进制密文
     */
    public static String encryptECB(String plain, byte[] key) throws Exception {
        // Passes a provider instance, so BouncyCastle need not be registered in Security.
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
        byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Hex.toHexString(data);
    }
}
