/*
 * Holds one open PDF in doc. Text, images, barcodes and watermarks are drawn straight into page
 * content, while seal points are only queued in seals. sign turns every queued point into a widget
 * of one signature field and writes the file incrementally, so the signature covers all of them.
 * Output goes to destStream when init was given a stream, and to destPath otherwise. Nearly every
 * public method runs its work through run, which logs errors and returns false instead of
 * throwing. Expected order: init, add calls, then sign or signAndGetPdfHash, then close. close
 * writes an unsigned result only when no signing was started.
 */
package com.dratetro.pdfsign;

import com.dratetro.pdfsign.cert.CertSource;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;
import com.dratetro.pdfsign.util.FileUtil;
import com.dratetro.pdfsign.util.ImageProcess;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Hex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * 签章总控：打开PDF，在页面上画文字、图片、条码、水印，排队签章点，再用一个签名签署全部签章点。
 * 位置均为PDF点（1/72英寸），从页面左下角起算，(x, y)为图片左下角；图片大小为其像素按DPI折算。
 */
public class SealControl {

    private static final Logger logger = Logger.getLogger(SealControl.class);

    /** 签名内容预留的字节数 */
    private static final int SIGNATURE_SIZE = 16384;

    /** 签章点：页（从0起）、位置、印章图片及加入时的操作类型 */
    private static class Seal {
        final int page;
        final PDRectangle rect;
        final byte[] img;
        final String opType;

        Seal(int page, PDRectangle rect, byte[] img, String opType) {
            this.page = page;
            this.rect = rect;
            this.img = img;
            this.opType = opType;
        }
    }

    private PDDocument doc;
    private String destPath;
    private OutputStream destStream;
    private boolean includeSign;
    /** 已由签名写出（或签名已开始），close不再写 */
    private boolean saved;
    /**
     * Loaded on the first addText and reused by later calls, so the font file is embedded once per
     * document.
     */
    private PDFont font;
    /**
     * Copied into each Seal when it is added, so a later setOpType does not change points already
     * queued.
     */
    private String opType;
    /**
     * place tests only for 0; any other value centres the image on the keyword.
     */
    private int locateMode = 1;
    /**
     * Applied only by place, so it moves keyword-based seals and images but not those placed by
     * coordinates.
     */
    private int leftOffset;
    private int upOffset;
    /**
     * Filled by the addSeal and addMuPageSeal methods and read only by sign.
     */
    private final List<Seal> seals = new ArrayList<Seal>();

    /**
     * 初始化：打开源文件，记下输出文件
     * @param pdfPath 源PDF路径
     * @param signedPdfPath 输出PDF路径
     * @param isIncludeSign 是否要签名（为true时保留源文件已有的签名）
     * @return 是否打开成功
     */
    public boolean init(String pdfPath, String signedPdfPath, boolean isIncludeSign) {
        return init(pdfPath, signedPdfPath, null, isIncludeSign);
    }

    /**
     * 初始化：打开（加密的）源文件，记下输出文件
     * @param pdfPath 源PDF路径
     * @param signedPdfPath 输出PDF路径
     * @param pdfPassword 源PDF的密码，无密码时为null
     * @param isIncludeSign 是否要签名（为true时保留源文件已有的签名）
     * @return 是否打开成功
     */
    public boolean init(String pdfPath, String signedPdfPath, byte[] pdfPassword, boolean isIncludeSign) {
        // Only destPath is set here; writeOut uses it only while destStream is null.
        destPath = signedPdfPath;
        // open treats a null byte array as a failed open.
        return open(FileUtil.readBytesFromFile(pdfPath), pdfPassword, isIncludeSign);
    }

    /**
     * 初始化：从流读入源文件，输出写到流（不关闭该流）
     * @param pdfInputStream 源PDF
     * @param pdfOutputStream 输出
     * @param pdfPassword 源PDF的密码，无密码时为null
     * @param isIncludeSign 是否要签名（为true时保留源文件已有的签名）
     * @return 是否打开成功
     */
    public boolean init(InputStream pdfInputStream, OutputStream pdfOutputStream, byte[] pdfPassword,
            boolean isIncludeSign) {
        destStream = pdfOutputStream;
        try {
            // The whole stream is read into memory before loading.
            return open(IOUtils.toByteArray(pdfInputStream), pdfPassword, isIncludeSign);
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return false;
        }
    }

