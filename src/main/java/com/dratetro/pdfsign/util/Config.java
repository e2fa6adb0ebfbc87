/*
 * Static typed getters over the GlobalConfig singleton that parse stored strings into float, int
 * or boolean, plus a fixed UTF-8 default charset.
 */
package com.dratetro.pdfsign.util;

/**
 * 配置文件接口
 *
 */
public class Config {
	private static String defaultCharSet = "UTF-8";

    public static String getValue(String key, String defaultValue) {
        return GlobalConfig.getInstance().get(key, defaultValue);
    }
    
    public static String getValue(String key) {
        return GlobalConfig.getInstance().get(key);
    }

    public static float getFloatValue(String key) {
        return Float.parseFloat(GlobalConfig.getInstance().get(key));
    }

    public static int getIntValue(String key) {
        String v = GlobalConfig.getInstance().get(key);
        // A missing or empty value becomes 0; non-numeric text still throws NumberFormatException.
        if(v == null || v.length() == 0)
        {
            v = "0";
        }
        return Integer.parseInt(v);
    }
    
    public static boolean getBooleanValue(String key) {
        // A missing key falls back to "false"; any value other than a case-insensitive "true"
        // gives false.
        return Boolean.parseBoolean(getValue(key, "false"));
    }
    
    public static String getDefaultCharSet() {
        return defaultCharSet;
    }    

}
