/*
 * Decodes image bytes with ImageIO, transforms them, and re-encodes them in the source format. The
 * operations are: cutting an image into strips and joining strips back together, reading DPI from
 * the standard metadata tree, drawing multi-line text onto a transparent PNG, forcing non-white
 * pixels to black, and stamping the current date. Every operation that decodes input gets its
 * reader from getReader, and every operation encodes through write. write flattens transparency
 * onto white for formats other than PNG and GIF and patches the resolution into BMP headers.
 * Errors are caught and logged, so callers get an empty or partial list, null, or 72 DPI instead
 * of an exception.
 */
package com.dratetro.pdfsign.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 图片处理：切割、合并、DPI、生成印章图片等，图片均为字节数组
 */
public class ImageProcess {

    private static final Logger logger = Logger.getLogger(ImageProcess.class);

    /**
     * 把图片切成count条
     * @param path 图片路径
     * @param count 条数
     * @param vertical true从左到右竖切，false从上到下横切
     * @return 各条图片，格式同原图；失败返回空列表
     */
    public static List<byte[]> cutImage(String path, int count, boolean vertical) {
        return cutImage(FileUtil.readBytesFromFile(path), count, vertical);
    }

    /**
     * 把图片切成count条
     * @param img 图片
     * @param count 条数
     * @param vertical true从左到右竖切，false从上到下横切
     * @return 各条图片，格式同原图（BMP保留原图的DPI）；失败返回空列表
     */
    public static List<byte[]> cutImage(byte[] img, int count, boolean vertical) {
        List<byte[]> list = new ArrayList<byte[]>();
        try {
            ImageReader reader = getReader(img);
            BufferedImage src = reader.read(0);
            String format = reader.getFormatName();
            // The DPI is read up front so that write can put it back into BMP headers. Each getDpi
            // call opens its own reader on the bytes, and formats other than BMP ignore these
            // values.
            long dpiX = getImageDpiX(img), dpiY = getImageDpiY(img);
            int len = vertical ? src.getWidth() : src.getHeight();
            // A count of zero or less never enters the loop and returns an empty list. An
            // exception part-way through leaves the strips already written in the list, so the
            // caller can receive fewer than count strips.
            for (int i = 0; i < count; i++) {
                // Integer division spreads the remainder across strips. For example, 10 pixels cut
                // into 3 give the ranges [0,3), [3,6) and [6,10), so strips differ by at most one
                // pixel and cover every pixel exactly once.
                int from = i * len / count, to = (i + 1) * len / count;
                BufferedImage part = vertical ? src.getSubimage(from, 0, to - from, src.getHeight())
                        : src.getSubimage(0, from, src.getWidth(), to - from);
                list.add(write(part, format, dpiX, dpiY));
            }
            reader.dispose();
        } catch (Exception e) {
            logger.error("切割图片失败\n" + CommonUtil.getExceptionInfo(e));
        }
        return list;
    }

    /**
     * 把切开的图片按原方向拼回
     * @param images 各条图片
     * @param vertical true左右拼接，false上下拼接
     * @return 拼接后的图片，格式同第一条；失败返回null
     */
    public static byte[] mergeImage(List<byte[]> images, boolean vertical) {
        try {
            // This reader is used only for its format name. The format and DPI of the result both
            // come from the first strip, so an empty list throws here and the method returns null.
            ImageReader reader = getReader(images.get(0));
            String format = reader.getFormatName();
            List<BufferedImage> parts = new ArrayList<BufferedImage>();
            int w = 0, h = 0;
            for (byte[] bytes : images) {
                // ImageIO.read gives null for bytes no reader recognises, so the size lookup below
                // throws and the method returns null.
                BufferedImage part = ImageIO.read(new ByteArrayInputStream(bytes));
                parts.add(part);
                // Sizes add up along the joining direction and take the maximum across it. For
                // example, strips of 3x5, 3x5 and 4x5 joined left to right give a 10x5 result.
                w = vertical ? w + part.getWidth() : Math.max(w, part.getWidth());
                h = vertical ? Math.max(h, part.getHeight()) : h + part.getHeight();
            }
            // The canvas is ARGB, so areas a shorter strip does not reach stay transparent until
            // write flattens them to white for formats other than PNG and GIF.
            BufferedImage dest = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dest.createGraphics();
            int pos = 0;
            for (BufferedImage part : parts) {
                // pos is the running offset in the joining direction: each strip is drawn at pos,
                // then pos advances by that strip's width or height, which matches how w or h was
                // summed.
                g.drawImage(part, vertical ? pos : 0, vertical ? 0 : pos, null);
                pos += vertical ? part.getWidth() : part.getHeight();
            }
            g.dispose();
            reader.dispose();
            return write(dest, format, getImageDpiX(images.get(0)), getImageDpiY(images.get(0)));
        } catch (Exception e) {
            logger.error("合并图片失败\n" + CommonUtil.getExceptionInfo(e));
            return null;
        }
    }

