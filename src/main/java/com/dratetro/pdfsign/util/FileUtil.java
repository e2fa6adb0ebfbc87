/*
 * Wraps file reading, writing and opening so that I/O errors are logged with their stack trace
 * instead of thrown. Reading returns null on failure, while writing and opening return nothing.
 */
package com.dratetro.pdfsign.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * 文件读写工具
 */
public class FileUtil {

    private static final Logger logger = Logger.getLogger(FileUtil.class);

    /**
     * 读取文件内容
     * @param filePath 文件路径
     * @return 文件内容，读取失败返回null
     */
    public static byte[] readBytesFromFile(String filePath) {
        try {
            // Loads the whole file into memory in one call.
            return Files.readAllBytes(new File(filePath).toPath());
        } catch (Exception e) {
            logger.error("读取文件失败：" + filePath + "\n" + CommonUtil.getExceptionInfo(e));
            return null;
        }
    }

    /**
     * 写入文件，父目录不存在时创建
     * @param bytes 文件内容
     * @param filePath 文件路径
     */
    public static void writeBytesToFile(byte[] bytes, String filePath) {
        File file = new File(filePath);
        File parent = file.getAbsoluteFile().getParentFile();
        // The parent comes from the absolute path, so a bare file name resolves to the working
        // directory and yields no mkdirs; the mkdirs result is unchecked, and a failure surfaces
        // as the write error below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Files.write with no options creates the file or truncates an existing one.
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            logger.error("写入文件失败：" + filePath + "\n" + CommonUtil.getExceptionInfo(e));
        }
    }

    /**
     * 用系统默认程序打开文件，没有桌面环境时只记录日志
     * @param filePath 文件路径
     */
    public static void openFile(String filePath) {
        try {
            // Returns early when headless or when the open action is missing, since getDesktop or
            // open would otherwise throw.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                logger.info("没有桌面环境，不打开文件：" + filePath);
                return;
            }
            Desktop.getDesktop().open(new File(filePath));
        } catch (Exception e) {
            logger.error("打开文件失败：" + filePath + "\n" + CommonUtil.getExceptionInfo(e));
        }
    }
}
