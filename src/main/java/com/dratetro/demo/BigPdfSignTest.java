/*
 * Signs a fixed set of sample PDFs, locating each seal by keyword, and writes every result to a
 * file whose name carries the source constant's name. For each document, sign deletes any earlier
 * output, opens a PfxSignShell and loads the soft seal bytes. It then places one seal per keyword,
 * signs and closes. The seal bytes are read once, when the class loads, and the same array serves
 * every document.
 */
package com.dratetro.demo;

import com.dratetro.PfxSignShell;
import com.dratetro.Reources;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

public class BigPdfSignTest {
    /**
     * The %s is filled with a label, e.g. "PDF_PP" gives D:\docs\signed_PDF_PP.pdf.
     */
    public static String PDF_SIGNED = "D:\\docs\\signed_%s.pdf";
    public static byte[] pfxSealBytes = CommonUtil.readBytesFromFile(Reources.DAT_GZ);
    
    public static void main(String[] args) {
        Log4jLoader.loadLog4j();
       sign(Reources.PDF_LATERAL1,String.format(PDF_SIGNED, "PDF_LATERAL1"),
                new String[]{"调整后余额"});
       sign(Reources.PDF_LATERAL,String.format(PDF_SIGNED, "PDF_LATERAL"),
               new String[]{"2013 年 11 月 6 日","2013-11-6"});
       
        sign(Reources.PDF_PAGE13,String.format(PDF_SIGNED, "PDF_PAGE13"),
             new String[]{"更好代码的世界","总结性的句子"});
        sign(Reources.PDF_WordSave,String.format(PDF_SIGNED, "PDF_WordSave"),
                new String[]{"#KEY1#","PDF"});
        sign(Reources.PDF_WPSSave,String.format(PDF_SIGNED, "PDF_WPSSave"),
                new String[]{"两个文档存在问题","查看签章后的效果"});

        sign(Reources.PDF_YZOfficeSave,String.format(PDF_SIGNED, "PDF_YZOfficeSave"),
                new String[]{"两个文档存在问题","查看签章后的效果"});
        sign(Reources.PDF_PP,String.format(PDF_SIGNED, "PDF_PP"),
                new String[]{"#projectNo#","正副本效力"});
        sign(Reources.PDF_WK_CREATE,String.format(PDF_SIGNED, "PDF_WK_CREATE"),
               new String[]{"#KEY1#","张三","核对"});
        sign(Reources.PDF_ITEXT_CREATE,String.format(PDF_SIGNED, "PDF_ITEXT_CREATE"),
               new String[]{"第一条","第二条 服务计划意向","第三条 服务计划金额"});

        System.out.println("签章完成！");
    }
    
    public static void sign(String pdfPath,String signedPdf,
            String[] keyText){
        CommonUtil.deleteFile(signedPdf);

        PfxSignShell signShell = new PfxSignShell();  
        boolean re = signShell.init(pdfPath, signedPdf,true);  
        // A failed init ends this document here, before initSoftSeal, so the next call in main
        // still runs.
        if(!re){
            return;
        }
        signShell.initSoftSeal(pfxSealBytes);  
        // One addSeal call per keyword, in array order; an empty array goes straight to sign.
        for(int i =0;i<keyText.length;i++){
            signShell.addSeal(keyText[i]);
        }
        signShell.sign();  
        signShell.close();  
    }
    
    /**
     * 坐标签章
     * @param pdfPath
     * @param signedPdf
     * @param x
     * @param y
     * @param page
     */
    public static void sign(String pdfPath,String signedPdf,
            int x,int y,int page){
        CommonUtil.deleteFile(signedPdf);

        PfxSignShell signShell = new PfxSignShell();  
        signShell.init(pdfPath, signedPdf, true);  
        signShell.initSoftSeal(pfxSealBytes);  
        // Places a single seal at x, y on the given page, with no keyword search.
        signShell.addSeal(x, y,page);  
        signShell.sign();  
        signShell.close();  
    }
}
