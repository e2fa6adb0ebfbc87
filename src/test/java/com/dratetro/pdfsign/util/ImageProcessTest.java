/*
 * Runs ImageProcess against the sample seal images from Reources. Results go to files under
 * TARGET_PATH through the DEST pattern or to a fixed D: path, and some are opened for visual
 * inspection. Only the cut and DPI tests assert; the merge, create, draw and black-image tests
 * pass as long as nothing throws.
 */
package com.dratetro.pdfsign.util;

import com.dratetro.Reources;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ImageProcessTest {

    /**
     * The %s is replaced per output, so "CutImage_0" becomes TARGET_PATH + "Test_CutImage_0.bmp".
     */
    public static final String DEST = Reources.TARGET_PATH+"Test_%s.bmp";

    @Test
    public void testCutImage(){
        List<byte[]> list = ImageProcess.cutImage(Reources.IMG_SEAL_BJAZT, 20, false);
        for(int i=0;i<list.size();i++){
            byte[] bytes = list.get(i);
            CommonUtil.writeBytesToFile(bytes, String.format(DEST,"CutImage_"+i));
            // Each cut piece must be larger than 100 bytes.
            Assert.assertTrue(bytes.length>100);
        }
    }
    @Test
    public void testDpi(){
        // Expects 132 for both axes of one sample image and 150 for the other.
        Assert.assertEquals(ImageProcess.getImageDpiX(Reources.IMG_SEAL_BJAZT),132L);
        Assert.assertEquals(ImageProcess.getImageDpiY(Reources.IMG_SEAL_BJAZT),132L);
        Assert.assertEquals(ImageProcess.getImageDpiX(Reources.IMG_SEAL_ZXH),150L);
        Assert.assertEquals(ImageProcess.getImageDpiY(Reources.IMG_SEAL_ZXH),150L);
    }
    @Test
    public void testMergeImage(){
        List<byte[]> imageBytesList = ImageProcess.cutImage(Reources.IMG_SEAL_BJAZT, 20, true);
        List<byte[]> lastImageBytesList = new ArrayList<byte[]>();
        // Keeps only the pieces from index 15 onward, so if the cut yields 15 or fewer pieces,
        // mergeImage receives an empty list.
        for(int j=15;j<imageBytesList.size();j++){
            lastImageBytesList.add(imageBytesList.get(j));
        }
        CommonUtil.writeBytesToFile(ImageProcess.mergeImage(lastImageBytesList, true), String.format(DEST,"_MergeImg"));
        CommonUtil.openFile(String.format(DEST,"_MergeImg"));
    }
    @Test
    public void testCreateImage(){
        Font font = new Font("宋体", Font.BOLD, 20);
        // The text mixes Chinese, Latin letters, punctuation runs and embedded newlines, all drawn
        // with the given bold font and blue color.
        byte[] bytes = ImageProcess.createSealImg("哈哈，我是张三sdasd ,,,,,,,,,!!!!阿什顿阿什顿大声大声道阿萨啊事实上\n" +
                "as...a.s\n" +
                "das,\n" +
                "asd\n" +
                "as\n" +
                "asdasdasda\n" +
                "................", font, Color.BLUE);
        CommonUtil.writeBytesToFile(bytes, "D:\\test.bmp");
        CommonUtil.openFile("D:\\test.bmp");
    }
    @Test
    public void testOperateOnImage(){
        byte[] imgBytes = FileUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT);
        ImageProcess.drawTextOnImage(imgBytes);
    }
    @Test
    public void testToBlackImage(){
        byte[] imgBytes = FileUtil.readBytesFromFile(Reources.IMG_SEAL_BJAZT);
        byte[] bytes = ImageProcess.toBlackImage(imgBytes);
        CommonUtil.writeBytesToFile(bytes, "D:\\test.bmp");
        CommonUtil.openFile("D:\\test.bmp");
    }
}
