/*
 * Does the client side of two-step signing. It Base64-decodes the digest from signAndGetPdfHash,
 * has the certificate source sign it, and Base64-encodes the PKCS#7. mergeSign takes raw bytes, so
 * the caller decodes this result again before calling it. Any failure is logged and gives null.
 */
package com.dratetro.pdfsign;

import com.dratetro.pdfsign.cert.CertSource;
import com.dratetro.pdfsign.util.CommonUtil;

import org.apache.log4j.Logger;

/**
 * 客户端签名：对SealControl.signAndGetPdfHash给出的摘要签名
 */
public class MakeSign {

    private static final Logger logger = Logger.getLogger(MakeSign.class);

    /**
     * 用证书源对摘要签名
     * @param hash Base64编码的摘要（signAndGetPdfHash结果中的HASH）
     * @param certSource 证书源
     * @return Base64编码的PKCS#7，失败返回null
     */
    public static String signHashWithCertSource(String hash, CertSource certSource) {
        try {
            byte[] pkcs7 = certSource.sign(CommonUtil.base64DecodeByte(hash.getBytes("US-ASCII")));
            return new String(CommonUtil.base64EncodeByte(pkcs7), "US-ASCII");
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return null;
        }
    }
}
