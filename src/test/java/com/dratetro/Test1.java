/*
 * A JUnit test that asks a ServerSignShell to verify DEST2 online and prints the result. before()
 * runs ahead of each test: it reads the seal bytes and deletes signedPdfPath, which this class
 * never sets, so it stays the empty string. Logging is set up once, by the static block.
 */
package com.dratetro;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Log4jLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Test1 {
	public static final String DEST1 = "src/test/reource/pdf/source_file.pdf";
	public static final String DEST2 = "src/test/reource/pdf/convert_file.pdf";
	public static final String DEST3 = "src/test/reource/pdf/convert_file_change.pdf";
    public String signedPdfPath = "";
    public byte[] pfxSealBytes = null;
    static{
    	// Runs once when the class loads, before any test instance exists.
    	Log4jLoader.loadLog4j();
    }	
	// 构造函数
	public Test1(){
	}
	@Before  
    public void before() {  
        // 从文件中读取印章dat文件的字节  
        this.pfxSealBytes = CommonUtil.readBytesFromFile(Reources.DAT_SZ);  
        CommonUtil.deleteFile(this.signedPdfPath);  
    } 	
	@After
    public void after(){
	}
	
    @Test  
    public void testAddSealByXYInEnPdf() throws Exception{  
    	ServerSignShell signShell = new ServerSignShell();
    	System.out.println(DEST2);
    	// Nothing is asserted: the test fails only if verifySignOnline throws.
    	System.out.println(signShell.verifySignOnline(DEST2));
    }  
}
