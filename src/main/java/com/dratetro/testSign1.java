/*
 * Goes through 40 key containers, rsa1 to rsa40, with the IscJcrypt API on a thread of its own.
 * For each container that opens, it reads a certificate and prints fields from it. It then signs a
 * fixed string with SHA1withRSA, checks that signature against the same string, and closes the
 * device. The provider type and the password come from IscProperties, and a container that fails
 * to open prints the error before the loop moves on.
 */
package com.dratetro;

import isc.authclt.IscJcrypt;
import isc.property.IscProperties;

public class testSign1 extends Thread {
	public void run() {
		IscJcrypt Japi = new IscJcrypt(); //声明JAPI对象
		IscProperties prop = new IscProperties();	//声明属性读取对象
		
		String srvProvider = prop.iscGetProperty("strProvider");	
		String srvContainer = prop.iscGetProperty("strContainer");
		// parseInt throws if strProvType is missing or not a number, which ends the thread before
		// any container is tried.
		int srvProvType = Integer.parseInt(prop.iscGetProperty("strProvType"));
		String strPwd = prop.iscGetProperty("password");
		
		
		// i runs from 1 to 40 inclusive, giving the names rsa1 through rsa40.
		for(int i = 1; i < 41; i++){
			String srvContainer1 = "rsa"+i;
			System.out.println(srvContainer1);
			int err = Japi.openDevice(srvContainer1,"authclt", srvProvType, strPwd);
			// A nonzero return means the open failed, and errMsg and errCode hold the details.
			if (err != 0) //判断接口执行返回值
			{
				System.out.println("错误信息=" + Japi.errMsg + "错误代码=" + Japi.errCode);
			}
			else
			{
				//后续业务代码编写区
				String strData = "1234567890 /  /-- FCC（ .";
				err = Japi.readCert(2, 0x00100000);
				//读取的证书
				String cert = Japi.strResult;
				
				//获取证书序列号
				String sn = Japi.getCertInfo(cert, 1);
				System.out.println("证书序列号="+sn);
				
				//颁发者名称
				String iuser = Japi.getCertInfo(cert, 9);
				System.out.println("颁发者名称="+iuser);
				
				//证书起始时间
				String begintime = Japi.getCertInfo(cert, 21);
				System.out.println("证书起始时间="+begintime);
				
				//证书结束时间
				String endtime = Japi.getCertInfo(cert, 22);
				System.out.println("证书结束时间="+endtime);
				
				//纳税人名称
				String username = Japi.getCertInfo(cert, 27);
				System.out.println("纳税人名称="+username);
				
				//纳税人识别号
				String sbh = Japi.getCertInfo(cert, 71);
				System.out.println("纳税人识别号="+sbh);
				
				//用户ID
				String userid = Japi.getCertInfo(cert, 84);
				System.out.println("用户ID="+userid);
				
				//主管机关代码
				String taxcode = Japi.getCertInfo(cert, 83);
				System.out.println("主管机关代码="+taxcode);
				
				//主管机关名称
				String taxname = Japi.getCertInfo(cert, 25);
				System.out.println("税务机关名称="+taxname);
				
				System.out.println("原始数据:\n"+strData);
				err = Japi.signData(strData, strData.length(), "SHA1withRSA", "", 0x00400000);
				String signedData = Japi.strResult;
				System.out.println("签名结果:\n"+signedData);
				// The outcome is read back only through errMsg and errCode, which the next line
				// prints.
				err = Japi.verifySign(signedData, strData, strData.length(), "");			
				System.out.println("自验结果:"+ Japi.errMsg+ "    错误代码" +Japi.errCode);
				// Each open device is closed before the next container is opened.
				Japi.closeDevice();
				
			}
			
		}
	}

	public static void main(String[] args) {
		testSign1 t1 = new testSign1();
		// start runs run on a new thread; main returns at once, and the JVM keeps going until that
		// thread ends.
		t1.start();
	}
}
