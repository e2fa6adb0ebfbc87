/*
 * Tests licence handling. AuthParser reads the sample auth.xml and reports its IP and MAC lists,
 * the expiry dates for modules and sub-modules, and whether each module validates. A licence file
 * built from random bytes is then loaded and must not validate.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

import com.dratetro.SignShell;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;

public class AuthTest {

    @Test
    public void testParse() throws Exception {
        AuthParser parser = new AuthParser();
        Assert.assertTrue(parser.parse(new FileInputStream("src/test/reource/dat/auth.xml")));
        Assert.assertEquals(Arrays.asList("127.0.0.1"), parser.getIpList());
        Assert.assertEquals(Arrays.asList("00-1A-2B-3C-4D-5E"), parser.getMacList());
        // With one argument, getModultAuth gives the module's date; with a sub-module code it
        // gives that sub-module's date, or null when the sub-module is not listed.
        Assert.assertEquals("2099-12-31", parser.getModultAuth("SGN-0001"));
        Assert.assertEquals("2099-06-30", parser.getModultAuth("SGN-0001", "SGN-0001-1"));
        Assert.assertNull(parser.getModultAuth("SGN-0001", "SGN-0001-2"));
        Assert.assertTrue(parser.validate("SGN-0001"));
        Assert.assertFalse(parser.validate("TSA-0002"));
        Assert.assertFalse(parser.validate("CLD-0001"));
    }

    @Test
    public void testMadeUpLicenceRefused() throws Exception {
        // The random 128- and 64-byte blocks are base64-encoded and joined by an underscore,
        // giving a file with the same two-part shape but meaningless content.
        byte[] a = new byte[128], b = new byte[64];
        new SecureRandom().nextBytes(a);
        new SecureRandom().nextBytes(b);
        File lic = File.createTempFile("made-up", ".lic");
        // The temporary file is deleted when the JVM exits.
        lic.deleteOnExit();
        FileUtil.writeBytesToFile((new String(CommonUtil.base64EncodeByte(a)) + "_"
                + new String(CommonUtil.base64EncodeByte(b))).getBytes(), lic.getPath());
        SignShell.loadLic(lic.getPath());
        // After the made-up licence is loaded, the module check is expected to refuse.
        Assert.assertFalse(AuthValidater.validateAll("CLD-0001", "0"));
    }
}
