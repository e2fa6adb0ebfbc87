/*
 * Tests PfxSignShell through operators built by SignOperatorFactory. On an iText-created PDF, a
 * keyword seal is accepted and malformed operators are refused. The document is then signed, its
 * signatures are counted and verified, and the CMS digest algorithm is checked. A separate test
 * shows that an unknown operator name is rejected.
 */
package com.dratetro;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.Assert;
import org.junit.Test;

public class PfxSignShellTest {

	static {
		// Runs once when the class loads, so logging is configured before any test.
		Log4jLoader.loadLog4j();
	}

	@Test
	public void testOperators() throws Exception {
		String signedPdfPath = Reources.TARGET_PATH + "pfx_shell_key.pdf";
		PfxSignShell signShell = new PfxSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
		signShell.initSoftSeal(CommonUtil.readBytesFromFile(Reources.DAT_SZ));
		// The keyword #S1# in the document tells the operator where to place the seal.
		Assert.assertTrue(SignOperatorFactory.createSignOperator("addSealByKey", new String[]{"#S1#"}).doOperator(signShell));
		// 参数个数不对、坐标不是数字：不加印章
		Assert.assertFalse(SignOperatorFactory.createSignOperator("addSealByKey", new String[0]).doOperator(signShell));
		Assert.assertFalse(SignOperatorFactory.createSignOperator("addSealByPos", new String[]{"x", "100", "1"}).doOperator(signShell));
		Assert.assertTrue(signShell.sign());
		signShell.close();
		// Exactly one signature is expected, because the two refused operators added nothing.
		Assert.assertEquals(1, signShell.getSignCount(signedPdfPath));
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
		try (PDDocument d = Loader.loadPDF(new File(signedPdfPath))) {
			// The first signature's Contents are parsed as DER CMS, and the test requires the
			// signer's digest to be SHA-256.
			CMSSignedData cms = new CMSSignedData(ContentInfo.getInstance(
					new ASN1InputStream(d.getSignatureDictionaries().get(0).getContents()).readObject()));
			Assert.assertEquals(NISTObjectIdentifiers.id_sha256.getId(), cms.getSignerInfos().iterator().next().getDigestAlgOID());
		}
	}

	/**
	 * The factory throws IllegalArgumentException as soon as it meets a name it does not know,
	 * such as addSeal.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testUnknownOperator() {
		SignOperatorFactory.createSignOperator("addSeal", new String[]{"#S1#"});
	}
}
