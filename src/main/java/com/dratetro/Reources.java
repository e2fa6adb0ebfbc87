/*
 * Collects the relative paths of the test and sample resources (data files, PDFs, seal and
 * watermark images, a PFX keystore) in one place. Every resource path is built from BASE, so
 * moving the resource folder only needs BASE changed.
 */
package com.dratetro;

/**
 * 测试与示例用的资源文件，路径相对于工程根目录
 */
public class Reources {

    /**
     * Relative paths resolve against the process working directory, so these constants find their
     * files only when the program runs from the project root.
     */
    public static final String TARGET_PATH = "target/";

    /**
     * Ends with a slash because each constant below appends its subfolder without one.
     */
    private static final String BASE = "src/test/reource/";

    public static final String DAT_SZ = BASE + "dat/sz.dat";
    public static final String DAT_GZ = BASE + "dat/gz.dat";

    public static final String PDF_EN_123456 = BASE + "pdf/en_123456.pdf";
    public static final String PDF_BLANK = BASE + "pdf/blank.pdf";
    public static final String PDF_ITEXT_CREATE = BASE + "pdf/itext_create.pdf";
    public static final String PDF_PAGE13 = BASE + "pdf/page13.pdf";
    public static final String PDF_BJAZT = BASE + "pdf/bjazt.pdf";
    public static final String PDF_LATERAL1 = BASE + "pdf/lateral1.pdf";
    public static final String PDF_LATERAL = BASE + "pdf/lateral.pdf";
    public static final String PDF_WordSave = BASE + "pdf/word_save.pdf";
    public static final String PDF_WPSSave = BASE + "pdf/wps_save.pdf";
    public static final String PDF_YZOfficeSave = BASE + "pdf/yzoffice_save.pdf";
    public static final String PDF_PP = BASE + "pdf/pp.pdf";
    public static final String PDF_WK_CREATE = BASE + "pdf/wk_create.pdf";

    public static final String IMG_SEAL_LCW = BASE + "img/lcw.bmp";
    public static final String IMG_SEAL_ZXH = BASE + "img/zxh.bmp";
    public static final String IMG_SEAL_BJAZT = BASE + "img/Bjazt.bmp";
    public static final String IMG_WATER_MARK = BASE + "img/water_mark.png";

    public static final String PFX_TEST1 = BASE + "pfx/test1.pfx";
    /**
     * Plain string, not a path, so it gets no BASE prefix.
     */
    public static final String PFX_PASSWORD = "11111111";
}
