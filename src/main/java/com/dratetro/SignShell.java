/*
 * Stamps PDFs through one SealControl that each shell creates in its constructor and holds for its
 * lifetime: every instance method passes its arguments to that SealControl and returns its result
 * unchanged. A caller binds a source and a target with one of the init overloads. It then adds
 * seals, text, annotations, images, barcodes or tiled watermarks, and ends with close. The
 * watermark overloads that take a path read the image file into memory first and then forward the
 * bytes. The static members and the methods that take their own path or stream work on that input
 * instead of the document given to init.
 */
package com.dratetro;

import com.dratetro.itextpdf.text.pdf.security.auth.AuthValidater;
import com.dratetro.pdfsign.SealControl;
import com.dratetro.pdfsign.util.FileUtil;
import com.dratetro.pdfsign.util.GlobalConfig;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SignShell {

    /**
     * Shared by all instances; in this class only loadLic writes to it, when the license check
     * fails.
     */
    protected static final Logger logger = Logger.getLogger(SignShell.class);  

    // 总控类
    protected SealControl sealControl;
    //签名时使用 日志使用-start------------------------//
    protected String pdfPath;
    /**
     * pdfPath, operLoginName and sealCode are only written in this class (by init and
     * initLogInfo); no method here reads them back.
     */
    protected String operLoginName;
    protected String sealCode;
    // 构造函数
    public SignShell(){
        // Each shell gets its own SealControl, so two shells never share document state, and no
        // forwarding method can run before this object exists.
        sealControl = new SealControl();
    }
    /**
     * 获取配置文件类
     */
    public static GlobalConfig getGlobalConfig(){
        return GlobalConfig.getInstance();
    }
    /**
     * Records the source path, then passes the password through; the boolean is SealControl.init's
     * verdict on whether the pair could be opened.
     */
    public boolean init(String pdfPath, String signedPdfPath, byte[] pdfPassword, boolean isIncludeSign) {
        this.pdfPath = pdfPath;
        return sealControl.init(pdfPath, signedPdfPath, pdfPassword, isIncludeSign);
    }
    /**
     * Same as the four-argument form, with a null password.
     */
    public boolean init(String pdfPath, String signedPdfPath, boolean isIncludeSign) {
        this.pdfPath = pdfPath;
        return sealControl.init(pdfPath, signedPdfPath, null, isIncludeSign);
    }
    /**
     * The stream form leaves pdfPath as it was: null on a fresh shell, or the path from an earlier
     * path-based init.
     */
    public boolean init(InputStream pdfInputStream, OutputStream pdfOutputStream, boolean isIncludeSign) {
        return sealControl.init(pdfInputStream, pdfOutputStream, null, isIncludeSign);
    }

    /**
     * Call once all additions are done; the shell keeps no state of its own to release.
     */
    public void close() {
        sealControl.close();
    }
    public boolean addSeal(byte[] sealImgBytes,String keyText) {
        return sealControl.addSeal(sealImgBytes, keyText);
    }

    public boolean addSeal(byte[] sealImgBytes,float xPosition, float yPosition, int pageNum) {
        return sealControl.addSeal(sealImgBytes, xPosition, yPosition, pageNum);
    }
    public boolean addSealText(String text, String keyText) {
        return sealControl.addSealText(text, keyText);
    }
    public boolean addSealText(String text, String keyText,int index) {
        return sealControl.addSealText(text, keyText,index);
    }
    public boolean addSealText(String text,  int xPosition,int yPosition, int pageNum) {
        return sealControl.addSealText(text,xPosition,yPosition, pageNum);
    }
    public boolean addMuPageSealByImg(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount){
        return sealControl.addMuPageSealByImg(imgBytes, leftOrRight, yPosition, cutCount);
    }
    public boolean addMuPageSeal(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount){
        return sealControl.addMuPageSeal(imgBytes, leftOrRight, yPosition, cutCount);
    }
    public boolean addText(String text, int xPosition,int yPosition, int pageNum){
        return sealControl.addText(text, xPosition, yPosition, pageNum);
    }
    public boolean addAnnotation(String text, int xPosition,int yPosition, int pageNum){
        return sealControl.addAnnotation(text, xPosition, yPosition, pageNum);
    }
    public boolean addImage(byte[] imgBytes, int imgWidth, int imgHeight,int xPosition,int yPosition, int pageNum){
        return sealControl.addImage(imgBytes, imgWidth, imgHeight,xPosition,yPosition, pageNum);
    }
    public boolean addImage(byte[] imgBytes, int imgWidth, int imgHeight, String keyWord){
        return sealControl.addImage(imgBytes, imgWidth, imgHeight, keyWord);
    }
    public boolean addBarcode(String text, String barcodeType, int barcodeWidth, int barcodeHeight,int xPosition,int yPosition, int pageNum){
        return sealControl.addBarcode(text, barcodeType, barcodeWidth, barcodeHeight,xPosition,yPosition, pageNum);
    }

    /**
     * 添加  平铺水印
     * @param imgBytes
     * @param xPosition
     * @param yPosition
     * @param pageNum
     * @return
     */
    public boolean addWaterMark(byte[] imgBytes, int xPosition, int yPosition, int pageNum){
        // Fills in 1.05f as the image factor, so addWaterMark(img, 0, 0, 1) acts the same as
        // addWaterMark(img, 0, 0, 1, 1.05f).
        return sealControl.addWaterMark(imgBytes, xPosition, yPosition, pageNum,1.05f);
    }
    /**
     * 添加  平铺水印
     * @param imgBytes
     * @param xPosition
     * @param yPosition
     * @param pageNum
     * @param imgFactor
     * @return
     */
    public boolean addWaterMark(byte[] imgBytes, int xPosition, int yPosition, int pageNum,float imgFactor){
        return sealControl.addWaterMark(imgBytes, xPosition, yPosition, pageNum,imgFactor);
    }

    /**
     * 添加全文  平铺水印
     * @param imgBytes
     * @param xPosition
     * @param yPosition
     * @param imgFactor
     * @return
     */
    public boolean addWaterMarkAllPage(byte[] imgBytes, int xPosition, int yPosition, float imgFactor){
        return sealControl.addWaterMarkAllPage(imgBytes, xPosition, yPosition,imgFactor);
    }

    /**
     * 添加  平铺水印
     * @param imgPath
     * @param xPosition
     * @param yPosition
     * @param pageNum
     * @return
     */
    public boolean addWaterMark(String imgPath, int xPosition, int yPosition, int pageNum){
        // The whole image is read into memory, and whatever FileUtil returns is forwarded without
        // a check.
        byte[] imgBytes = FileUtil.readBytesFromFile(imgPath);
        return sealControl.addWaterMark(imgBytes, xPosition, yPosition, pageNum,1.05f);
    }

    /**
     * 添加  平铺水印
     * @param imgPath
     * @param xPosition
     * @param yPosition
     * @param pageNum
     * @param imgFactor
     * @return
     */
    public boolean addWaterMark(String imgPath, int xPosition, int yPosition, int pageNum,float imgFactor){
        byte[] imgBytes = FileUtil.readBytesFromFile(imgPath);
        return sealControl.addWaterMark(imgBytes, xPosition, yPosition, pageNum,imgFactor);
    }

    /**
     * 添加 全文平铺水印
     * @param imgPath
     * @param xPosition
     * @param yPosition
     * @param imgFactor
     * @return
     */
    public boolean addWaterMarkAllPage(String imgPath, int xPosition, int yPosition, float imgFactor){
        byte[] imgBytes = FileUtil.readBytesFromFile(imgPath);
        return sealControl.addWaterMarkAllPage(imgBytes, xPosition, yPosition,imgFactor);
    }

    /**
     * pdf文档 是否有检测有签名域
     * @param pdfPath pdf文档路径
     * @return
     */
    public boolean verifySign(String pdfPath){
        // Calls a static SealControl method, so only the given path is checked and the document
        // bound by init plays no part.
        return SealControl.verifySign(pdfPath);
    }

    /**
     * 获取pdf页数
     * @return pdf页数
     */
    public int getPageCount(){
        // Unlike getPageCount(String), this counts pages of the document bound to this shell's
        // SealControl, so init must come first.
        return sealControl.getPageCount();
    }

    /**
     * 获取pdf页数
     * @param pdfPath
     * @return pdf页数
     */
    public int getPageCount(String pdfPath){
        return SealControl.getPageCount(pdfPath);
    }

    /**
     * 获取pdf阴印数
     * @param pdfPath
     * @return 阴印数量
     */
    public int getSignCount(String pdfPath){
        return SealControl.getSignCount(pdfPath);
    }
    /**
     * 获取pdf阴印数
     * @param is
     * @return 阴印数量
     */
    public int getSignCount(InputStream is){
        // Stream form of the count; it goes through the static SealControl method, not this
        // shell's document.
        return SealControl.getSignCount(is);
    }

    public boolean encryPdf(String pdfPath, String enPdfPath, String password){
        return sealControl.encryPdf(pdfPath, enPdfPath, password);
    }

    /**
     * 设置签章位置的定位模式
     * @param locateMode 1:自动定位
     * 				  0:精确定位
     */
    public void setLocateMode(int locateMode){
        // The value is forwarded without a range check; per the javadoc, 1 locates automatically
        // and 0 uses exact positions.
        this.sealControl.setLocateMode(locateMode);
    }
    
    /**
     * 设置左偏移
     * @param leftOffset 左偏移
     */
    public void setLeftOffset(int leftOffset){
        this.sealControl.setLeftOffset(leftOffset);
    }
    
    /**
     * 设置上偏移
     * @param upOffset 上偏移
     */
    public void setUpOffset(int upOffset){
        this.sealControl.setUpOffset(upOffset);
    }
    
    /**
     * 加载授权文件
     */
    public static void loadLic(String path){
           //授权验证
        if(!AuthValidater.validateAll("CLD-0001", "0")){
            // Reached only when validateAll fails; when validation passes, nothing is logged and
            // path is not used.
            logger.info("验证失败，重新加载初始化文件："+path);
            //加载license文件
            AuthValidater.loadLicense(path);
        }
    }
    /**
     * 初始化签章信息
     * @param operLoginName
     * @param sealCode
     */    
    public void initLogInfo(String operLoginName, String sealCode){
        // Only stores the two values; no method of this class reads them.
        this.operLoginName = operLoginName;
        this.sealCode = sealCode;
    }

}
