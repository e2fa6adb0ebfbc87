/*
 * Runs ServerSignShell end to end against fixture PDFs: each test sets an output path, calls init
 * on a source file, optionally loads a soft seal with initSoftSeal, places seals, text, images,
 * barcodes or watermarks, then calls sign and close, and finally checks that the output exists
 * and, where relevant, counts or verifies its signatures. The signedPdfPath field is shared with
 * the before and after hooks so the output can be deleted. Every test that passes false as the
 * last init argument skips sign and expects zero signatures. Tests that pass true call sign before
 * close.
 */
package com.dratetro;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
* Description: 服务器印章操作外层测试
* @Filename: ServerSignShellTest.java
* @Package com.dratetro
*/ 
public class ServerSignShellTest {

	static {
		//加载日志配置
		Log4jLoader.loadLog4j();
	}
	/**
	 * %s takes the test's name, so each test writes its own file.
	 */
	public static final String DEST = Reources.TARGET_PATH + "source_file_%s.pdf";
	/**
	 * Set by each test before it writes. JUnit creates a new instance for each test method, so the
	 * hook below sees the initial value and the real cleanup happens in after.
	 */
	public String signedPdfPath = "";
	public byte[] pfxSealBytes = null;
	
	@Before
	public void before(){
		// The soft seal file is read before every test, including tests that never call
		// initSoftSeal.
		pfxSealBytes = CommonUtil.readBytesFromFile(Reources.DAT_SZ);
		CommonUtil.deleteFile(signedPdfPath);
	}
	
	@After
	public void after(){
		CommonUtil.deleteFile(signedPdfPath);
	}
	
	@Test
	public void testAddSealByXYInEnPdf() throws Exception {
		signedPdfPath = String.format(DEST, "add_seal_in_en_pdf");
		ServerSignShell signShell = new ServerSignShell();
		// This is the only test that uses the init overload with an extra byte array argument.
		signShell.init(Reources.PDF_EN_123456, signedPdfPath, "123456".getBytes(),true);
		// initSoftSeal must come before addSeal and sign, because both pass the parsed seal image
		// bytes to the seal control; a parse failure surfaces here as a RuntimeException.
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addSeal(100.0F, 100.0F, 1);
		// sign catches its own exceptions and returns false instead of throwing, so a signing
		// failure does not stop the test. Only the assertions after close can detect it.
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
	}
	
