/*
 * Lazily loads one Properties set on the first getInstance call and serves every lookup from it
 * for the rest of the run. A file in the working directory wins; otherwise the classpath resource
 * is read, decoded with the charset from Config.getDefaultCharSet. A missing file is only logged
 * and leaves the set empty, so each get returns null or its default; read errors are logged too.
 */
package com.dratetro.pdfsign.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 全局配置：工作目录下的config.properties优先，否则取类路径上的
 */
public class GlobalConfig {

    private static final Logger logger = Logger.getLogger(GlobalConfig.class);

    private static final String CONFIG_FILE = "config.properties";

    private static GlobalConfig instance;

    private final Properties properties = new Properties();

    private GlobalConfig() {
        File file = new File(CONFIG_FILE);
        // isFile rejects directories; try-with-resources closes whichever stream opened and
        // accepts a null resource.
        try (InputStream is = file.isFile() ? new FileInputStream(file)
                : GlobalConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (is != null) {
                properties.load(new InputStreamReader(is, Config.getDefaultCharSet()));
            } else {
                logger.error("找不到配置文件：" + CONFIG_FILE);
            }
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
    }

    /**
     * Being synchronized, the first call creates exactly one instance across threads; the file is
     * read once and never reloaded.
     */
    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
