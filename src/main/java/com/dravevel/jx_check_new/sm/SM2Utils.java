/*
 * Wraps Bouncy Castle SM2 operations on the sm2p256v1 curve: key-pair generation, public-key
 * encryption and private-key decryption over hex strings, building BC key objects from hex keys,
 * and SM3withSM2 signing and verification. The curve's parameters are loaded once into static
 * fields and kept in two forms built from the same curve, generator G and order N: the lightweight
 * domainParameters used by encrypt and decrypt, and the JCE ecDomainParameters used by the
 * hex-to-key builders. Keys travel as hex, the public key as an encoded point and the private key
 * as the scalar D. The signing methods look up the provider by the name "BC", so it must be
 * registered with Security before they are called.
 */
package com.dravevel.jx_check_new.sm;

import com.dravevel.jx_check_new.util.JingxinDesUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2基本算法工具
 */
public class SM2Utils {

    /**
     * 椭圆曲线名称
     */
    private static final String SM2_CURVE_NAME = "sm2p256v1";

    /**
     * 获取SM2椭圆曲线公钥参数
     */
    private static ECParameterSpec ecDomainParameters = null;
    /**
     * Static initializers run top to bottom, so this field is set before domainParameters and the
     * static block below read it.
     */
    private static X9ECParameters sm2ECParameters = GMNamedCurves.getByName(SM2_CURVE_NAME);

    private static ECDomainParameters domainParameters =
            new ECDomainParameters(sm2ECParameters.getCurve(), sm2ECParameters.getG(),
                    sm2ECParameters.getN());

    static {
        // JCE-form parameters used only by getECPublicKeyByPublicKeyHex and
        // getBCECPrivateKeyByPrivateKeyHex.
        ecDomainParameters =
                new ECParameterSpec(sm2ECParameters.getCurve(), sm2ECParameters.getG(),
                        sm2ECParameters.getN());
    }

