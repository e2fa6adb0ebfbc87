/*
 * Splits one byte array, read in fixed order through a DataInputStream, into a big-endian int
 * length and that many image bytes, another length and the container bytes, and then a
 * modified-UTF-8 string with a two-byte length prefix. parser must run before the getters, which
 * otherwise return null, and each call replaces all three values.
 */
package com.dratetro.pdfsign.pfxseal;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 软印章文件（.dat）解析：int长度+印章图片，int长度+PKCS#12（无证书时长度为0），UTF格式的证书密码
 */
public class SealParser {

    private byte[] sealImageData;
    private byte[] pfxData;
    private String pfxPassword;

    /**
     * 解析软印章文件
     * @param sealBytes 软印章文件内容
     * @throws IOException 格式不对时
     */
    public void parser(byte[] sealBytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(sealBytes));
        // A negative length throws NegativeArraySizeException, not IOException; a length past the
        // end makes readFully throw EOFException.
        sealImageData = new byte[in.readInt()];
        in.readFully(sealImageData);
        pfxData = new byte[in.readInt()];
        in.readFully(pfxData);
        pfxPassword = in.readUTF();
    }

    /**
     * @return 印章图片
     */
    public byte[] getSealImageData() {
        return sealImageData;
    }

    /**
     * @return 印章证书（PKCS#12），无证书时为空数组
     */
    public byte[] getPfxData() {
        return pfxData;
    }

    /**
     * @return 印章证书密码
     */
    public String getPfxPassword() {
        return pfxPassword;
    }
}
