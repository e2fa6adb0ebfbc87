/*
 * Sends four values as a UTF-8 form-encoded POST to the given URL and reports whether the reply
 * status was 200. Exceptions are logged and returned as false, and the connection is disconnected
 * on every path.
 */
package com.dratetro.pdfsign.server;

import com.dratetro.pdfsign.util.CommonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * 签章日志：提交到ESA2012印章日志系统
 */
public class Esa2012Util {

	private static final Logger logger = Logger.getLogger(Esa2012Util.class);

	/**
	 * 以表单（UTF-8）POST签章日志，值为null的字段不提交
	 * 
	 * @param url 日志服务地址
	 * @param sealCode 印章编码
	 * @param operLoginName 操作人登录名
	 * @param fileName 文件名
	 * @param fifth 第五个字段，为null时不提交
	 * @return 服务返回200时为true
	 */
	public static boolean logToESA2012New(String url, String sealCode, String operLoginName, String fileName, String fifth) {
		HttpURLConnection conn = null;
		try {
			// Names and values alternate, so the loop steps by two; a null value drops its whole
			// pair.
			String[] fields = {"sealCode", sealCode, "operLoginName", operLoginName, "fileName", fileName, "fifth", fifth};
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					// The & goes only between kept pairs: sealCode=A and fileName=x y, with the
					// others null, give sealCode=A&fileName=x+y.
					form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			// The body stream is closed before the status is read, which completes the request.
			os.close();
			int code = conn.getResponseCode();
			if (code != 200) {
				logger.error("签章日志提交失败，返回：" + code);
			}
			// Any status other than 200, such as 201 or 204, counts as failure.
			return code == 200;
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			return false;
		} finally {
			// conn stays null if the URL fails to parse or open, so the guard skips disconnect.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
