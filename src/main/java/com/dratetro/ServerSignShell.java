package com.dratetro;

import com.dratetro.pdfsign.SealControl;
import com.dratetro.pdfsign.cert.SignOneCertSource;
import com.dratetro.pdfsign.pfxseal.SealParser;
import com.dratetro.pdfsign.server.Esa2012Util;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Description: 服务器印章操作外层
 * @Filename: ServerSignShell
 * @Package com.dratetro
 */ 
public class ServerSignShell extends SignShell{
	
	private final static Logger logger = Logger.getLogger(ServerSignShell.class);
	
	/** 印章图片 */
	private byte[] sealImgBytes;
	
	/**
	 * 初始化软印章。
	 * 
	 * @param pfxSealBytes 软印章文件内容
	 */
	public void initSoftSeal(byte[] pfxSealBytes){
		// Any parse failure is rethrown as a RuntimeException with only a fixed message. The cause
		// goes to the log and is not chained.
		try {
			//初始印章对象
			SealParser sealParser = new SealParser();
			sealParser.parser(pfxSealBytes);
			//印章图片
			sealImgBytes = sealParser.getSealImageData();
		}
		catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			throw new RuntimeException("解析软印章文件失败！");
		}
	}
	
	/**
	 * 签章
	 * 
	 * @param type
	 *            签章类型
	 * @return 签章是否成功
	 */
	public boolean sign(int type){
		// Stays false when signWithServer throws, so callers get false instead of an exception.
		boolean result = false;
		try {
			//设置印章信息
			SignOneCertSource certSource = new SignOneCertSource();
			result = sealControl.signWithServer(certSource, type, sealImgBytes);
			//日志记录
			if (Config.getBooleanValue("SEAL_LOG")) {
				Esa2012Util.logToESA2012New(
						Config.getValue("SEAL_LOG_URL"), sealCode,
						operLoginName, new File(pdfPath).getName(), null);
			}
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		}
		return result;
	}
	
	/**
	 * 按印章关键字加印章
	 * 
	 * @param keyText
	 *            关键字标识
	 */
	public boolean addSeal(String keyText){
		return sealControl.addSeal(sealImgBytes, keyText);
	}
	
	/**
	 * 按指定位置加印章
	 * 
	 * @param xPosition
	 *            x坐标位置
	 * @param yPosition
	 *            y坐标位置
	 * @param pageNum
	 *            坐标位置所在页数
	 */
	public boolean addSeal(float xPosition, float yPosition, int pageNum){
		return sealControl.addSeal(sealImgBytes, xPosition, yPosition, pageNum);
	}

	/**
     * 以图片方式加多页骑缝章
     * @param leftOrRight
     * 		骑缝章所在侧
     * @param yPosition
     * 		y坐标位置
     * @param cutCount
     * 		印章切分份数
     */
    public boolean addMuPageSealByImg(int leftOrRight, float yPosition, int cutCount){
    	return sealControl.addMuPageSealByImg(sealImgBytes, leftOrRight, yPosition, cutCount);
    }
    
    /**
	 * 加多页骑缝章
	 * 
	 * @param leftOrRight 骑缝章所在侧
	 * @param yPosition y坐标位置
	 * @param cutCount 印章切分份数
	 */
	public boolean addMuPageSeal(int leftOrRight, float yPosition, int cutCount){
		// Sets the op type on sealControl before adding. The image-based variant above does not
		// set it.
		return sealControl.setOpType("3").addMuPageSeal(sealImgBytes, leftOrRight, yPosition, cutCount);
	}
	
	/**
	 * 加多页骑缝章
	 * 
	 * @param leftOrRight 骑缝章所在侧
	 * @param yPosition y坐标位置
	 * @param cutCount 印章切分份数
	 * @param muSealType 骑缝章类型
	 */
	public boolean addMuPageSeal(int leftOrRight, float yPosition, int cutCount, int muSealType){
		return sealControl.setOpType("3").addMuPageSeal(sealImgBytes, leftOrRight, yPosition, cutCount, muSealType);
	}
	
	/***
     * 校验PDF是否完好
     * @param pdfPath, PDF完整路径
     */
    public boolean verifySignOnline(String pdfPath){
    	// Static check on the given file; it ignores this instance's seal image and document.
    	return SealControl.verifySignOnline(pdfPath);
    }
    
    /***
     * 印章信息设置
     */
    public void setSealImg(byte[] sealImgBytes){
    	this.sealImgBytes = sealImgBytes;
    }
}
