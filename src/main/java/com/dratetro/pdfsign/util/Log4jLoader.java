/*
 * Configures log4j from log4j.properties on the classpath when that resource exists; otherwise it
 * changes nothing.
 */
package com.dratetro.pdfsign.util;

import java.net.URL;

import org.apache.log4j.PropertyConfigurator;

/**
 * 加载日志配置
 */
public class Log4jLoader {

    public static void loadLog4j() {
        URL url = Log4jLoader.class.getClassLoader().getResource("log4j.properties");
        if (url != null) {
            PropertyConfigurator.configure(url);
        }
    }
}