    private boolean open(byte[] pdf, byte[] password, boolean isIncludeSign) {
        includeSign = isIncludeSign;
        try {
            // The password bytes are decoded as UTF-8 text for PDFBox. On a load error doc is not
            // assigned and the error is only logged; the return value just reports whether doc is
            // set.
            doc = pdf == null ? null : Loader.loadPDF(pdf, password == null ? "" : new String(password, "UTF-8"));
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return doc != null;
    }

    /**
     * 关闭：未签名时写出输出文件，并释放文档
     */
    public void close() {
        try {
            if (doc != null && !saved) {
                // Saves incrementally when the file is encrypted, or when signatures are to be
                // kept and the file has some, so existing signed byte ranges stay unchanged.
                // Otherwise the file is rewritten in full. For example, an unencrypted file with
                // one signature and isIncludeSign false gets a full rewrite.
                writeOut(save(doc.isEncrypted() || includeSign && !doc.getSignatureDictionaries().isEmpty()));
            }
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        } finally {
            // Releases the document even when writing failed. Setting doc to null makes later
            // calls fail through doc().
            IOUtils.closeQuietly(doc);
            doc = null;
        }
    }

    /**
     * 获取pdf页数
     * @return 页数，未打开时为0
     */
    public int getPageCount() {
        return doc == null ? 0 : doc.getNumberOfPages();
    }

    /**
     * 设置此后加入的签章点的操作类型
     * @param opType 操作类型
     * @return 本对象
     */
    public SealControl setOpType(String opType) {
        this.opType = opType;
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * 设置关键字签章的定位模式
     * @param locateMode 1：印章中心对准关键字（默认）；0：印章左下角对准关键字起点
     */
    public void setLocateMode(int locateMode) {
        this.locateMode = locateMode;
    }

    /**
     * 设置关键字签章的左偏移
     * @param leftOffset 左移的点数
     */
    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    /**
     * 设置关键字签章的上偏移
     * @param upOffset 上移的点数
     */
    public void setUpOffset(int upOffset) {
        this.upOffset = upOffset;
    }

    /**
     * 按位置加签章点
     * @param sealImgBytes 印章图片
     * @param xPosition 图片左下角x
     * @param yPosition 图片左下角y
     * @param pageNum 页码，从1起
     * @return 是否成功
     */
    public boolean addSeal(byte[] sealImgBytes, float xPosition, float yPosition, int pageNum) {
        return run(() -> {
            // Called only to check the page exists; PDFBox throws for a page outside the document,
            // so a bad page number returns false before anything is queued.
            page(pageNum);
            float[] s = size(sealImgBytes, sealImgBytes);
            // Nothing is drawn now; sign draws the image through the widget's appearance.
            seals.add(new Seal(pageNum - 1, new PDRectangle(xPosition, yPosition, s[0], s[1]), sealImgBytes, opType));
        });
    }

    /**
     * 在关键字的每一处加签章点
     * @param sealImgBytes 印章图片
     * @param keyText 关键字
     * @return 是否成功，找不到关键字时为false
     */
    public boolean addSeal(byte[] sealImgBytes, String keyText) {
        return addSeal(sealImgBytes, keyText, 0);
    }

    /**
     * 在关键字的第index处加签章点
     * @param sealImgBytes 印章图片
     * @param keyText 关键字
     * @param index 第几处，从1起；0为每一处
     * @return 是否成功，找不到该处关键字时为false
     */
    public boolean addSeal(byte[] sealImgBytes, String keyText, int index) {
        return run(() -> {
            // find throws when there is no match, so nothing is queued and the call returns false.
            List<float[]> hits = find(keyText, index);
            float[] s = size(sealImgBytes, sealImgBytes);
            for (float[] hit : hits) {
                // All occurrences share one image size; place applies the locate mode and offsets
                // to each.
                seals.add(new Seal((int) hit[0], place(hit, s[0], s[1]), sealImgBytes, opType));
            }
        });
    }

    /**
     * 以文字生成的红色印章在关键字的每一处加签章点
     * @param text 印章文字
     * @param keyText 关键字
     * @return 是否成功
     */
    public boolean addSealText(String text, String keyText) {
        // If textSeal fails it gives null, which makes size throw, so the call returns false.
        return addSeal(textSeal(text), keyText, 0);
    }

    /**
     * 以文字生成的红色印章在关键字的第index处加签章点
     * @param text 印章文字
     * @param keyText 关键字
     * @param index 第几处，从1起
     * @return 是否成功
     */
    public boolean addSealText(String text, String keyText, int index) {
        return addSeal(textSeal(text), keyText, index);
    }

    /**
     * 以文字生成的红色印章按位置加签章点
     * @param text 印章文字
     * @param xPosition 图片左下角x
     * @param yPosition 图片左下角y
     * @param pageNum 页码，从1起
     * @return 是否成功
     */
    public boolean addSealText(String text, int xPosition, int yPosition, int pageNum) {
        return addSeal(textSeal(text), xPosition, yPosition, pageNum);
    }

    /**
     * 加骑缝章签章点（每页）
     * @param imgBytes 印章图片
     * @param leftOrRight 0：页面左边；1：页面右边
     * @param yPosition 图片下边的y
     * @param cutCount 每组最多几页，每组把印章切成组内页数份
     * @return 是否成功
     */
    public boolean addMuPageSeal(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount) {
        return addMuPageSeal(imgBytes, leftOrRight, yPosition, cutCount, 0);
    }

    /**
     * 加骑缝章签章点
     * @param imgBytes 印章图片
     * @param leftOrRight 0：页面左边；1：页面右边
     * @param yPosition 图片下边的y
     * @param cutCount 每组最多几页，每组把印章切成组内页数份
     * @param muSealType 0：每页；1：只在奇数页（双面打印）
     * @return 是否成功
     */
    public boolean addMuPageSeal(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount, int muSealType) {
        return run(() -> {
            // muPage builds the full list before anything is added, so an error partway through
            // queues no points.
            seals.addAll(muPage(imgBytes, leftOrRight, yPosition, cutCount, muSealType));
        });
    }

    /**
     * 以图片方式加骑缝章（只画图片，不签名）
     * @param imgBytes 印章图片
     * @param leftOrRight 0：页面左边；1：页面右边
     * @param yPosition 图片下边的y
     * @param cutCount 每组最多几页
     * @return 是否成功
     */
    public boolean addMuPageSealByImg(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount) {
        return run(() -> {
            for (Seal s : muPage(imgBytes, leftOrRight, yPosition, cutCount, 0)) {
                // Seal pages are 0-based and draw takes 1-based numbers, hence the +1. The slices
                // are drawn into page content now rather than queued, so they are never covered by
                // a signature.
                draw(s.page + 1, image(s.img), AppendMode.APPEND, s.rect);
            }
        });
    }

    /**
     * 添加文字（配置FONT_PATH的字体，12点）
     * @param text 文字
     * @param xPosition 基线起点x
     * @param yPosition 基线y
     * @param pageNum 页码，从1起
     * @return 是否成功
     */
    public boolean addText(String text, int xPosition, int yPosition, int pageNum) {
        return run(() -> {
            // Appends with compression and a reset graphics context, so transforms left in the
            // existing content do not move the text.
            try (PDPageContentStream cs = new PDPageContentStream(doc(), page(pageNum), AppendMode.APPEND, true, true)) {
                if (font == null) {
                    // Embedded into the current doc. The font file path comes from configuration.
                    font = PDType0Font.load(doc, new File(Config.getValue("FONT_PATH")));
                }
                cs.beginText();
                cs.setFont(font, 12);
                // Puts the baseline start at (x, y) measured from the page's lower-left corner.
                cs.newLineAtOffset(xPosition, yPosition);
                // PDFBox throws when the font has no glyph for a character, which turns the call
                // into false.
                cs.showText(text);
                cs.endText();
            }
        });
    }

    /**
     * 添加注释（文本注释，内容为text）
     * @param text 注释内容
     * @param xPosition 注释图标左下角x
     * @param yPosition 注释图标左下角y
     * @param pageNum 页码，从1起
     * @return 是否成功
     */
    public boolean addAnnotation(String text, int xPosition, int yPosition, int pageNum) {
        return run(() -> {
            PDAnnotationText note = new PDAnnotationText();
            note.setContents(text);
            // A fixed 20 by 20 point rectangle for the note icon.
            note.setRectangle(new PDRectangle(xPosition, yPosition, 20, 20));
            annotate(page(pageNum), note);
        });
    }

    /**
     * 按位置添加图片
     * @param imgBytes 图片
     * @param imgWidth 宽，0为图片本身的宽
     * @param imgHeight 高，0为图片本身的高
     * @param xPosition 图片左下角x
     * @param yPosition 图片左下角y
     * @param pageNum 页码，从1起
     * @return 是否成功
     */
    public boolean addImage(byte[] imgBytes, int imgWidth, int imgHeight, int xPosition, int yPosition, int pageNum) {
        return run(() -> {
            PDImageXObject image = image(imgBytes);
            float[] s = size(imgBytes, imgBytes);
            draw(pageNum, image, AppendMode.APPEND, new PDRectangle(xPosition, yPosition,
                    imgWidth > 0 ? imgWidth : s[0], imgHeight > 0 ? imgHeight : s[1]));
        });
    }

    /**
     * 在关键字的每一处添加图片（定位同关键字签章）
     * @param imgBytes 图片
     * @param imgWidth 宽，0为图片本身的宽
     * @param imgHeight 高，0为图片本身的高
     * @param keyWord 关键字
     * @return 是否成功，找不到关键字时为false
     */
    public boolean addImage(byte[] imgBytes, int imgWidth, int imgHeight, String keyWord) {
        return run(() -> {
            PDImageXObject image = image(imgBytes);
            float[] s = size(imgBytes, imgBytes);
            // Every occurrence (index 0); no match throws, and nothing is drawn.
            for (float[] hit : find(keyWord, 0)) {
                // find gives 0-based pages and draw takes 1-based numbers, hence the +1. Placement
                // follows the same locate mode and offsets as keyword seals.
                draw((int) hit[0] + 1, image, AppendMode.APPEND,
                        place(hit, imgWidth > 0 ? imgWidth : s[0], imgHeight > 0 ? imgHeight : s[1]));
            }
        });
    }

    /**
     * 添加条码
     * @param text 条码内容（UTF-8）
     * @param barcodeType "PDF417"、"QRCode"或"CodaBar"
     * @param barcodeWidth 宽
     * @param barcodeHeight 高
     * @param xPosition 左下角x
     * @param yPosition 左下角y
     * @param pageNum 页码，从1起
     * @return 是否成功
     */
    public boolean addBarcode(String text, String barcodeType, int barcodeWidth, int barcodeHeight,
            int xPosition, int yPosition, int pageNum) {
        return run(() -> {
            // Matching is exact and case-sensitive; any other name is rejected with an exception,
            // so the call returns false.
            BarcodeFormat format = "PDF417".equals(barcodeType) ? BarcodeFormat.PDF_417
                    : "QRCode".equals(barcodeType) ? BarcodeFormat.QR_CODE
                    : "CodaBar".equals(barcodeType) ? BarcodeFormat.CODABAR : null;
            if (format == null) {
                throw new IllegalArgumentException("不支持的条码类型：" + barcodeType);
            }
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The matrix can come back larger than requested when the symbol needs more modules;
            // the draw below scales it into the requested rectangle.
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, barcodeWidth, barcodeHeight, hints);
            BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // Set modules become black (0) and clear ones white (0xFFFFFF).
                    img.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            // Lossless encoding keeps the barcode edges sharp.
            draw(pageNum, LosslessFactory.createFromImage(doc(), img), AppendMode.APPEND,
                    new PDRectangle(xPosition, yPosition, barcodeWidth, barcodeHeight));
        });
    }

    /**
     * 添加平铺水印（在页面内容之下）
     * @param imgBytes 水印图片
     * @param xPosition 第一块的左下角x
     * @param yPosition 第一块的左下角y
     * @param pageNum 页码，从1起
     * @param imgFactor 步长为图片大小的几倍
     * @return 是否成功
     */
    public boolean addWaterMark(byte[] imgBytes, int xPosition, int yPosition, int pageNum, float imgFactor) {
        return run(() -> {
            // The page number is checked inside waterMark through page().
            waterMark(image(imgBytes), size(imgBytes, imgBytes), xPosition, yPosition, pageNum, imgFactor);
        });
    }

    /**
     * 每页添加平铺水印（在页面内容之下）
     * @param imgBytes 水印图片
     * @param xPosition 第一块的左下角x
     * @param yPosition 第一块的左下角y
     * @param imgFactor 步长为图片大小的几倍
     * @return 是否成功
     */
    public boolean addWaterMarkAllPage(byte[] imgBytes, int xPosition, int yPosition, float imgFactor) {
        return run(() -> {
            PDImageXObject image = image(imgBytes);
            float[] s = size(imgBytes, imgBytes);
            // One image object serves every page, so the image data is stored once in the file.
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                waterMark(image, s, xPosition, yPosition, i, imgFactor);
            }
        });
    }

