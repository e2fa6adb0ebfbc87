/*
 * Signs two PDFs with one soft seal, locating each seal by the keyword "签章". main sets up logging,
 * reads the seal file into memory once, stops when that read fails, and then calls sign for each
 * input and output pair. The two helpers at the end turn a file or stream into a byte array. They
 * print any IOException and return null instead of throwing it.
 */
package com.dratetro.demo;

import com.dratetro.PfxSignShell;
import com.dratetro.pdfsign.util.Log4jLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * PDF阴印 例子
 * **/
public class PDFSignDemo {
	
	/**
	 * Both inputs name the same file, so the two outputs are signed from one source.
	 */
	static String inputPath1 = "D:\\1421889367.pdf";
	static String inputPath2 = "D:\\1421889367.pdf";
	
	static String outputPath1 = "D:\\一般扣划裁定（网络查控专用）_sign.pdf";
	static String outputPath2 = "D:\\一般冻结裁定（网络查控专用）_sign.pdf";
	static String sealPath = "D:\\0100000000.dat";

	
	public static void main(String[] args) {
		
		Log4jLoader.loadLog4j();
		
		// Comes back null if the seal file cannot be read; then nothing is signed.
		byte[] pfxSealBytes = readBytesFromFile(new File(sealPath));
		if (pfxSealBytes == null) {
			System.out.println("读取印章文件失败：" + sealPath);
			return;
		}
		
		// 一般扣划裁定（网络查控专用）
		sign(inputPath1,outputPath1,pfxSealBytes,"签章");
		
		// 一般冻结裁定（网络查控专用）
		sign(inputPath2,outputPath2,pfxSealBytes,"签章");
		
	}
	
	/**
	 * The calls run in the order init, initSoftSeal, addSeal, sign, close; the result of init is
	 * not checked before the seal is loaded.
	 */
	public static void sign(String pdfPath, String signedPdf, byte[] pfxSealBytes,String keyText){
		
		// 创建PfxSignShell对象实例  
        PfxSignShell signShell = new PfxSignShell();  
        // 初始化源文件与签章后的文件
        signShell.init(pdfPath, signedPdf, true);  
        
        // 使用软印章
        // 加载pfx数字证书文件
        signShell.initSoftSeal(pfxSealBytes);  
        
        signShell.addSeal(keyText);  
        
        // 进行签名
        signShell.sign();  
        
        // 关闭Shell  
        signShell.close();
	}
	
    /**
     * Returns null when the file cannot be opened or read; the stream is closed in finally whether
     * or not the read worked.
     */
    public static byte[] readBytesFromFile(File file) {  
        byte[] bytes = null;  
        InputStream is = null;  
        try {  
            is = new FileInputStream(file);  
            bytes = transIsToBytes(is);   
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                if (is != null) {
                    is.close();  
                }
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return bytes;  
    }
    
	/**
	 * Reads until end of stream and returns null on an IOException; closing is is left to the
	 * caller.
	 */
	public static byte[] transIsToBytes(InputStream is) {
		int BUFF_SIZE = 1024; 
		int len;  
		byte[] in2b = null;  
		byte[] buff;
		ByteArrayOutputStream baos = null;
		try {  
			baos = new ByteArrayOutputStream();  
			buff = new byte[BUFF_SIZE];  
			// The loop ends when read returns 0 or -1; a 2500-byte stream is copied in chunks of
			// 1024, 1024 and 452.
			while ((len = is.read(buff, 0, BUFF_SIZE)) > 0) {  
				baos.write(buff, 0, len);  
				baos.flush();  
			}  
			in2b = baos.toByteArray();  
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {  
			try {  
				if (baos != null) {
					baos.close();  
				}
			} catch (IOException e) {  
				e.printStackTrace();  
			}  
		}  
		return in2b;  
	}
	
}
