/*
 * Signs a PDF with a soft seal file, using the seal's own image and PKCS#12 certificate.
 * initSoftSeal parses the seal file into three fields, the add methods queue seal points on the
 * inherited sealControl, and sign builds a certificate source from those fields to sign every
 * queued point. The fields are filled only by initSoftSeal, so it must run before sign. main runs
 * the full sequence from command-line arguments: open, load seal, run one named operation, sign,
 * close.
 */
package com.dratetro;

import com.dratetro.pdfsign.cert.PFXCertSource;
import com.dratetro.pdfsign.pfxseal.SealParser;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Description: 软印章操作外层，用印章自带的PKCS#12签名
 * @Filename: PfxSignShell
 * @Package com.dratetro
 */
public class PfxSignShell extends ServerSignShell{

	private final static Logger logger = Logger.getLogger(PfxSignShell.class);

	/** 印章图片 */
	private byte[] sealImgBytes;
	/** 印章证书（PKCS#12） */
	private byte[] pfxBytes;
	/** 印章证书密码 */
	private String pfxPassword;

	/**
	 * 初始化软印章：取印章图片、证书及其密码。
	 * 
	 * @param pfxSealBytes 软印章文件内容
	 */
	@Override
	public void initSoftSeal(byte[] pfxSealBytes){
		try {
			SealParser sealParser = new SealParser();
			sealParser.parser(pfxSealBytes);
			sealImgBytes = sealParser.getSealImageData();
			pfxBytes = sealParser.getPfxData();
			pfxPassword = sealParser.getPfxPassword();
			// Also hands the image to the parent shell, so methods inherited from it can draw the
			// same picture.
			setSealImg(sealImgBytes);
		}
		catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			// Any parse error is logged and rethrown unchecked, so main stops before it signs with
			// empty seal data.
			throw new RuntimeException("解析软印章文件失败！");
		}
	}

	/**
	 * 按印章关键字的第index处加印章
	 * 
	 * @param keyText 关键字标识
	 * @param index 第几处关键字，从1开始
	 */
	public boolean addSeal(String keyText, int index){
		// Index 0 is passed through to SealControl, where it means every occurrence; an index
		// larger than the number of occurrences makes the call return false.
		return sealControl.addSeal(sealImgBytes, keyText, index);
	}

	/**
	 * 用印章的证书签章
	 * 
	 * @return 签章是否成功
	 */
	public boolean sign(){
		// Uses the certificate and password kept by initSoftSeal.
		return sealControl.signWithCert(new PFXCertSource(pfxBytes, pfxPassword));
	}

	/**
	 * 命令行签章：&lt;pdf&gt; &lt;签章后pdf&gt; &lt;软印章.dat&gt; &lt;操作名称&gt; [操作参数...]，打印操作结果
	 */
	public static void main(String[] args){
		Log4jLoader.loadLog4j();
		PfxSignShell signShell = new PfxSignShell();
		signShell.init(args[0], args[1], true);
		signShell.initSoftSeal(FileUtil.readBytesFromFile(args[2]));
		// Everything after the operation name becomes that operation's arguments. With exactly
		// four arguments the copy is an empty array.
		boolean result = SignOperatorFactory.createSignOperator(args[3],
				Arrays.copyOfRange(args, 4, args.length)).doOperator(signShell);
		// Runs whatever the operation returned, so the printed result reports only the operation,
		// not the signing.
		signShell.sign();
		signShell.close();
		System.out.println(result);
	}
}
