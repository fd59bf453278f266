/*
 * Exercises SM2Utils with two flows: a round trip that generates a fresh key pair, encrypts a
 * fixed JSON string with the public key and decrypts it with the private key, and encryption of
 * any text under a fixed uncompressed public key. The static block registers Bouncy Castle
 * globally.
 */
package com.dravevel.jx_check_new.sm;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Sm2UtilTest {

    private String testStr = "{\"aa\":\"testuser\",\"bb\":1}";
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public String getPrivateKey() {
        SM2KeyInfo sm2KeyInfo = SM2Utils.generateSM2Key();
        // Returns just the first 16 hex characters of a freshly generated private key.
        return sm2KeyInfo.getPrivateKeyHex().substring(0, 16);
    }

    /**
     * Uncompressed point in "04"+X+Y form, as accepted by encrypt's decodePoint.
     */
    private String publicKeyHex = "0489a7eec5f5e5b3ffb9a27b4c32c84d7aca8a3ad22232bf8741041329a7f8db77e3ca58a6c1f981b5b93457aaeb90194f537f8e0d2f04a5d4c5e7763832075957";
    private String privateKeyHex = "YOUR_SM2_PRIVATE_KEY_HEX";

    /**
     * 使用固定公钥加密
     *
     * @param word 待加密字符串
     * @return 十六进制密文，失败时为空字符串
     */
    public String sm2_encrypt(String word) {
        try {
            String encrypt = SM2Utils.encrypt(publicKeyHex, word);
            System.out.println("---->encrypt加密结果：" + encrypt);
            return encrypt;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; the empty string signals failure.
        return "";
    }

    public void testSm2() throws Exception {

        SM2KeyInfo sm2KeyInfo = SM2Utils.generateSM2Key();

        // These locals shadow the fields, so the round trip uses the newly generated key pair.
        String publicKeyHex = sm2KeyInfo.getPublicKeyHex();
        String privateKeyHex = sm2KeyInfo.getPrivateKeyHex();


        String encrypt = SM2Utils.encrypt(publicKeyHex, testStr);
        System.out.println("---->encrypt加密结果：" + encrypt);


        String decrypt = SM2Utils.decrypt(privateKeyHex, encrypt);
        System.out.println("---->decrypt解密结果：" + decrypt);
    }


}
