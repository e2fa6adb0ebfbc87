package com.dratetro.pdfsign.cert;

import com.dratetro.pdfsign.server.SignUtil;

/**
 * 签名设备证书源：用签名服务器的签名设备签名
 */
public class SignOneCertSource implements CertSource {

    /**
     * 用签名设备签名
     * @param data 待签名数据
     * @return PKCS#7 SignedData，失败返回null
     */
    public byte[] sign(byte[] data) {
        return SignUtil.sign(data);
    }
}