    /**
     * 生成椭圆曲线密钥对
     * @return 密钥对，失败时为null
     */
    public static KeyPair generateECKeyPair() {
        ECGenParameterSpec sm2Spec = new ECGenParameterSpec(SM2_CURVE_NAME);

        try {
            // The provider instance is passed directly, so key generation works even when BC is
            // not registered globally.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
            // 获取一个椭圆曲线类型的密钥对生成器
            kpg.initialize(sm2Spec, new SecureRandom());
            // 使用SM2的算法区域初始化密钥生成器
            KeyPair keyPair = kpg.generateKeyPair(); // 获取密钥对
            return keyPair;
        } catch (Exception e) {
            // Any failure is printed and reported to the caller as null rather than thrown.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成SM2公私密钥对
     *
     * @return 密钥信息
     */
    public static SM2KeyInfo generateSM2Key() {
        SM2KeyInfo keyInfo = new SM2KeyInfo();

        KeyPair keyPair = generateECKeyPair(); // 获取椭圆曲线的密钥对

        PublicKey publicKey = keyPair.getPublic();
        if (publicKey instanceof BCECPublicKey) {
            BCECPublicKey bcecPublicKey = (BCECPublicKey) publicKey;
            ECPoint ecPoint = bcecPublicKey.getQ();
            // false selects uncompressed encoding: a 0x04 prefix plus 32-byte X and Y, so 65 bytes
            // or 130 hex characters.
            byte[] publicKeyArray = ecPoint.getEncoded(false);
            String publicKeyHex = Hex.toHexString(publicKeyArray);
            keyInfo.setPublicKeyHex(publicKeyHex);
        }

        PrivateKey privateKey = keyPair.getPrivate();
        if (privateKey instanceof BCECPrivateKey) {
            BCECPrivateKey bcecPrivateKey = (BCECPrivateKey) privateKey;
            BigInteger bigInteger = bcecPrivateKey.getD();
            // toString(16) drops leading zeros, so the hex can be shorter than 64 characters;
            // decrypt and getBCECPrivateKeyByPrivateKeyHex parse it back with BigInteger, so the
            // shorter form yields the same D.
            String privateKeyHex = bigInteger.toString(16);
            keyInfo.setPrivateKeyHex(privateKeyHex);
        }

        return keyInfo;
    }

    /**
     * 公钥加密
     *
     * @param publicKeyHex 对方给的十六进制密钥通过此生成加解密的公钥参数
     * @param plainText    待加密字符串(字节流)
     * @return 十六进制密文
     * @throws UnsupportedEncodingException
     * @throws InvalidCipherTextException
     */
    public static String encrypt(String publicKeyHex, String plainText)
            throws UnsupportedEncodingException, InvalidCipherTextException {

        /**
         * 1、根据对方给的生成公钥参数
         */
        /**
         * 十六进制公钥转二进制数组
         */

        byte[] publicKeyArray = Hex.decode(publicKeyHex);

        /**
         *使用轻量级API默认参数
         */
        ECPoint ecPoint = sm2ECParameters.getCurve().decodePoint(publicKeyArray);
        // decodePoint reads the prefixed encoding (for example the 130-character 04 form from
        // generateSM2Key), unlike getECPublicKeyByPublicKeyHex, which splits raw X and Y.
        ECPublicKeyParameters ecPublicKeyParameters =
                new ECPublicKeyParameters(ecPoint, domainParameters);

        /**
         * 2、公钥加密
         */
        SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // The SecureRandom supplies the ephemeral key, so encrypting the same text twice gives
        // different ciphertexts.
        sm2Engine.init(true, new ParametersWithRandom(ecPublicKeyParameters, new SecureRandom()));
        byte[] source = plainText.getBytes("utf-8");
        // The result is laid out as C1 (65-byte point), C3 (32-byte SM3 hash) and C2 (same length
        // as the input); a 10-byte UTF-8 string gives 107 bytes, 214 hex characters.
        byte[] encryptData = sm2Engine.processBlock(source, 0, source.length);

        // decrypt reads this hex back with Hex.decode.
        return JingxinDesUtil.bytes2HexString(encryptData);
    }

    /**
     * 私钥解密
     *
     * @param privateKeyHex 对方分配的服务器密钥
     * @param cipherText    十六进制密文（encrypt的结果）
     * @return 明文
     * @throws InvalidCipherTextException
     * @throws UnsupportedEncodingException
     */
    public static String decrypt(String privateKeyHex, String cipherText)
            throws UnsupportedEncodingException, InvalidCipherTextException {

        byte[] cipherData = Hex.decode(cipherText);

        BigInteger privateKeyD = new BigInteger(privateKeyHex, 16);
        ECPrivateKeyParameters ecPrivateKeyParameters =
                new ECPrivateKeyParameters(privateKeyD, domainParameters);

        // The mode must match encrypt's C1C3C2; otherwise the C3 check fails and processBlock
        // throws InvalidCipherTextException.
        SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2Engine.init(false, ecPrivateKeyParameters);

        byte[] decryptData = sm2Engine.processBlock(cipherData, 0, cipherData.length);
        return new String(decryptData);
    }


    /**
     * @param publicKeyHex SM2标准下的公钥十六进制
     */
    public static BCECPublicKey getECPublicKeyByPublicKeyHex(String publicKeyHex) {


        /**
         * 兼容两种格式的公钥(带有标志位或者是不带有标志位的)
         *带着标志位的公钥，长度是130位，
         */
        if (publicKeyHex.length() > 128) {
            // Keeps the last 128 characters, so a 130-character "04"+X+Y key becomes X+Y, while a
            // 128-character key is used as is.
            publicKeyHex = publicKeyHex.substring(publicKeyHex.length() - 128);
        }

        // The first 64 hex characters (32 bytes) are X and the rest are Y.
        String xhex = publicKeyHex.substring(0, 64);
        String yhex = publicKeyHex.substring(xhex.length());

        BigInteger x = new BigInteger(xhex, 16);
        BigInteger y = new BigInteger(yhex, 16);

        // 通过生成参数生成椭圆曲线
        ECCurve ecCurve = sm2ECParameters.getCurve();

        // The point is built from affine coordinates.
        ECPoint ecPoint = ecCurve.createPoint(x, y);
        // 通过曲线、生成器G、和阶N生成密钥参数
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecDomainParameters);
        BCECPublicKey publicKey =
                new BCECPublicKey("EC", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
        return publicKey;
    }

    /**
     * @param privateKeyHex SM2标准下的私钥十六进制
     */
    public static BCECPrivateKey getBCECPrivateKeyByPrivateKeyHex(String privateKeyHex) {

        // Parsed as an unsigned base-16 value, so a short hex such as one produced by
        // generateSM2Key gives the same scalar.
        BigInteger D = new BigInteger(privateKeyHex, 16);

        ECPrivateKeySpec ecPrivateKeySpec = new ECPrivateKeySpec(D, ecDomainParameters);

        BCECPrivateKey bcecPrivateKey =
                new BCECPrivateKey("EC", ecPrivateKeySpec, BouncyCastleProvider.CONFIGURATION);

        return bcecPrivateKey;
    }

    public static byte[] generateSM2Signature(PrivateKey privateKey, byte[] plainData)
            throws GeneralSecurityException {

        // SM3withSM2 hashes the data together with an SM2 Z value derived from the signer ID; with
        // no SM2ParameterSpec set, the provider's default ID is used, so the verifying side must
        // also use the default.
        Signature sig = Signature.getInstance("SM3withSM2", "BC");

        sig.initSign(privateKey);
        sig.update(plainData);
        return sig.sign();
    }


    public static boolean verifySM2Signature(PublicKey publicKey, byte[] plainData,
                                             byte[] signatureData) throws GeneralSecurityException {

        Signature sig = Signature.getInstance("SM3withSM2", "BC");
        sig.initVerify(publicKey);
        sig.update(plainData);


        return sig.verify(signatureData);
    }


    /**
     * The SM2ParameterSpec carries the signer ID; setParameter is called before initSign so the ID
     * is included in the hash.
     */
    public static byte[] generateSM2Signature(PrivateKey privateKey, SM2ParameterSpec sm2ParameterSpec, byte[] plainData) throws GeneralSecurityException {

        Signature sig = Signature.getInstance("SM3withSM2", "BC");
        sig.setParameter(sm2ParameterSpec);
        sig.initSign(privateKey);
        sig.update(plainData);
        return sig.sign();
    }


    /**
     * The spec must carry the same ID used when signing, or verify returns false.
     */
    public static boolean verifySM2Signature(PublicKey publicKey, SM2ParameterSpec sm2ParameterSpec, byte[] plainData, byte[] signatureData) throws GeneralSecurityException {

        Signature sig = Signature.getInstance("SM3withSM2", "BC");
        sig.setParameter(sm2ParameterSpec);
        sig.initVerify(publicKey);
        sig.update(plainData);

        return sig.verify(signatureData);
    }

}
