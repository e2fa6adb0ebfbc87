/*
 * Wraps the IscJcrypt device API to sign and verify raw byte data and to read certificate details
 * out of key containers. Each operation builds IscProperties, opens a device with openDevice,
 * makes its call, and closes the device again. sign and validate pass data to the device as hex
 * text from byteToHex. They catch every exception and print it, so a caller sees only null or
 * false. hexToByte is the inverse of byteToHex and is not used by the other methods.
 */
package com.dratetro.pdfsign.server;

import com.dratetro.pdfsign.bean.CertInfo;
import com.dratetro.pdfsign.exceptions.PdfSignException;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.DateUtil;

import isc.authclt.IscJcrypt;
import isc.property.IscProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignUtil {
	/**
	 * 签名印章
	 * 
	 * @param signDataBytes
	 *            待签名数据
	 */
	public static byte[] sign(byte[] signDataBytes) {
		// Stays null if any step in the try block throws, because the catch only prints the stack
		// trace; callers must check for null.
		byte[] signResultBytes = null;
		IscJcrypt iscJcrypt = null;
		try {
			IscProperties prop = new IscProperties();
			String srvProvider = prop.iscGetProperty("strProvider");
			String srvContainer = prop.iscGetProperty("strContainer");
			int srvProvType = Integer.parseInt(prop
					.iscGetProperty("strProvType"));
			String strPwd = prop.iscGetProperty("password");
			iscJcrypt = new IscJcrypt();
			// A non-zero return means the device did not open. The PdfSignException thrown here is
			// caught below, so sign still returns null.
			int err = iscJcrypt.openDevice(srvContainer, srvProvider,
					srvProvType, strPwd);
			if (err != 0) {
				throw new PdfSignException("签名服务器异常:" + iscJcrypt.errMsg);
			}
			// The device takes the data as lowercase hex, two characters per byte, together with
			// the original byte count.
			String signDataHex = byteToHex(signDataBytes);
			// A date string from the current clock in the pattern yyyyMMdd HH:mm:ss, not hex
			// despite the variable name.
			String signTimeHex = DateUtil.dateToString(new Date(),
					"yyyyMMdd HH:mm:ss");
			iscJcrypt.signData(signDataHex, signDataBytes.length,
					"SHA256withRSA", signTimeHex, 4194306);
			// signData leaves its result in strResult as Base64 text, which is decoded here into
			// the raw signature bytes returned to the caller.
			signResultBytes = CommonUtil.base64DecodeByte(iscJcrypt.strResult
					.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike; iscJcrypt is still null only if an earlier step,
			// such as parsing strProvType, failed before construction.
			if (iscJcrypt != null) {
				iscJcrypt.closeDevice();
			}
		}
		return signResultBytes;
	}

	/**
	 * Checks signResultBytes against signDataBytes on the configured device, using the same open
	 * and close sequence as sign. It is true only when verifySign returns 0; an open failure or
	 * any exception yields false.
	 */
	public static boolean validate(byte[] signResultBytes, byte[] signDataBytes) {
		boolean validateResult = false;
		IscJcrypt iscJcrypt = null;
		try {
			IscProperties prop = new IscProperties();
			String srvProvider = prop.iscGetProperty("strProvider");
			String srvContainer = prop.iscGetProperty("strContainer");
			int srvProvType = Integer.parseInt(prop
					.iscGetProperty("strProvType"));
			String strPwd = prop.iscGetProperty("password");
			iscJcrypt = new IscJcrypt();
			int err = iscJcrypt.openDevice(srvContainer, srvProvider,
					srvProvType, strPwd);
			if (err != 0) {
				throw new PdfSignException("签名服务器异常:" + iscJcrypt.errMsg);
			}
			String signDataHex = byteToHex(signDataBytes);
			String signResultHex = byteToHex(signResultBytes);
			int resultInt = iscJcrypt.verifySign(signResultHex, signDataHex,
					signDataBytes.length, "");
			validateResult = resultInt == 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (iscJcrypt != null) {
				iscJcrypt.closeDevice();
			}
		}
		return validateResult;
	}

	/**
	 * Convert a hex string into byte
	 * 
	 * @param data
	 *            , input hex string
	 * @return byte array,if data is not a hex string, return null
	 */
	public static byte[] hexToByte(String data) {
		// Each pair of characters becomes one byte. For example, "0aff" gives {10, -1}. An odd
		// length such as "abc" gives len / 2 = 1 slot, and substring(2, 4) then throws, so the
		// method returns null.
		int len = data.length();
		byte[] retByte = new byte[len / 2];
		String tmpStr = "";
		try {
			for (int ne = 0; ne < len; ne += 2) {
				tmpStr = data.substring(ne, ne + 2);
				// The byte cast wraps 128–255 to negative values, so "ff" is stored as -1.
				retByte[ne / 2] = (byte) Integer.parseInt(tmpStr, 16);
			}
			return retByte;
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			System.out.println("hexToByte:转换的字符串中含有非16进制的字符！");
		}
		return null;

	}

	/**
	 * Convert a byte[] into a hex string
	 * 
	 * @param b
	 *            , the source byte array
	 * @return the hex string
	 */
	public static String byteToHex(byte[] b) {
		StringBuffer strBuf = new StringBuffer();
		// A null array gives null, not an empty string.
		if (b == null) {
			return null;
		}
		int i = 0;
		while (i < b.length) {
			// 0xf0 - 1111 0000
			// 0xff - 1111 1111
			if ((b[i] & 0xf0) == 0) {// pad to two digits
				strBuf.append("0" + Integer.toHexString(b[i] & 0xff));
			} else {
				strBuf.append(Integer.toHexString(b[i] & 0xff));
			}
			i++;
		}
		return strBuf.toString();
	}

	/**
	 * 获取Ukey中所有证书的详细信息
	 * 
	 * @return 返回所有证书的详细信息列表
	 */
	public static List<CertInfo> getListCertInfo() {
		// Reads one CertInfo per container, opening "rsa1", "rsa2" and so on with provider
		// "authclt". It stops at the first container that does not open.
		List<CertInfo> list = new ArrayList<CertInfo>();
		IscJcrypt Japi = new IscJcrypt(); // 证书操作API
		IscProperties prop = new IscProperties(); // 获得配置文件初始化信息
		prop.iscGetProperty("strProvider"); // 获得Provider名称
		prop.iscGetProperty("strContainer"); // 获得Container名称
		int srvProvType = Integer.parseInt(prop.iscGetProperty("strProvType")); // 获得Provider类型
		String strPwd = prop.iscGetProperty("password");// 获得密码
		// Tries at most 40 containers. If rsa1 and rsa2 open but rsa3 fails, the list has two
		// entries; if rsa1 fails, the list is empty.
		for (int i = 1; i < 41; i++) {
			String srvContainer = "rsa"
					+ i;
			int err = Japi.openDevice(srvContainer, "authclt", srvProvType,
					strPwd); // 打开设备
			if (err != 0) {
				break;
			}
			CertInfo certInfo = new CertInfo();		
			certInfo.setCerName(srvContainer);

			// readCert must run first, because the certificate text is then taken from strResult.
			// Each getCertInfo call pulls one field by its numeric code into the matching setter.
			Japi.readCert(2, 1048576); // 读取证书
			String cert = Japi.strResult;

			String sn = Japi.getCertInfo(cert, 1); // 获得证书信息
			certInfo.setSn(sn);
			String iuser = Japi.getCertInfo(cert, 9);
			certInfo.setIuser(iuser);
			String begintime = Japi.getCertInfo(cert, 21);
			certInfo.setBegintime(begintime);
			String endtime = Japi.getCertInfo(cert, 22);
			certInfo.setEndtime(endtime);
			String username = Japi.getCertInfo(cert, 27);
			certInfo.setUsername(username);
			String sbh = Japi.getCertInfo(cert, 71);
			certInfo.setSbh(sbh);
			String userid = Japi.getCertInfo(cert, 84); 
			certInfo.setUserid(userid);
			String taxcode = Japi.getCertInfo(cert, 83);
			certInfo.setTaxcode(taxcode);
			String taxname = Japi.getCertInfo(cert, 25);
			certInfo.setTaxname(taxname);
			list.add(certInfo);
			// Closed before the next iteration opens the next container on the same Japi instance.
			Japi.closeDevice(); // 关闭设备

		}

		return list;

	}

	/**
	 * 获取指定证书的详细信息
	 * 
	 * @param srvContainer
	 *            （证书编号，如：rsa1）
	 * @return 证书的详细信息
	 */
	public static CertInfo getCertInfo(String srvContainer) {
		// Does the same field extraction as one iteration of getListCertInfo for a named
		// container. It returns null, after printing errMsg and errCode, when the container does
		// not open.
		IscJcrypt Japi = new IscJcrypt(); // 证书操作API
		IscProperties prop = new IscProperties(); // 获得配置文件初始化信息
		prop.iscGetProperty("strProvider"); // 获得Provider名称
		prop.iscGetProperty("strContainer"); // 获得Container名称
		int srvProvType = Integer.parseInt(prop.iscGetProperty("strProvType")); // 获得Provider类型
		String strPwd = prop.iscGetProperty("password");// 获得密码
		CertInfo certInfo = null;
		int err = Japi.openDevice(srvContainer, "authclt", srvProvType, strPwd); // 打开设备
		if (err != 0) {
			System.out.println("链接错误信息=" + Japi.errMsg + "错误代码=" + Japi.errCode);
		} else {
			certInfo = new CertInfo();
			certInfo.setCerName(srvContainer);
			
			Japi.readCert(2, 1048576); // 读取证书
			String cert = Japi.strResult;
			String sn = Japi.getCertInfo(cert, 1); // 获得证书信息
			certInfo.setSn(sn);
			String iuser = Japi.getCertInfo(cert, 9);
			certInfo.setIuser(iuser);
			String begintime = Japi.getCertInfo(cert, 21);
			certInfo.setBegintime(begintime);
			String endtime = Japi.getCertInfo(cert, 22);
			certInfo.setEndtime(endtime);
			String username = Japi.getCertInfo(cert, 27);
			certInfo.setUsername(username);
			String sbh = Japi.getCertInfo(cert, 71);
			certInfo.setSbh(sbh);
			String userid = Japi.getCertInfo(cert, 84); 
			certInfo.setUserid(userid);
			String taxcode = Japi.getCertInfo(cert, 83);
			certInfo.setTaxcode(taxcode);
			String taxname = Japi.getCertInfo(cert, 25);
			certInfo.setTaxname(taxname);
			Japi.closeDevice(); // 关闭设备
		}
		return certInfo;
	}

	public static void main(String[] args) {
	}

}
