/*
 * Exercises SealControl end to end. Most tests call init, one or more add methods, signWithCert
 * with the PFX test certificate, and close, then inspect the written PDF through PDFBox or
 * SealControl's counting and verifying methods. Output files go to TARGET_PATH, named from the OUT
 * pattern, and all tests share the same seal image and certificate settings. The cases cover
 * stream input and output, password encryption, text seals by keyword on every matching page or on
 * one page, seals across odd pages, locate modes and offsets, local versus online verification,
 * and every call failing after init has failed.
 */
package com.dratetro.pdfsign;

import com.dratetro.Reources;
import com.dratetro.pdfsign.cert.PFXCertSource;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.junit.Assert;
import org.junit.Test;

/**
 * SealControlTest未覆盖的功能：流、加密、文字印章按关键字、奇数页骑缝章、定位模式与偏移、在线验证、失败的控制对象
 */
public class SealControlJobsTest {

    static {
        // Runs once when the class loads, so logging is configured before any test.
        Log4jLoader.loadLog4j();
    }

    /**
     * %s takes a case name, so keywordSeal writes Jobs_locate.pdf.
     */
    private static final String OUT = Reources.TARGET_PATH + "Jobs_%s.pdf";
    /**
     * The seal image is read once at class load and reused by every test.
     */
    private static final byte[] IMG = CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH);

    private static PFXCertSource cert() {
        return new PFXCertSource(Reources.PFX_TEST1, Reources.PFX_PASSWORD);
    }

    /** 签名域第一个控件 */
    private static PDAnnotationWidget firstWidget(String pdf) throws Exception {
        // Returns the first widget of the first form field, whose rectangle shows where the seal
        // was placed.
        try (PDDocument d = Loader.loadPDF(new File(pdf))) {
            return d.getDocumentCatalog().getAcroForm().getFields().get(0).getWidgets().get(0);
        }
    }

    /** 在#S1#处盖章签名，返回印章位置 */
    private static PDRectangle keywordSeal(int locateMode, int left, int up) throws Exception {
        // Every call writes the same file, so its rectangle is read before the next call
        // overwrites it.
        String out = String.format(OUT, "locate");
        SealControl c = new SealControl();
        c.setLocateMode(locateMode);
        c.setLeftOffset(left);
        c.setUpOffset(up);
        c.init(Reources.PDF_ITEXT_CREATE, out, true);
        Assert.assertTrue(c.addSeal(IMG, "#S1#"));
        Assert.assertTrue(c.signWithCert(cert()));
        c.close();
        return firstWidget(out).getRectangle();
    }

    @Test
    public void testStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SealControl c = new SealControl();
        try (FileInputStream in = new FileInputStream(Reources.PDF_BLANK)) {
            Assert.assertTrue(c.init(in, out, null, true));
        }
        c.addSeal(IMG, 100, 100, 1);
        Assert.assertTrue(c.signWithCert(cert()));
        c.close();
        // The signature count is taken directly from the output bytes, without writing a file.
        Assert.assertEquals(1, SealControl.getSignCount(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void testEncryPdf() {
        String en = String.format(OUT, "encrypted");
        Assert.assertTrue(new SealControl().encryPdf(Reources.PDF_BLANK, en, "abc"));
        SealControl c = new SealControl();
        Assert.assertTrue(c.init(en, String.format(OUT, "decrypted"), "abc".getBytes(), false));
        c.close();
        Assert.assertFalse(new SealControl().init(en, String.format(OUT, "decrypted"), false));
    }

    @Test
    public void testSealTextByKeyword() throws Exception {
        String all = String.format(OUT, "text_all"), third = String.format(OUT, "text_third");
        SealControl c = new SealControl();
        c.init(Reources.PDF_PAGE13, all, true);
        // Without a page number, the test expects 13 signatures on the 13-page document.
        Assert.assertTrue(c.addSealText("哈哈", "重构应当"));
        c.signWithCert(cert());
        c.close();
        Assert.assertEquals(13, SealControl.getSignCount(all));

        c = new SealControl();
        c.init(Reources.PDF_PAGE13, third, true);
        // The page argument 3 limits the seal to one page; PDFBox page indexes start at 0, hence
        // 2.
        Assert.assertTrue(c.addSealText("哈哈", "重构应当", 3));
        c.signWithCert(cert());
        c.close();
        Assert.assertEquals(1, SealControl.getSignCount(third));
        try (PDDocument d = Loader.loadPDF(new File(third))) {
            PDAnnotationWidget w = d.getDocumentCatalog().getAcroForm().getFields().get(0).getWidgets().get(0);
            Assert.assertEquals(2, d.getPages().indexOf(w.getPage()));
        }
    }

    @Test
    public void testMuPageSealOddPages() {
        String out = String.format(OUT, "odd_pages");
        SealControl c = new SealControl();
        c.init(Reources.PDF_PAGE13, out, true);
        // The test expects one signature per odd page: pages 1, 3, …, 13 of 13 give 7.
        Assert.assertTrue(c.addMuPageSeal(IMG, 1, 200, 15, 1));
        c.signWithCert(cert());
        c.close();
        Assert.assertEquals(7, SealControl.getSignCount(out));
        Assert.assertTrue(SealControl.verifySign(out));
    }

    @Test
    public void testLocateModeAndOffsets() throws Exception {
        // Mode 0 without offsets is the reference position; the centred seal and the offset seal
        // are compared against it.
        PDRectangle start = keywordSeal(0, 0, 0);
        PDRectangle centred = keywordSeal(1, 0, 0);
        PDRectangle moved = keywordSeal(0, 10, 20);
        // 居中时印章中心在关键字（约14点高、40点宽）上
        float cx = centred.getLowerLeftX() + centred.getWidth() / 2 - start.getLowerLeftX();
        float cy = centred.getLowerLeftY() + centred.getHeight() / 2 - start.getLowerLeftY();
        Assert.assertTrue(cx > 0 && cx < 40 && cy > 0 && cy < 14);
        // A left offset of 10 lowers the lower-left x by 10, and an up offset of 20 raises the
        // lower-left y by 20, within 0.01.
        Assert.assertEquals(start.getLowerLeftX() - 10, moved.getLowerLeftX(), 0.01);
        Assert.assertEquals(start.getLowerLeftY() + 20, moved.getLowerLeftY(), 0.01);
    }

    @Test
    public void testVerifySignOnline() throws Exception {
        String out = String.format(OUT, "online");
        SealControl c = new SealControl();
        c.init(Reources.PDF_BLANK, out, true);
        c.addSeal(IMG, 100, 100, 1);
        c.signWithCert(cert());
        c.close();
        // Online verification accepts the file as written.
        Assert.assertTrue(SealControl.verifySignOnline(out));
        // Bytes are appended after the end of the signed file; the test expects local verification
        // to still pass while online verification fails.
        try (FileOutputStream os = new FileOutputStream(out, true)) {
            os.write("\n% appended\n".getBytes());
        }
        Assert.assertTrue(SealControl.verifySign(out));
        Assert.assertFalse(SealControl.verifySignOnline(out));
    }

    @Test
    public void testFailures() {
        SealControl c = new SealControl();
        c.init(Reources.PDF_BLANK, String.format(OUT, "no_keyword"), true);
        // A keyword not present in the document makes addSeal return false.
        Assert.assertFalse(c.addSeal(IMG, "不存在的关键字"));
        c.close();

        c = new SealControl();
        // After a failed init, every later call reports failure (false, null or 0 pages), and
        // close must not create the output file.
        Assert.assertFalse(c.init("no/such/file.pdf", String.format(OUT, "missing"), true));
        Assert.assertFalse(c.addSeal(IMG, 100, 100, 1));
        Assert.assertFalse(c.addText("文字", 10, 10, 1));
        Assert.assertFalse(c.signWithCert(cert()));
        Assert.assertNull(c.signAndGetPdfHash());
        Assert.assertEquals(0, c.getPageCount());
        c.close();
        Assert.assertFalse(new File(String.format(OUT, "missing")).exists());
    }
}
