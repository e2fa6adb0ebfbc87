/*
 * Formats a date by pattern with a fresh SimpleDateFormat per call, so threads share no formatter.
 */
package com.dratetro.pdfsign.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
