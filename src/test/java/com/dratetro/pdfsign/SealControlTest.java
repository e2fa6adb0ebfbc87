/*
 * Runs SealControl end to end under JUnit: each test opens a source PDF named in Reources, stamps
 * seals, text, images, barcodes or a watermark, closes to write a file under the target path, then
 * checks that the file exists and counts or verifies its signatures. Every test that passes false
 * as the third init argument only adds content and expects zero signatures. One test splits
 * signing into steps: SealControl returns a hash and a signature position, MakeSign signs the hash
 * with a PFX certificate, and mergeSign writes the final PDF. The shared signedPdfPath field names
 * each test's output so the hooks can delete it.
 */
package com.dratetro.pdfsign;

import com.dratetro.Reources;
import com.dratetro.pdfsign.cert.PFXCertSource;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SealControlTest {

    /**
     * Each test fills %s with a short name, so "add_text" gives TARGET_PATH + "Test_add_text.pdf";
     * this is plain concatenation, so TARGET_PATH must supply any trailing separator.
     */
    public static final String DEST = Reources.TARGET_PATH+"Test_%s.pdf";
    /**
     * Each test sets this before writing anything, so that after() deletes that test's output and
     * not some other file.
     */
    public String signedPdfPath = "";

    static {
        // Runs once when the class loads, so logging is set up before any test builds a
        // SealControl.
        Log4jLoader.loadLog4j();
    }
    
    @Before
    public void before(){
        // JUnit 4 builds a fresh instance for each test method, so at this point the field still
        // holds its empty initial value and the call is given that empty path.
        CommonUtil.deleteFile(signedPdfPath);
    }
    
    /**
     * Runs after every test, once signedPdfPath holds its output, so no stale file is left.
     */
    @After
    public void after(){
        CommonUtil.deleteFile(signedPdfPath);
    }
    
    @Test
    public void testAddSealByXY() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_sigle_seal_xy"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_BLANK,signedPdfPath, true);
        // Places the seal by its numeric arguments instead of by a keyword as the next test does;
        // a single seal followed by signWithCert should yield exactly one signature.
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), 100, 100, 1);
        sealControl.signWithCert(new PFXCertSource(Reources.PFX_TEST1,Reources.PFX_PASSWORD));
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // getSignCount reopens the written file, so this checks the saved output rather than the
        // state of sealControl.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==1);
        Assert.assertTrue(SealControl.verifySign(signedPdfPath));
    }
    
    @Test
    public void testAddSealByKeyWord() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_sigle_seal_keyword"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
        // The seal is located by the marker text "#S1#" in the source PDF instead of by numbers.
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), "#S1#");
        sealControl.signWithCert(new PFXCertSource(Reources.PFX_TEST1,Reources.PFX_PASSWORD));
        sealControl.close();
        
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==1);
        Assert.assertTrue(SealControl.verifySign(signedPdfPath));
    }
    
    @Test
    public void testAddMuPageSeal() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_mupage_seal"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_PAGE13, signedPdfPath, true);
        // The two calls differ only in the second argument (0 and 1), and each call contributes
        // one signature per page.
        sealControl.addMuPageSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), 0, 200, 15);
        sealControl.addMuPageSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), 1, 200, 15);
        sealControl.signWithCert(new PFXCertSource(Reources.PFX_TEST1,Reources.PFX_PASSWORD));
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // For an N-page file the expected count is 2N, so a 13-page file would need 26 signatures.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath) == SealControl.getPageCount(signedPdfPath)*2);
        Assert.assertTrue(SealControl.verifySign(signedPdfPath));
    }
    
    @Test
    public void testAddSealAndSignByClient() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "sign_by_client"); 
        
        // Only signedPdfPath is deleted by the hooks, so this intermediate file stays in the
        // target directory after the test.
        final String tempPdfPath = String.format(DEST, "sign_by_client_temp");
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_ITEXT_CREATE, tempPdfPath, true);
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), 100, 200, 1);
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), "#S1#");
        sealControl.addMuPageSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), 0, 200, 15);
        // Instead of signing in place, this returns a map whose "HASH" and "SIGNPOS" entries are
        // read below; the temp PDF is checked for only after close.
        Map<String, String> map = sealControl.signAndGetPdfHash();
        sealControl.close();
        
        Assert.assertTrue(new File(tempPdfPath).exists());
        
        final String hash = map.get("HASH");
        final String signPos = map.get("SIGNPOS");
        
        Assert.assertNotNull(hash);
        Assert.assertNotNull(signPos);
        
        // The hash is signed outside SealControl, and the result comes back as a Base64 string.
        String signResult = MakeSign.signHashWithCertSource(hash, new PFXCertSource(Reources.PFX_TEST1,Reources.PFX_PASSWORD));
        
        Assert.assertNotNull(signResult);
        
        // The Base64 text is decoded to raw bytes because mergeSign takes the signature as a byte
        // array.
        final byte[] signResultBytes = CommonUtil.base64DecodeByte(signResult.getBytes());
        // mergeSign reads the temp PDF, inserts the signature bytes at the position recorded in
        // signPos and writes the result to signedPdfPath.
        SealControl.mergeSign(tempPdfPath, signedPdfPath, signResultBytes, signPos);
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // This test adds two single seals (one by position, one by keyword) plus one seal per
        // page, so a 5-page source gives 5 + 2 = 7 signatures.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath) == SealControl.getPageCount(signedPdfPath)+2);
        Assert.assertTrue(SealControl.verifySign(signedPdfPath));
    }
    
    
    @Test
    public void testAddMuSealByImg() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_mupage_seal_img"); 
        SealControl sealControl = new SealControl(); 
        // Passing false here, with no signing step before close, matches the zero-signature check
        // below.
        sealControl.init(Reources.PDF_PAGE13, signedPdfPath, false);
        sealControl.addMuPageSealByImg(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), 0, 200, 15);
        sealControl.close();
        Assert.assertTrue(new File(signedPdfPath).exists());
        // Zero signatures shows that the ByImg variant stamps images on the pages without creating
        // signatures, unlike addMuPageSeal.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==0);
    }
    
    @Test
    public void testAddBatchSeal() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_batch_seal"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_LCW), 100, 200, 1);
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), "#S1#");
        sealControl.addMuPageSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), 0, 200, 15);
        sealControl.signWithCert(new PFXCertSource(Reources.PFX_TEST1,Reources.PFX_PASSWORD));
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // Same arithmetic as the client-side test (two single seals plus one per page), but signed
        // in one pass with signWithCert.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath) == SealControl.getPageCount(signedPdfPath)+2);
        Assert.assertTrue(SealControl.verifySign(signedPdfPath));
    }
    
    @Test
    public void testAddText() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_text"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, false);
        sealControl.addText("这是一个文本", 10, 10, 2);
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // Text stamping adds no signature, so the count stays at zero.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==0);
    }
    
    @Test
    public void testAddImage() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_image"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_BJAZT, signedPdfPath, false);
        sealControl.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), 0, 0, 100, 100, 1);
        sealControl.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_LCW), 150, 150, 0, 0, 1);
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // Neither image call creates a signature, so the count stays at zero.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==0);
    }
    
    @Test
    public void testAddBarcode() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_barcode"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_BJAZT, signedPdfPath, false);
        // The symbology is chosen by the type string, and the same content, including non-ASCII
        // characters, is encoded once as "PDF417" and once as "QRCode".
        sealControl.addBarcode("测试二维码内容:a quick fox jump over a lazy dog", "PDF417", 150, 75, 100, 100, 1);
        sealControl.addBarcode("测试二维码内容:a quick fox jump over a lazy dog", "QRCode", 120, 120, 200, 200, 1);
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==0);
    }
    
    @Test
    public void testAddWaterMark() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_watermark"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_BJAZT, signedPdfPath, false);
        sealControl.addWaterMark(CommonUtil.readBytesFromFile(Reources.IMG_WATER_MARK), 1, 1, 1, 1.05f);
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // A watermark alone adds no signature, so zero is expected.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==0);
    }
    
    @Test
    public void testAddSealInLateralPdf() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_sigle_seal_xy_lateral"); 
        SealControl sealControl = new SealControl();
        sealControl.init(Reources.PDF_LATERAL1,signedPdfPath, true);
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), 100, 200, 1);
        // This keyword is "#SEAL1#", not the "#S1#" marker used with the other source files, so it
        // has to match text present in PDF_LATERAL1.
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), "#SEAL1#");
        sealControl.signWithCert(new PFXCertSource(Reources.PFX_TEST1,Reources.PFX_PASSWORD));
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // Two seals, one by position and one by keyword, give two signatures.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath)==2);
        Assert.assertTrue(SealControl.verifySign(signedPdfPath));
    }
    
    @Test
    public void testAddImgAndSign() throws IOException,FileNotFoundException,Exception{
        signedPdfPath = String.format(DEST, "add_img_watermark_sign"); 
        SealControl sealControl = new SealControl(); 
        sealControl.init(Reources.PDF_ITEXT_CREATE, signedPdfPath, true);
        // The image and the watermark added before the seal are plain content, so only the keyword
        // seal becomes a signature.
        sealControl.addImage(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_ZXH), 0, 0, 100, 100, 1);
        sealControl.addWaterMark(CommonUtil.readBytesFromFile(Reources.IMG_WATER_MARK), 1, 1, 1, 1.05f);
        sealControl.addSeal(CommonUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT), "#S1#");
        sealControl.signWithCert(new PFXCertSource(Reources.PFX_TEST1,Reources.PFX_PASSWORD));
        sealControl.close();
        
        Assert.assertTrue(new File(signedPdfPath).exists());
        // Only the keyword seal counts, which gives exactly one signature even though three items
        // were added.
        Assert.assertTrue(SealControl.getSignCount(signedPdfPath) == 1);
        Assert.assertTrue(SealControl.verifySign(signedPdfPath));
    }

}
