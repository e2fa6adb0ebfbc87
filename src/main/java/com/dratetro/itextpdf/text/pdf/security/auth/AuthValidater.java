/*
 * Loads one license file into a static AuthParser and checks it against the module codes and this
 * host's network addresses. loadLicense splits the file at the first underscore, decodes both
 * halves from Base64, decrypts the password with the built-in RSA public key through PFXControl,
 * decrypts the XML with that password through AES, and parses the result. The parser is published
 * only after all these steps succeed. validateAll then needs, in order: a loaded license, a valid
 * module, a valid submodule if one is listed, and a MAC or IP match on any local interface.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;

import org.apache.log4j.Logger;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;

/**
 * 授权验证。授权文件为：Base64(用厂商私钥RSA加密的AES口令) + "_" + Base64(用该口令AES加密的授权XML)
 */
public class AuthValidater {

    private static final Logger logger = Logger.getLogger(AuthValidater.class);

    /**
     * 厂商公钥（X.509公钥的Base64）。该公钥属于厂商，不在本仓库中，故此处为空，任何授权文件都会被拒绝
     */
    private static final String VENDOR_PUBLIC_KEY = "";

    /** 已加载的授权 */
    private static AuthParser parser;

    /**
     * 加载授权文件
     * @param path 授权文件路径
     * @return 加载成功返回true
     */
    public static boolean loadLicense(String path) {
        try {
            String lic = new String(FileUtil.readBytesFromFile(path), StandardCharsets.US_ASCII);
            // Splits at the first underscore. With no underscore, indexOf gives -1 and substring
            // throws; the catch below turns that into false.
            int index = lic.indexOf('_');
            byte[] enPassword = CommonUtil.base64DecodeByte(lic.substring(0, index).getBytes(StandardCharsets.US_ASCII));
            byte[] enXml = CommonUtil.base64DecodeByte(lic.substring(index + 1).getBytes(StandardCharsets.US_ASCII));
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(CommonUtil.base64DecodeByte(VENDOR_PUBLIC_KEY.getBytes(StandardCharsets.US_ASCII))));
            // The RSA step recovers the password text used as the AES key source for the XML half.
            String password = new String(new PFXControl().decryptByPublicKey(enPassword, publicKey), StandardCharsets.UTF_8);
            AuthParser authParser = new AuthParser();
            if (!authParser.parse(new ByteArrayInputStream(AES.decrypt(password, enXml)))) {
                logger.error("授权文件内容无效，拒绝加载：" + path);
                return false;
            }
            // Assigned last, so a failed load leaves any license loaded earlier in place.
            parser = authParser;
            return true;
        } catch (Exception e) {
            logger.error("授权文件验证失败，拒绝加载：" + path + "\n" + CommonUtil.getExceptionInfo(e));
            return false;
        }
    }

    /**
     * 验证授权：已加载授权，本机IP或MAC在授权中，模块有效；授权中该模块下列有该子模块时，子模块也须有效
     * @param moduleCode 模块编码
     * @param subCode 子模块编码
     * @return 验证通过返回true
     */
    public static boolean validateAll(String moduleCode, String subCode) {
        // Read once into a local, so a loadLicense running on another thread cannot swap the
        // license partway through this check.
        AuthParser authParser = parser;
        if (authParser == null || !authParser.validate(moduleCode)) {
            return false;
        }
        String subEnd = authParser.getModultAuth(moduleCode, subCode);
        // A submodule that the license does not list gives null and passes; only a listed
        // submodule with a past end date rejects.
        if (subEnd != null && !AuthParser.notPast(subEnd)) {
            return false;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Builds the MAC as uppercase hex with no separators. For example, bytes
                        // 0A 1B give "0A1B", which matches a listed "0a-1b" or "0A:1B" after the
                        // separators are stripped and case is ignored.
                        sb.append(String.format("%02X", b));
                    }
                    for (String listed : authParser.getMacList()) {
                        if (listed.replaceAll("[-:]", "").equalsIgnoreCase(sb.toString())) {
                            return true;
                        }
                    }
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Exact text match against the address as Java prints it, so a listed address
                    // written in a different form does not match.
                    if (authParser.getIpList().contains(address.getHostAddress())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // An error while reading interfaces is logged and ends in false, even if an earlier
            // interface had not been checked yet.
            logger.error("读取本机网络地址失败\n" + CommonUtil.getExceptionInfo(e));
        }
        return false;
    }
}