    /**
     * 用证书源签名：一个签名，其签名域的各个控件即各签章点，写出输出文件
     * @param certSource 证书源
     * @return 是否成功
     */
    public boolean signWithCert(CertSource certSource) {
        return sign(certSource, null);
    }

    /**
     * 用服务器证书源签名，同signWithCert
     * @param certSource 证书源
     * @param type 签章类型（不影响签名）
     * @param sealImg 印章图片（不影响签名，签章点已带图片）
     * @return 是否成功
     */
    public boolean signWithServer(CertSource certSource, int type, byte[] sealImg) {
        // type and sealImg are ignored; this signs exactly as signWithCert does.
        return sign(certSource, null);
    }

    /**
     * 客户端签名第一步：写出签名内容为空（全0）的已盖章PDF，给出待签摘要
     * @return HASH：签名范围SHA-1摘要的Base64；SIGNPOS：签名十六进制内容在文件中的起始位置。失败返回null
     */
    public Map<String, String> signAndGetPdfHash() {
        Map<String, String> map = new HashMap<String, String>();
        // sign fills HASH from the signing callback and SIGNPOS after saving; on failure the
        // partly filled map is dropped and null is returned.
        return sign(null, map) ? map : null;
    }

    /**
     * 客户端签名第二步：把PKCS#7写入signAndGetPdfHash写出的PDF
     * @param tempPdfPath signAndGetPdfHash写出的PDF
     * @param signedPdfPath 签名后的PDF
     * @param pkcs7 PKCS#7签名
     * @param signPos signAndGetPdfHash给出的SIGNPOS
     * @return 是否成功
     */
    public static boolean mergeSign(String tempPdfPath, String signedPdfPath, byte[] pkcs7, String signPos) {
        return run(() -> {
            byte[] pdf = FileUtil.readBytesFromFile(tempPdfPath);
            // Uppercase hex text is written in place over the zero-filled signature contents. The
            // file length stays the same, so the byte ranges, and the digest computed over them,
            // stay valid.
            byte[] hex = Hex.toHexString(pkcs7).toUpperCase().getBytes("US-ASCII");
            // Starts at the first hex digit inside the contents brackets. The hex text must fit
            // the reserved area, which holds twice SIGNATURE_SIZE hex digits.
            System.arraycopy(hex, 0, pdf, Integer.parseInt(signPos), hex.length);
            FileUtil.writeBytesToFile(pdf, signedPdfPath);
        });
    }

