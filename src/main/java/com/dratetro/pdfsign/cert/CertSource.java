package com.dratetro.pdfsign.cert;

/**
 * 证书源：用某个证书的私钥签名
 */
public interface CertSource {

    /**
     * 签名
     * @param data 待签名数据（签章时为PDF签名范围的SHA-1摘要）
     * @return DER编码的PKCS#7 SignedData（SHA256withRSA，内含data与签名者证书），失败返回null
     */
    byte[] sign(byte[] data);
}
