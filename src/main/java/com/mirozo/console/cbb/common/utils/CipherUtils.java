/*
 * Hashing and symmetric encryption helpers: a shortened MD5 hex digest used for ids, and AES
 * encryption/decryption of text with a Base64 result. Failures are rethrown unchecked.
 */
package com.mirozo.console.cbb.common.utils;

import com.mirozo.console.cbb.common.exception.UnKnowException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    private static final String AES = "AES";

    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * MD5 十六进制串的前 length 个字符
     */
    public static String md5(String text, int length) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, length);
        } catch (GeneralSecurityException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * AES 加密，key 为 16/24/32 字节，结果为 Base64 字符串
     */
    public static String aes(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), AES));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new UnKnowException(e);
        }
    }

    /**
     * AES 解密 aes 生成的 Base64 字符串
     */
    public static String decryptAES(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), AES));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new UnKnowException(e);
        }
    }
}