    /**
     * 检查签名：至少有一个签名，且每个签名都验证通过
     * @param pdfPath pdf路径
     * @return 是否通过
     */
    public static boolean verifySign(String pdfPath) {
        return verify(pdfPath, false);
    }

    /**
     * 检查签名，并检查最后一个签名之后文件未被追加内容
     * @param pdfPath pdf路径
     * @return 是否通过
     */
    public static boolean verifySignOnline(String pdfPath) {
        return verify(pdfPath, true);
    }

    /**
     * 获取pdf页数
     * @param pdfPath pdf路径
     * @return 页数，读不了时为0
     */
    public static int getPageCount(String pdfPath) {
        // Static and separate from doc, so it needs no init; the document is closed by
        // try-with-resources.
        try (PDDocument d = Loader.loadPDF(new File(pdfPath))) {
            return d.getNumberOfPages();
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return 0;
        }
    }

    /**
     * 获取pdf印章数（已签名的签名域的控件数，骑缝章每页算一个）
     * @param pdfPath pdf路径
     * @return 印章数，读不了时为0
     */
    public static int getSignCount(String pdfPath) {
        try (InputStream is = new FileInputStream(pdfPath)) {
            return getSignCount(is);
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return 0;
        }
    }

    /**
     * 获取pdf印章数（已签名的签名域的控件数，骑缝章每页算一个）
     * @param is pdf内容
     * @return 印章数，读不了时为0
     */
    public static int getSignCount(InputStream is) {
        try (PDDocument d = Loader.loadPDF(IOUtils.toByteArray(is))) {
            // Passing null skips PDFBox's AcroForm fix-ups, so counting does not change the loaded
            // form.
            PDAcroForm form = d.getDocumentCatalog().getAcroForm(null);
            int count = 0;
            // A file without a form counts 0.
            for (PDField f : form == null ? new ArrayList<PDField>() : form.getFieldTree()) {
                if (f instanceof PDSignatureField && ((PDSignatureField) f).getSignature() != null) {
                    // Unsigned signature fields are skipped. Each widget counts, so one signature
                    // from sign() with three seal points counts 3.
                    count += f.getWidgets().size();
                }
            }
            return count;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return 0;
        }
    }

