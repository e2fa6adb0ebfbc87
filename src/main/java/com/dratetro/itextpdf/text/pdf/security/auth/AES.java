/*
 * Wraps the JCA AES cipher in ECB mode with PKCS#5 padding. It can encrypt or decrypt with the
 * built-in key, or decrypt with a key derived from a password. Every call builds a new Cipher in
 * doFinal, so there is no shared state between calls or threads.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/ECB/PKCS5Padding）
 */
public class AES {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    /** 内置密钥（16字节，AES-128），签章服务器协议使用 */
    private static final byte[] BUILT_IN_KEY = "DrTr-SealSrv-K01".getBytes(StandardCharsets.US_ASCII);

    /**
     * 用内置密钥加密
     * @param data 明文
     * @return 密文
     */
    public static byte[] encrypt(byte[] data) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, BUILT_IN_KEY, data);
    }

    /**
     * 用内置密钥解密
     * @param data 密文
     * @return 明文
     */
    public static byte[] decrypt(byte[] data) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, BUILT_IN_KEY, data);
    }

    /**
     * 用口令解密，密钥为口令（UTF-8）SHA-256摘要的前16字节（AES-128）
     * @param password 口令
     * @param data 密文
     * @return 明文
     */
    public static byte[] decrypt(String password, byte[] data) throws Exception {
        // SHA-256 gives 32 bytes; copyOf keeps the first 16 as an AES-128 key, so two passwords
        // whose digests share those 16 bytes give the same key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return doFinal(Cipher.DECRYPT_MODE, Arrays.copyOf(digest, 16), data);
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // AES accepts only 16, 24 or 32 byte keys; any other length fails here with an exception.
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        // When decrypting, a wrong key or damaged input usually shows up as a padding error thrown
        // from this call.
        return cipher.doFinal(data);
    }
}
