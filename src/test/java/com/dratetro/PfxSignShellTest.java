package com.dratetro;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import org.junit.Assert;
import org.junit.Test;

public class PfxSignShellTest {

	static {
		Log4jLoader.loadLog4j();
	}

	@Test
	public void testOperators() {
		String signedPdfPath = Reources.TARGET_PATH + "pfx_shell_key.pdf";
		PfxSignShell signShell = new PfxSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
		signShell.initSoftSeal(CommonUtil.readBytesFromFile(Reources.DAT_SZ));
		Assert.assertTrue(SignOperatorFactory.createSignOperator("addSealByKey", new String[]{"#S1#"}).doOperator(signShell));
		// 参数个数不对、坐标不是数字：不加印章
		Assert.assertFalse(SignOperatorFactory.createSignOperator("addSealByKey", new String[0]).doOperator(signShell));
		Assert.assertFalse(SignOperatorFactory.createSignOperator("addSealByPos", new String[]{"x", "100", "1"}).doOperator(signShell));
		Assert.assertTrue(signShell.sign());
		signShell.close();
		Assert.assertEquals(1, signShell.getSignCount(signedPdfPath));
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
	}
}
