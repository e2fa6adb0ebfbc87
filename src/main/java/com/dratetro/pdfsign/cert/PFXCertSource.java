/*
 * Produces a CMS/PKCS#7 signature with a private key taken from PKCS#12 bytes held in memory. The
 * path constructor reads the file through FileUtil, which yields null when reading fails, and then
 * delegates to the byte constructor. Each sign call rebuilds the key store from those bytes and
 * picks the first alias that holds a key. It then signs with SHA256withRSA and embeds both the
 * data and the signer certificate. Every exception is logged and turned into a null return, so
 * callers check for null rather than catching.
 */
package com.dratetro.pdfsign.cert;

import com.dratetro.itextpdf.text.pdf.security.auth.PFXControl;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * PKCS#12（pfx）证书源：用pfx中的私钥签名，软印章使用
 */
public class PFXCertSource implements CertSource {

    private static final Logger logger = Logger.getLogger(PFXCertSource.class);

    /**
     * Raw container bytes are kept instead of a parsed key store, so the key store is rebuilt on
     * every sign call.
     */
    private final byte[] pfx;
    private final String password;

    /**
     * @param pfxPath pfx文件路径
     * @param password pfx密码
     */
    public PFXCertSource(String pfxPath, String password) {
        // A failed read passes null on as the pfx bytes; no error is raised at construction.
        this(FileUtil.readBytesFromFile(pfxPath), password);
    }

    /**
     * @param pfx pfx内容
     * @param password pfx密码
     */
    public PFXCertSource(byte[] pfx, String password) {
        this.pfx = pfx;
        this.password = password;
    }

    /**
     * 用pfx中第一个带私钥的条目签名
     * @param data 待签名数据
     * @return PKCS#7 SignedData（SHA256withRSA，内含data与证书），失败返回null
     */
    public byte[] sign(byte[] data) {
        try {
            KeyStore ks = new PFXControl().getKeyStore(pfx, password);
            Enumeration<String> aliases = ks.aliases();
            // Walks aliases in key store order and skips certificate-only entries; if no entry has
            // a key, nextElement throws and the catch turns that into null.
            String alias = aliases.nextElement();
            while (!ks.isKeyEntry(alias)) {
                alias = aliases.nextElement();
            }
            // The same password that opens the store also unlocks the key.
            PrivateKey key = (PrivateKey) ks.getKey(alias, password.toCharArray());
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
            // Only the signer certificate is added to the output, not a chain.
            gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            // Passing true encapsulates data, so the result carries the signed bytes itself, not
            // just a detached signature.
            return gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return null;
        }
    }
}
