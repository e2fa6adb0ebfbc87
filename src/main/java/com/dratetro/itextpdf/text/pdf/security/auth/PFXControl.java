/*
 * Opens PKCS#12 keystores, finds the public key for an entry, and runs RSA decryption with a
 * public key. AuthValidater uses the decryption to recover the license password.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Enumeration;

import javax.crypto.Cipher;

/**
 * PKCS#12证书与RSA公钥操作
 */
public class PFXControl {

    /**
     * 打开PKCS#12证书
     * @param pfx 证书内容
     * @param password 证书口令
     * @return 密钥库
     */
    public KeyStore getKeyStore(byte[] pfx, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Reads the whole keystore from the byte array; a wrong password makes load throw.
        keyStore.load(new ByteArrayInputStream(pfx), password.toCharArray());
        return keyStore;
    }

    /**
     * 取证书公钥
     * @param keyStore 密钥库
     * @param alias 别名，为null时取第一个密钥条目
     * @return 公钥，没有时返回null
     */
    public PublicKey getPublicKey(KeyStore keyStore, String alias) throws Exception {
        if (alias == null) {
            // With no alias given, the first alias that holds a private key is used; the order
            // depends on the keystore's enumeration.
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String name = aliases.nextElement();
                if (keyStore.isKeyEntry(name)) {
                    alias = name;
                    break;
                }
            }
        }
        // getCertificate returns null for an unknown alias, so a given alias that does not exist
        // throws here.
        return alias == null ? null : keyStore.getCertificate(alias).getPublicKey();
    }

    /**
     * 用公钥解密（RSA/ECB/PKCS1Padding）
     * @param data 密文
     * @param publicKey 公钥
     * @return 明文
     */
    public byte[] decryptByPublicKey(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypting with a public key reverses data that was encrypted with the matching private
        // key under PKCS#1 padding.
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
