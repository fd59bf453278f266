/*
 * Robolectric tests of the app's protocol and utility rules. They cover a DES-encrypted
 * registration request against a local TicketServer, the DES and AES encodings, the SpFile entity
 * store, ID-number validation and SM2 encryption. The encoding tests decrypt with a separately
 * built JCE cipher and compare the plaintext. This pins the algorithm, mode, padding, key and
 * output format (upper-case hex or one-line Base64) rather than any exact ciphertext.
 */
package com.dravevel.jx_check_new.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.sm.SM2KeyInfo;
import com.dravevel.jx_check_new.sm.SM2Utils;
import com.dravevel.jx_check_new.sm.Sm2UtilTest;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ticketserver.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    /** DES protocol: a real registration request is read by the stand-in. */
    @Test
    public void desRegistrationIsReadByServer() throws Exception {
        // This class doesn't extend ServerTest, so it clears the stored settings itself before
        // starting its own server.
        SpFile.clearData();
        TicketServer server = TestSupport.startServer();
        try {
            SpFile.putString("url", server.url());
            String[] answer = new String[1];
            new WebServiceImpl().deviceRegist("T002", TestSupport.keep(answer));
            TestSupport.waitUntil(() -> answer[0] != null);
            JSONObject json = new JSONObject(answer[0]);
            assertEquals("00000", json.getString("errcode"));
            assertEquals("1002", json.getJSONObject("data").getString("rct_id"));
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the server running.
            server.stop();
        }
    }

    /** DES rule: Chinese text comes back unchanged from the upper-case hex. */
    @Test
    public void desEncodesChineseAsUpperHex() throws Exception {
        String plain = "{\"fullName\":\"张三\",\"p_name\":\"景区大门\"}";
        String hex = JingxinDesUtil.encode(plain);
        // The output must be upper-case hex only; lower-case digits would fail this match.
        assertTrue(hex.matches("[0-9A-F]+"));
        // Decrypts with single DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of a
        // fixed 8-character string. Only an encoding that uses exactly that scheme round-trips the
        // Chinese text.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("jxck2024".getBytes(StandardCharsets.UTF_8), "DES"));
        assertEquals(plain, new String(cipher.doFinal(Hex.decode(hex)), StandardCharsets.UTF_8));
    }

    /** AES rule: the default key and iv give one-line Base64 that decrypts to the JSON. */
    @Test
    public void aesDefaultKeyRoundTrips() throws Exception {
        String json = "{\"Method\":\"CheckTicket\",\"Parameter\":{\"CCode\":\"QR202400001\",\"名称\":\"成人票\"}}";
        // Null key and iv select the defaults. The result must have no line breaks, which
        // MIME-style Base64 encoders insert every 76 characters.
        String base64 = AESUtil.encryptString2Base64(json, null, null);
        assertFalse(base64.contains("\n"));
        // AES in CBC mode with PKCS5 padding; the key and the iv are each 16 UTF-8 bytes, which
        // makes this AES-128.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("jxcheck@aes16key".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("jxcheck@aes16_iv".getBytes(StandardCharsets.UTF_8)));
        assertEquals(json, new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8));
    }

    /** An entity the settings store keeps field by field. */
    public static class Stored {
        /**
         * The fields mix boxed and primitive types: Integer, long, Long, float, Float, boolean and
         * Boolean. There is no primitive int field.
         */
        public Integer storedCount;
        public long storedTotal;
        public Long storedBoxedTotal;
        public float storedRate;
        public Float storedBoxedRate;
        public boolean storedOpen;
        public Boolean storedBoxedOpen;
    }

    /** Settings store: boxed and primitive number and flag fields of a saved entity come back as saved. */
    @Test
    public void savedEntityComesBack() throws Exception {
        Stored saved = new Stored();
        saved.storedCount = 4;
        saved.storedTotal = 5L;
        saved.storedBoxedTotal = 6L;
        saved.storedRate = 1.5f;
        saved.storedBoxedRate = 2.5f;
        saved.storedOpen = true;
        saved.storedBoxedOpen = true;
        // Saves the entity, then reads back an instance by class, so each value below must survive
        // the store's conversion for its type.
        SpFile.save(saved);
        Stored read = (Stored) SpFile.getObjectFromSp(Stored.class);
        assertEquals(Integer.valueOf(4), read.storedCount);
        assertEquals(5L, read.storedTotal);
        assertEquals(Long.valueOf(6L), read.storedBoxedTotal);
        // A zero delta works because 1.5 is exactly representable as a float, so it must come back
        // unchanged.
        assertEquals(1.5f, read.storedRate, 0f);
        assertEquals(Float.valueOf(2.5f), read.storedBoxedRate);
        assertTrue(read.storedOpen);
        assertEquals(Boolean.TRUE, read.storedBoxedOpen);
    }

    /** ID rule: check digit, lower-case x, real birth date; ticket codes are not ID numbers. */
    @Test
    public void idNumberRules() {
        // An 18-character number whose last character is the check digit, here X; it is accepted
        // in either case.
        assertTrue(IDUtils.isIDNumber("11010519850614209X"));
        assertTrue(IDUtils.isIDNumber("11010519850614209x"));
        // The same digits with 1 as the last character fail the check digit.
        assertFalse(IDUtils.isIDNumber("110105198506142091"));
        // The birth date 1985-02-30 does not exist, so the number is rejected.
        assertFalse(IDUtils.isIDNumber("110105198502301233"));
        // An 11-character ticket code is rejected as well.
        assertFalse(IDUtils.isIDNumber("QR202400001"));
    }

    /** SM2 round trip of the hex with a generated key pair, another key refused, and the fixed-key C1C3C2 hex length. */
    @Test
    public void sm2EncryptDecrypt() throws Exception {
        SM2KeyInfo keys = SM2Utils.generateSM2Key();
        String plain = "T001:QR202400001 张三 景区大门";
        String hex = SM2Utils.encrypt(keys.getPublicKeyHex(), plain);
        assertEquals(plain, SM2Utils.decrypt(keys.getPrivateKeyHex(), hex));
        // Decrypting with the private key of a different generated pair must throw
        // InvalidCipherTextException instead of returning other text.
        assertThrows(InvalidCipherTextException.class, () -> SM2Utils.decrypt(SM2Utils.generateSM2Key().getPrivateKeyHex(), hex));
        new Sm2UtilTest().testSm2();

        String word = "0123456789abcdef";
        String cipher = new Sm2UtilTest().sm2_encrypt(word);
        // C1C3C2 layout: a 65-byte uncompressed point C1, a 32-byte SM3 digest C3, and C2 as long
        // as the plaintext. For 16 ASCII bytes that is 113 bytes, or 226 hex characters.
        assertEquals((65 + 32 + word.length()) * 2, cipher.length());
        assertTrue(cipher.matches("[0-9A-F]+"));
    }
}
