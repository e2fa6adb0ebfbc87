/*
 * Static helpers; the file calls delegate unchanged to FileUtil, and the rest add deletion, Base64
 * and stack-trace text.
 */
package com.dratetro.pdfsign.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Base64;

/**
 * 通用工具
 */
public class CommonUtil {

    public static byte[] readBytesFromFile(String filePath) {
        return FileUtil.readBytesFromFile(filePath);
    }

    public static void writeBytesToFile(byte[] bytes, String filePath) {
        FileUtil.writeBytesToFile(bytes, filePath);
    }

    public static void openFile(String filePath) {
        FileUtil.openFile(filePath);
    }

    /**
     * 删除文件，文件不存在时不报错
     * @param filePath 文件路径
     */
    public static void deleteFile(String filePath) {
        // A null or empty path does nothing; the boolean from delete is dropped, so a missing or
        // locked file fails silently.
        if (filePath != null && filePath.length() > 0) {
            new File(filePath).delete();
        }
    }

    /**
     * Standard alphabet with padding and no line breaks.
     */
    public static byte[] base64EncodeByte(byte[] bytes) {
        return Base64.getEncoder().encode(bytes);
    }

    public static byte[] base64DecodeByte(byte[] bytes) {
        // The MIME decoder ignores line breaks and other characters outside the alphabet, so
        // wrapped input decodes, while bad padding still throws IllegalArgumentException.
        return Base64.getMimeDecoder().decode(bytes);
    }

    /**
     * 取异常堆栈信息，用于日志
     * @param e 异常
     * @return 堆栈文本
     */
    public static String getExceptionInfo(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