    /**
     * 加密pdf：用password作为打开密码和权限密码
     * @param pdfPath 源pdf路径
     * @param enPdfPath 加密后的pdf路径
     * @param password 密码
     * @return 是否成功
     */
    public boolean encryPdf(String pdfPath, String enPdfPath, String password) {
        return run(() -> {
            // Works on its own file pair and never touches doc, so it needs no init.
            try (PDDocument d = Loader.loadPDF(new File(pdfPath))) {
                // The same password is both user and owner password, with default permissions.
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                d.protect(policy);
                d.save(enPdfPath);
            }
        });
    }

    /** 签名；hash不为null时只求摘要，签名内容留空 */
    private boolean sign(CertSource certSource, Map<String, String> hash) {
        return run(() -> {
            // Fails at once when no PDF is open.
            doc();
            // Set before any work, so if signing fails, close does not write the half-signed
            // document.
            saved = true;
            // Incremental saving writes only objects marked as changed, so content drawn earlier
            // is first fixed into a full save and reload. Encrypted or already-signed files skip
            // this, because a full rewrite would break their existing signatures.
            if (!doc.isEncrypted() && doc.getSignatureDictionaries().isEmpty()) {
                // 未签过名：先把已画的内容保存重载，签名作为增量写在其后
                byte[] pdf = save(false);
                doc.close();
                doc = Loader.loadPDF(pdf);
            }
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            // adbe.pkcs7.sha1 expects the PKCS#7 to carry the SHA-1 of the signed ranges as its
            // content, which is what the callback below signs and what verify checks.
            sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_SHA1);
            sig.setSignDate(Calendar.getInstance());
            PDAcroForm form = doc.getDocumentCatalog().getAcroForm(null);
            if (form == null) {
                form = new PDAcroForm(doc);
                // Creates the form on first signing so the new signature field has a home.
                doc.getDocumentCatalog().setAcroForm(form);
            }
            PDSignatureField field = new PDSignatureField(form);
            field.setValue(sig);
            List<PDAnnotationWidget> widgets = new ArrayList<PDAnnotationWidget>();
            for (Seal s : seals) {
                // widget also adds each control to its page's annotations.
                widgets.add(widget(s));
            }
            if (!widgets.isEmpty()) {
                field.setWidgets(widgets);
                // 域本身不再是控件
                field.getCOSObject().removeItem(COSName.TYPE);
                field.getCOSObject().removeItem(COSName.SUBTYPE);
                field.getCOSObject().removeItem(COSName.F);
            }
            // A file with no queued seal points still gets a signature field, just with no visible
            // widget.
            form.getFields().add(field);
            SignatureInterface signer = content -> {
                // content is the file bytes covered by the byte range, that is, everything except
                // the reserved contents.
                byte[] digest = sha1(IOUtils.toByteArray(content));
                if (hash != null) {
                    hash.put("HASH", new String(CommonUtil.base64EncodeByte(digest), "US-ASCII"));
                    // An empty result leaves the reserved contents as zeros for mergeSign to fill
                    // later.
                    return new byte[0];
                }
                byte[] pkcs7 = certSource.sign(digest);
                if (pkcs7 == null) {
                    // A null from the certificate source aborts the save, so run returns false.
                    throw new IOException("证书源签名失败");
                }
                return pkcs7;
            };
            SignatureOptions options = new SignatureOptions();
            options.setPreferredSignatureSize(SIGNATURE_SIZE);
            // Must be read before addSignature, which replaces the first widget's appearance.
            PDAppearanceDictionary firstAp = widgets.isEmpty() ? null : widgets.get(0).getAppearance();
            // Only registers the signature; the callback runs during save(true) below, when the
            // byte ranges are known.
            doc.addSignature(sig, signer, options);
            if (firstAp != null) {
                // addSignature把第一个控件当作不可见签名清空了，重设
                widgets.get(0).setRectangle(seals.get(0).rect);
                widgets.get(0).setAppearance(firstAp);
            }
            // Writes the whole signed file to the stream or path. If signing fails here, nothing
            // is written.
            writeOut(save(true));
            if (hash != null) {
                // The byte range's second value is the offset of the opening bracket of the
                // contents, so +1 points at the first hex digit. mergeSign writes from there.
                hash.put("SIGNPOS", String.valueOf(sig.getByteRange()[1] + 1));
            }
        });
    }

    /** 签章点的控件：位置、所在页、显示印章图片的外观，并加入页面注释 */
    private PDAnnotationWidget widget(Seal s) throws IOException {
        PDRectangle r = s.rect;
        PDAppearanceStream stream = new PDAppearanceStream(doc);
        // The bounding box starts at the origin with the seal's size, and the widget rectangle
        // below moves it onto the page.
        stream.setBBox(new PDRectangle(r.getWidth(), r.getHeight()));
        stream.setResources(new PDResources());
        try (PDPageContentStream cs = new PDPageContentStream(doc, stream)) {
            // Each seal gets its own image object, even when several seals share the same bytes.
            cs.drawImage(image(s.img), 0, 0, r.getWidth(), r.getHeight());
        }
        PDAppearanceDictionary ap = new PDAppearanceDictionary();
        ap.setNormalAppearance(stream);
        PDAnnotationWidget w = new PDAnnotationWidget();
        w.setRectangle(r);
        // Links the widget to its page; annotate then lists it in that page's annotations so
        // viewers draw it.
        w.setPage(doc.getPage(s.page));
        // Marked printable so the seal appears on printed copies.
        w.setPrinted(true);
        w.setAppearance(ap);
        annotate(doc.getPage(s.page), w);
        return w;
    }

    private static boolean verify(String pdfPath, boolean toEnd) {
        // The whole file is kept in memory, because each signature's byte range is cut from it.
        byte[] pdf = FileUtil.readBytesFromFile(pdfPath);
        try (PDDocument d = Loader.loadPDF(pdf)) {
            List<PDSignature> sigs = d.getSignatureDictionaries();
            long end = 0;
            for (PDSignature sig : sigs) {
                // 签名内容后有补位的0，只读第一个对象
                CMSSignedData cms = new CMSSignedData(
                        ContentInfo.getInstance(new ASN1InputStream(sig.getContents()).readObject()));
                // Checks that the digest carried inside the PKCS#7 equals the SHA-1 of the byte
                // ranges, which catches any change to the signed bytes.
                if (!Arrays.equals((byte[]) cms.getSignedContent().getContent(), sha1(sig.getSignedContent(pdf)))) {
                    return false;
                }
                for (SignerInformation si : cms.getSignerInfos()) {
                    // next() throws when the PKCS#7 holds no certificate matching the signer, and
                    // the catch turns that into false.
                    X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates()
                            .getMatches(si.getSID()).iterator().next();
                    if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                        return false;
                    }
                }
                int[] range = sig.getByteRange();
                // Tracks the furthest end of any signed range. For example, a range [0, 1000,
                // 33770, 500] ends at 34270.
                end = Math.max(end, (long) range[2] + range[3]);
            }
            // A file with no signatures fails. In online mode the last signed byte must also be
            // the last byte of the file, so bytes appended after signing fail.
            return !sigs.isEmpty() && (!toEnd || end == pdf.length);
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return false;
        }
    }

    /** 骑缝章各页的签章点：选中的页每cutCount页一组，每组把图片竖切成组内页数份，第i页放第i份 */
    private List<Seal> muPage(byte[] img, int leftOrRight, float y, int cutCount, int muSealType) throws IOException {
        // muSealType 1 takes every second page starting from the first (0-based 0, 2, 4 …). A
        // cutCount of 0 or less is treated as 1.
        int step = muSealType == 1 ? 2 : 1, group = Math.max(cutCount, 1);
        // Rounds up. For example, 7 pages with step 2 gives (7 + 1) / 2 = 4 selected pages: 0, 2,
        // 4 and 6.
        int count = (doc().getNumberOfPages() + step - 1) / step;
        List<Seal> list = new ArrayList<Seal>();
        for (int start = 0; start < count; start += group) {
            // The last group can be smaller. With 4 selected pages and cutCount 3, the groups hold
            // 3 and 1 pages, and the single page gets the uncut image.
            int n = Math.min(group, count - start);
            List<byte[]> slices = ImageProcess.cutImage(img, n, true);
            for (int i = 0; i < n; i++) {
                int pageIndex = (start + i) * step;
                // Sizes each slice with the original image's DPI.
                float[] s = size(slices.get(i), img);
                PDRectangle box = doc.getPage(pageIndex).getCropBox();
                // On the left side the slice starts at the crop box's left edge; on the right side
                // its right edge sits on the crop box's right edge. The y value is the same on
                // every page.
                float x = leftOrRight == 0 ? box.getLowerLeftX() : box.getUpperRightX() - s[0];
                list.add(new Seal(pageIndex, new PDRectangle(x, y, s[0], s[1]), slices.get(i), opType));
            }
        }
        return list;
    }

    /** 关键字出现处：{页(从0起), 起点x, 基线y, 宽, 高}；index&gt;0时只取第index处；找不到时抛异常 */
    private List<float[]> find(String keyText, int index) throws IOException {
        // text, chars and pages stay aligned index for index, so a match offset in text points
        // straight at the matching character's position and page.
        final StringBuilder text = new StringBuilder();
        final List<TextPosition> chars = new ArrayList<TextPosition>();
        final List<Integer> pages = new ArrayList<Integer>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String s, List<TextPosition> positions) {
                for (TextPosition tp : positions) {
                    // A position that carries several characters, such as a ligature, is stored
                    // once per character so the three lists stay aligned.
                    for (int i = 0; i < tp.getUnicode().length(); i++) {
                        // Only characters that come with positions are appended; the separators
                        // the stripper adds between words and lines are not, so a keyword can
                        // match across a line break.
                        text.append(tp.getUnicode().charAt(i));
                        chars.add(tp);
                        pages.add(getCurrentPageNo() - 1);
                    }
                }
            }
        };
        stripper.getText(doc());
        List<float[]> hits = new ArrayList<float[]>();
        // Matches do not overlap, because each search resumes after the previous match; "aa" in
        // "aaa" gives one hit. An empty keyword stops at once, which ends in the not-found
        // exception.
        for (int i = text.indexOf(keyText); i >= 0 && keyText.length() > 0; i = text.indexOf(keyText, i + keyText.length())) {
            TextPosition a = chars.get(i), b = chars.get(i + keyText.length() - 1);
            float x = a.getTextMatrix().getTranslateX(), y = a.getTextMatrix().getTranslateY();
            // Origin and baseline come from the first character's text matrix. Width runs to the
            // end of the last character, and height is the first character's.
            hits.add(new float[] { pages.get(i), x, y, b.getTextMatrix().getTranslateX() + b.getWidthDirAdj() - x,
                    a.getHeightDir() });
        }
        if (index > 0) {
            // An index past the last occurrence leaves the list empty and leads to the exception
            // below.
            hits = index <= hits.size() ? hits.subList(index - 1, index) : new ArrayList<float[]>();
        }
        if (hits.isEmpty()) {
            throw new IOException("未找到关键字：" + keyText + (index > 0 ? "（第" + index + "处）" : ""));
        }
        return hits;
    }

    /** 关键字处图片的位置：按定位模式对准，再按偏移移动 */
    private PDRectangle place(float[] hit, float w, float h) {
        // Mode 0 puts the lower-left corner on the keyword's start and baseline; otherwise the
        // image is centred on the keyword box. For example, a keyword at x = 100 that is 40 wide,
        // with a 60-wide image, gives x = 100 + (40 − 60) / 2 = 90.
        float x = locateMode == 0 ? hit[1] : hit[1] + (hit[3] - w) / 2;
        float y = locateMode == 0 ? hit[2] : hit[2] + (hit[4] - h) / 2;
        // leftOffset moves the image left and upOffset moves it up.
        return new PDRectangle(x - leftOffset, y + upOffset, w, h);
    }

    private void waterMark(PDImageXObject image, float[] s, int x, int y, int pageNum, float imgFactor)
            throws IOException {
        // With a factor of 0 or less the tile step would not advance and the loops below would
        // never end.
        if (imgFactor <= 0) {
            throw new IllegalArgumentException("imgFactor须大于0");
        }
        PDRectangle box = page(pageNum).getMediaBox();
        List<PDRectangle> tiles = new ArrayList<PDRectangle>();
        // Tiles run right and up from (x, y) until the media box edge; nothing is tiled below or
        // to the left of the start. For example, a 100 by 50 image with factor 2 steps 200 points
        // across and 100 points up.
        for (float tx = x; tx < box.getUpperRightX(); tx += s[0] * imgFactor) {
            for (float ty = y; ty < box.getUpperRightY(); ty += s[1] * imgFactor) {
                tiles.add(new PDRectangle(tx, ty, s[0], s[1]));
            }
        }
        // Prepended, so the tiles are drawn before the page's own content and appear underneath
        // it.
        draw(pageNum, image, AppendMode.PREPEND, tiles.toArray(new PDRectangle[0]));
    }

    private void draw(int pageNum, PDImageXObject image, AppendMode mode, PDRectangle... rects) throws IOException {
        // All rectangles go into one new content stream, with compression and a reset graphics
        // context.
        try (PDPageContentStream cs = new PDPageContentStream(doc(), page(pageNum), mode, true, true)) {
            for (PDRectangle r : rects) {
                cs.drawImage(image, r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight());
            }
        }
    }

    private static void annotate(PDPage page, PDAnnotation annotation) throws IOException {
        List<PDAnnotation> annotations = page.getAnnotations();
        annotations.add(annotation);
        // Setting the list back makes the page hold an annotation array even when it had none
        // before.
        page.setAnnotations(annotations);
    }

    private PDImageXObject image(byte[] img) throws IOException {
        // The image format is detected from the bytes, and the image becomes an object of the
        // current doc.
        return PDImageXObject.createFromByteArray(doc(), img, null);
    }

    /** 图片img的大小（点），按图片dpiOf的DPI折算 */
    private static float[] size(byte[] img, byte[] dpiOf) throws IOException {
        // ImageIO returns null for a format it cannot read, which then throws here and makes the
        // caller return false.
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img));
        // Pixels are converted to points at 72 per inch. For example, a 200-pixel-wide image whose
        // DPI reads as 144 is 200 × 72 / 144 = 100 points wide.
        return new float[] { bi.getWidth() * 72f / ImageProcess.getImageDpiX(dpiOf),
                bi.getHeight() * 72f / ImageProcess.getImageDpiY(dpiOf) };
    }

    /** 文字印章图片：配置FONT_PATH的字体，粗体20点，红色 */
    private static byte[] textSeal(String text) {
        try {
            // Loads the font file on every call; any error gives null, which later makes the add
            // call fail.
            Font font = Font.createFont(Font.TRUETYPE_FONT, new File(Config.getValue("FONT_PATH")));
            return ImageProcess.createSealImg(text, font.deriveFont(Font.BOLD, 20f), Color.RED);
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return null;
        }
    }

    private static byte[] sha1(byte[] data) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Wrapped in IOException so it can be thrown from the signing callback, which allows
            // only IOException.
            throw new IOException(e);
        }
    }

    /** 一项操作，run执行它 */
    private interface Job {
        /**
         * Allows checked exceptions, which Runnable would not, so lambdas here can call PDFBox and
         * I/O directly.
         */
        void run() throws Exception;
    }

    /** 执行操作：成功为true，出错记入日志并为false */
    private static boolean run(Job job) {
        try {
            job.run();
            return true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
            return false;
        }
    }

    private PDDocument doc() throws IOException {
        if (doc == null) {
            // Covers both a never-opened control and one already closed.
            throw new IOException("PDF未打开");
        }
        return doc;
    }

    private PDPage page(int pageNum) throws IOException {
        // Turns a 1-based page number into PDFBox's 0-based index; PDFBox throws when the number
        // is out of range.
        return doc().getPage(pageNum - 1);
    }

    private byte[] save(boolean incremental) throws IOException {
        // The result is built in memory, so writeOut can send it to either a stream or a file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (incremental) {
            doc.saveIncremental(out);
        } else {
            doc.save(out);
        }
        return out.toByteArray();
    }

    private void writeOut(byte[] pdf) throws IOException {
        if (destStream != null) {
            // The caller's stream is flushed but left open.
            destStream.write(pdf);
            destStream.flush();
        } else {
            FileUtil.writeBytesToFile(pdf, destPath);
        }
    }
}