	@Test
	public void testAddSealByXY() throws Exception {
		signedPdfPath = String.format(DEST, "add_sigle_seal_xy");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_BLANK, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addSeal(200.0F, 200.0F, 1);
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.verifySignOnline(signedPdfPath));
	}
	
	@Test
	public void testAddSealByKeyWord() throws Exception {
		signedPdfPath = String.format(DEST, "add_sigle_seal_keyword");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addSeal("#S1#");
		// Type 0 is passed straight through to the server signing call; the keyword test and
		// testDeleteSeal both expect one signature with this type.
		signShell.sign(0);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 1);
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
	}
	
	@Test
	public void testAddMuPageSeal() throws Exception {
		signedPdfPath = String.format(DEST, "add_mupage_seal");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_PAGE13, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		// Seal goes on side 1 at y = 200, cut into 15 pieces; addMuPageSeal sets operation type
		// "3" on the seal control before delegating.
		signShell.addMuPageSeal(1, 200.0F, 15);
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.verifySignOnline(signedPdfPath));
	}
	
	@Test
	public void testAddMuSealByImg() throws Exception {
		signedPdfPath = String.format(DEST, "add_mupage_seal_img");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_PAGE13, signedPdfPath, false);
		signShell.initSoftSeal(pfxSealBytes);
		// The image-based straddle seal is added without signing, so the count check below expects
		// 0 signatures.
		signShell.addMuPageSealByImg(0, 200.0F, 15);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddBatchSeal() throws Exception {
		signedPdfPath = String.format(DEST, "add_batch_seal");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addSeal(100.0F, 200.0F, 1);
		signShell.addSeal("#S1#");
		signShell.addMuPageSeal(0, 200.0F, 15);
		signShell.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_LCW), 200.0F, 200.0F, 1);
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		// Three single seals (by position, by keyword, and by explicit image bytes) plus one
		// straddle signature per page; for example, a 2-page source would give 2 + 3 = 5.
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == signShell.getPageCount(signedPdfPath) + 3);
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
	}
	
	@Test
	public void testAddText() throws Exception {
		signedPdfPath = String.format(DEST, "add_text");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, false);
		signShell.addText("这是一个文本", 10, 10, 1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddAnnotation() throws Exception {
		// Reuses the "add_text" output name from testAddText; this works because after deletes the
		// file once each test ends.
		signedPdfPath = String.format(DEST, "add_text");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, false);
		signShell.addAnnotation("这是一个文本", 10, 10, 1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddTextImg() throws Exception {
		signedPdfPath = String.format(DEST, "add_text_img");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		// Only the file's existence is asserted; no signature count or verification is checked for
		// stamped text.
		signShell.addSealText("哈哈", 100, 500, 1);
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		FileUtil.openFile(signedPdfPath);
	}
	
	@Test
	public void testAddImage() throws Exception {
		signedPdfPath = String.format(DEST, "add_image");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_BJAZT, signedPdfPath, false);
		signShell.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), 0, 0, 100, 100, 1);
		// This call passes zero for two of the size-or-position arguments, unlike the call above.
		signShell.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_LCW), 150, 150, 0, 0, 1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddImageByKeyWord() throws Exception {
		signedPdfPath = String.format(DEST, "add_image_keyword");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, false);
		signShell.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), 0, 0, 100, 100, 1);
		// Keyword overload: the image is placed relative to the "#S1#" marker instead of a page
		// number.
		signShell.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_LCW), 150, 150, "#S1#");
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddBarcode() throws Exception {
		signedPdfPath = String.format(DEST, "add_barcode");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_BJAZT, signedPdfPath, false);
		// Barcode type is chosen by name; the three calls exercise PDF417, QRCode and CodaBar with
		// different sizes and positions on page 1.
		signShell.addBarcode("测试二维码内容:a quick fox jump over a lazy dog", "PDF417", 150, 75, 100, 100, 1);
		signShell.addBarcode("测试二维码内容:a quick fox jump over a lazy dog", "QRCode", 120, 120, 200, 200, 1);
		signShell.addBarcode("12345678", "CodaBar", 150, 75, 300, 600, 1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddWaterMark() throws Exception {
		signedPdfPath = String.format(DEST, "add_watermark");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_BJAZT, signedPdfPath, false);
		signShell.addWaterMark(CommonUtil.readBytesFromFile(Reources.IMG_WATER_MARK), 1, 1, 1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddWaterMarkAllPage() throws Exception {
		signedPdfPath = String.format(DEST, "add_watermark_all_page");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_BJAZT, signedPdfPath, false);
		signShell.addWaterMarkAllPage(CommonUtil.readBytesFromFile(Reources.IMG_WATER_MARK), 1, 1, 1.05f);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 0);
	}
	
	@Test
	public void testAddSealInLateralPdf() throws Exception {
		signedPdfPath = String.format(DEST, "add_sigle_seal_xy_lateral");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_LATERAL1, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addSeal(100.0F, 200.0F, 1);
		signShell.addSeal("#SEAL1#");
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		// One seal by position plus one at the "#SEAL1#" keyword gives 2.
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 2);
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
	}
	
	@Test
	public void testAddImgAndSign() throws Exception {
		signedPdfPath = String.format(DEST, "add_img_watermark_sign");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), 0, 0, 100, 100, 1);
		signShell.addWaterMark(CommonUtil.readBytesFromFile(Reources.IMG_WATER_MARK), 1, 1, 1);
		signShell.addSeal("#S1#");
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		// The image and the watermark add no signatures, so only the keyword seal is counted.
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 1);
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
	}
	@Test
	public void testAddSealByMuCert() throws Exception {
		// Shares the "add_sigle_seal_xy" output name with testAddSealByXY, testDeleteSeal and
		// test; the after hook deletes it between tests.
		signedPdfPath = String.format(DEST, "add_sigle_seal_xy");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_BLANK, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addSeal(100.0F, 100.0F, 1);
		signShell.sign(1);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 1);
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
	}
	
	@Test
	public void testDeleteSeal() throws Exception {
		signedPdfPath = String.format(DEST, "add_sigle_seal_xy");
		ServerSignShell signShell = new ServerSignShell();
		signShell.init(Reources.PDF_BLANK, signedPdfPath, true);
		signShell.initSoftSeal(pfxSealBytes);
		signShell.addSeal(100.0F, 100.0F, 1);
		signShell.sign(0);
		signShell.close();
		Assert.assertTrue(new File(signedPdfPath).exists());
		// With sign type 0 the single positioned seal still yields one verifiable signature.
		Assert.assertTrue(signShell.getSignCount(signedPdfPath) == 1);
		Assert.assertTrue(signShell.verifySign(signedPdfPath));
	}
	
	@Test
	public void test(){
		String sourcePdfPath = "D:\\1032705132015000001.pdf";
		signedPdfPath = String.format(DEST, "add_sigle_seal_xy");
		byte[] imgBytes = FileUtil.readBytesFromFile("D:\\lib\\reource\\img\\Bjazt.bmp");
		String operLoginName = "test";
		String sealCode = "00000001002";
		ServerSignShell.loadLic("D:\\azt.lic");
		ServerSignShell signShell = new ServerSignShell();
		signShell.initLogInfo(operLoginName, sealCode);
		signShell.setLocateMode(1);//关键字盖章
		signShell.setLeftOffset(100);//左偏移量
		signShell.setUpOffset(100);//上偏移量
		signShell.init(sourcePdfPath, signedPdfPath, true);
		signShell.addSeal(imgBytes, "制单");//添加待签章点
		// No soft seal is loaded here, so setSealImg supplies the image that sign passes to the
		// server signing call; without it that image would be null.
		signShell.setSealImg(imgBytes);//设置印章对象
		signShell.sign(1);//开始签章
		signShell.close();//签章完成后关闭实例
	}
}