    public static long getImageDpiX(String path) {
        return getImageDpiX(FileUtil.readBytesFromFile(path));
    }

    public static long getImageDpiY(String path) {
        return getImageDpiY(FileUtil.readBytesFromFile(path));
    }

    /**
     * 图片的横向DPI
     * @param img 图片
     * @return DPI，图片中没有记录时为72
     */
    public static long getImageDpiX(byte[] img) {
        return getDpi(img, "Horizontal");
    }

    /**
     * 图片的纵向DPI
     * @param img 图片
     * @return DPI，图片中没有记录时为72
     */
    public static long getImageDpiY(byte[] img) {
        return getDpi(img, "Vertical");
    }

    /**
     * 把文字逐行（按\n分行）画成印章图片，透明背景，PNG格式
     * @param text 文字
     * @param font 字体，不能显示文字时改用配置FONT_PATH的字体（同样式、字号）
     * @param color 颜色
     * @return 图片，失败返回null
     */
    public static byte[] createSealImg(String text, Font font, Color color) {
        try {
            // canDisplayUpTo returns -1 only when every character has a glyph in the font.
            // Newlines are removed first because they only separate lines and are never drawn.
            if (font.canDisplayUpTo(text.replace("\n", "")) != -1) {
                // The fallback keeps the requested style and fractional size. If the FONT_PATH
                // file cannot be loaded, the exception makes the method return null.
                font = Font.createFont(Font.TRUETYPE_FONT, new File(Config.getValue("FONT_PATH")))
                        .deriveFont(font.getStyle(), font.getSize2D());
            }
            String[] lines = text.split("\n");
            // A 1x1 scratch image exists only to supply a Graphics2D for measuring text before the
            // real image size is known.
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            FontMetrics fm = g.getFontMetrics(font);
            // Starting at 1 keeps the image width positive even when every line is empty.
            int w = 1;
            for (String line : lines) {
                w = Math.max(w, fm.stringWidth(line));
            }
            g.dispose();
            // There is a 2-pixel margin on every side. For example, two lines with a line height
            // of 20 and a widest line of 80 give an 84x44 image.
            BufferedImage img = new BufferedImage(w + 4, fm.getHeight() * lines.length + 4, BufferedImage.TYPE_INT_ARGB);
            g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(color);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 2, 2 + fm.getHeight() * i + fm.getAscent());
            }
            g.dispose();
            // PNG keeps the transparent background; the 72 DPI values are not used for PNG.
            return write(img, "png", 72, 72);
        } catch (Exception e) {
            logger.error("生成印章图片失败\n" + CommonUtil.getExceptionInfo(e));
            return null;
        }
    }

    /**
     * 把图片中非白色的像素都变成黑色（黑白打印用）
     * @param img 图片
     * @return 新图片，格式同原图；失败返回null
     */
    public static byte[] toBlackImage(byte[] img) {
        try {
            ImageReader reader = getReader(img);
            BufferedImage src = reader.read(0);
            BufferedImage dest = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < src.getWidth(); x++) {
                for (int y = 0; y < src.getHeight(); y++) {
                    int argb = src.getRGB(x, y);
                    // A pixel counts as white when its RGB bits are all set, whatever its alpha,
                    // or when it is fully transparent. Such pixels keep their ARGB value. Every
                    // other pixel keeps its alpha but loses its colour, so 0x80FF0000 becomes
                    // 0x80000000.
                    boolean white = (argb & 0xFFFFFF) == 0xFFFFFF || (argb >>> 24) == 0;
                    dest.setRGB(x, y, white ? argb : argb & 0xFF000000);
                }
            }
            // For formats that write flattens onto white, such as JPEG or BMP, half-transparent
            // black pixels come out grey.
            byte[] bytes = write(dest, reader.getFormatName(), getImageDpiX(img), getImageDpiY(img));
            reader.dispose();
            return bytes;
        } catch (Exception e) {
            logger.error("图片转黑色失败\n" + CommonUtil.getExceptionInfo(e));
            return null;
        }
    }

    /**
     * 在图片下部居中画上当天日期（yyyy-MM-dd）
     * @param img 图片
     * @return 画好日期的图片，格式同原图；失败返回null
     */
    public static byte[] drawTextOnImage(byte[] img) {
        try {
            ImageReader reader = getReader(img);
            BufferedImage src = reader.read(0);
            BufferedImage dest = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dest.createGraphics();
            g.drawImage(src, 0, 0, null);
            String date = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The font size is one tenth of the image height with a floor of 10: a 300-pixel-high
            // image gets 30, and a 50-pixel-high image gets 10.
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, src.getHeight() / 10)));
            g.setColor(Color.RED);
            FontMetrics fm = g.getFontMetrics();
            // x centres the string and goes negative (clipping both ends) when the text is wider
            // than the image. For example, a width of 200 and a text width of 120 give x = 40. y
            // is the baseline, placed at four fifths of the height.
            g.drawString(date, (src.getWidth() - fm.stringWidth(date)) / 2, src.getHeight() * 4 / 5);
            g.dispose();
            byte[] bytes = write(dest, reader.getFormatName(), getImageDpiX(img), getImageDpiY(img));
            reader.dispose();
            return bytes;
        } catch (Exception e) {
            logger.error("图片上画日期失败\n" + CommonUtil.getExceptionInfo(e));
            return null;
        }
    }

    /** 标准元数据中的像素尺寸（毫米），BMP读取器用xxxPhysicalPixelSpacing这个名字 */
    private static long getDpi(byte[] img, String dir) {
        try {
            ImageReader reader = getReader(img);
            // A reader that does not support the standard metadata format throws here, and a
            // reader that returns no metadata causes a NullPointerException; both cases end in the
            // default of 72.
            Element root = (Element) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0");
            reader.dispose();
            NodeList nodes = root.getElementsByTagName(dir + "PixelSize");
            // Some readers, BMP among them, store the value under PhysicalPixelSpacing rather than
            // PixelSize, so that name is tried second.
            if (nodes.getLength() == 0) {
                nodes = root.getElementsByTagName(dir + "PhysicalPixelSpacing");
            }
            if (nodes.getLength() > 0) {
                float mm = Float.parseFloat(((Element) nodes.item(0)).getAttribute("value"));
                // A value of zero or less would make the division meaningless, so it falls through
                // to the default.
                if (mm > 0) {
                    // The value is millimetres per pixel, so 25.4 mm per inch divided by it gives
                    // dots per inch: 0.0846667 gives 300.
                    return Math.round(25.4 / mm);
                }
            }
        } catch (Exception e) {
            logger.error("读取图片DPI失败\n" + CommonUtil.getExceptionInfo(e));
        }
        // 72 is returned when no node is found, when the value is not positive, and after any
        // error.
        return 72;
    }

    /** 取能读该图片的ImageReader，已设好输入 */
    private static ImageReader getReader(byte[] img) throws Exception {
        // The stream wraps the whole byte array; the reader that is returned keeps this stream as
        // its input, so callers can call read(0) on it directly.
        ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(img));
        Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
        if (!it.hasNext()) {
            throw new IllegalArgumentException("不能识别的图片格式");
        }
        // The first reader that claims the format is used. The caller owns it and disposes of it
        // after use.
        ImageReader reader = it.next();
        reader.setInput(iis);
        return reader;
    }

    /** 按格式写出图片；BMP、JPEG不支持透明，先画到白底RGB图上；BMP在文件头中写入DPI */
    private static byte[] write(BufferedImage img, String format, long dpiX, long dpiY) throws Exception {
        // Lowercasing makes the png, gif and bmp comparisons below match whatever case the reader
        // reported for the format name.
        format = format.toLowerCase();
        // Images in formats other than PNG and GIF that are not already TYPE_INT_RGB are redrawn
        // onto an opaque RGB image. Drawing with a white background colour turns transparent
        // pixels white.
        if (!format.equals("png") && !format.equals("gif") && img.getType() != BufferedImage.TYPE_INT_RGB) {
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, Color.WHITE, null);
            g.dispose();
            img = rgb;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, format, bos);
        byte[] bytes = bos.toByteArray();
        if (format.equals("bmp")) {
            // The BMP info header keeps horizontal and vertical resolution as little-endian pixels
            // per metre at byte offsets 38 and 42. Dividing DPI by 0.0254 metres per inch converts
            // it: 96 DPI becomes 3780.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(38, (int) Math.round(dpiX / 0.0254)).putInt(42, (int) Math.round(dpiY / 0.0254));
        }
        return bytes;
    }
}
