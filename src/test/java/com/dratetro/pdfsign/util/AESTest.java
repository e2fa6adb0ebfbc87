/*
 * Checks AES encryption round trips. One test runs 100 random arrays and passes as long as no
 * exception is thrown. A second encrypts "123" and asserts the decrypted bytes match. A disabled
 * third test reads a PFX keystore and an encrypted licence file from fixed local paths. It
 * recovers an AES password by public-key decryption, decrypts the embedded XML with it, and writes
 * the result to disk.
 */
package com.dratetro.pdfsign.util;

import com.dratetro.itextpdf.text.pdf.security.auth.AES;
import com.dratetro.itextpdf.text.pdf.security.auth.PFXControl;

import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Random;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

public class AESTest {
    private static Logger logger = Logger.getLogger(AESTest.class) ;

    @Test
    public void testEncryptAndDecrypt() throws Exception {
        Log4jLoader.loadLog4j();
        int maxLen = 1024;
        for(int i=0;i<100;i++){
            // nextInt(1024) gives lengths 0 to 1023, so empty arrays are included; the decrypted
            // output is not compared.
            int randomLen = new Random().nextInt(maxLen);
            byte[] randomBytes = new byte[randomLen];
            new Random().nextBytes(randomBytes);
            byte[] enData = AES.encrypt(randomBytes);
            AES.decrypt(enData);

        }
    }

    @Test
    public void testEncryptAndDecrypt1() throws Exception{
        Log4jLoader.loadLog4j();
        byte[] randomBytes = "123".getBytes();
        byte[] enData = AES.encrypt(randomBytes);
        byte[] deData = AES.decrypt(enData);
        logger.info("123 --> "+new String(CommonUtil.base64EncodeByte(enData))+" --> "+new String(deData));
        Assert.assertArrayEquals(randomBytes, deData);
    }
    @Ignore("decodes a vendor licence (D:\\azt.lic, the vendor's key pair) that this repository does not hold")
    @Test
    public void testEncryptAndDecrypt111() throws Exception{
        String xmlPath = "D:\\授权控制示例111.xml";

        String pfxPath = "D:\\test1.pfx";
        byte[] pfxBytes = FileUtil.readBytesFromFile(pfxPath);
        String pfxPassword = "1111";
        byte[] licBytes = FileUtil.readBytesFromFile("D:\\azt.lic");
        String licString = new String(licBytes);
        // The licence text before the first "_" is the Base64 encrypted password, and the text
        // after it is the Base64 encrypted XML.
        int index = licString.indexOf("_");
        String enXml = licString.substring(index+1,licString.length());
        String enPassword = licString.substring(0,index);
        byte[] enXmlBytes = CommonUtil.base64DecodeByte(enXml.getBytes());
        byte[] enPasswordBytes = CommonUtil.base64DecodeByte(enPassword.getBytes());
        PFXControl pfxControl = new PFXControl();
        KeyStore keyStore = pfxControl.getKeyStore(pfxBytes,pfxPassword);
        PublicKey publicKey = pfxControl.getPublicKey(keyStore,null);
        // The password comes from decrypting with the keystore's public key and is then used as
        // the key for the two-argument AES.decrypt.
        byte[] passwordBytes = pfxControl.decryptByPublicKey(enPasswordBytes,publicKey);
        String password = new String(passwordBytes);
        byte[] deXmlBytes = AES.decrypt(password,enXmlBytes);
        FileUtil.writeBytesToFile(deXmlBytes,xmlPath);
    }
}
