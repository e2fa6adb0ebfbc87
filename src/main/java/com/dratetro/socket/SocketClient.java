/*
 * Sends a typed request to the server whose address and port come from Config and returns the raw
 * reply bytes. run sends "type=content" in UTF-8, shuts its output to mark the end of the request,
 * then reads until the server ends the stream. queryByteFromImage decrypts a type 1 reply with
 * AES, and sendLogInfo reads a type 2 reply as a boolean.
 */
package com.dratetro.socket;

import com.dratetro.itextpdf.text.pdf.security.auth.AES;
import com.dratetro.pdfsign.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/*********************************************************************************************************************
 * 类名：  SocketClient
 * 描述：  基于socket的客户端程序，向服务器端请求公司print签印图片
 *
 *********************************************************************************************************************/
public class SocketClient {
	/**
	 * Charset used to encode the outgoing request.
	 */
	public static String SERVER_ENCODING_FORMAT = "UTF-8";	//发送和接收的编码格式
	
	/**
	 * 
	 * 方法名：run   
	 * 功能：client 端向server端发送请求、数据，并接收反馈信息
	 *
	 * @param type  1-请求print图片,2-发送日志信息
	 * 
	 */
	public byte[] run(int type, String content) {
		OutputStream os = null;
		InputStream is = null;
		
		try {
			// For example, type 1 with content "abc" sends the text "1=abc".
			StringBuffer sendmsg = new StringBuffer(Integer.toString(type));
			sendmsg.append("=");
			sendmsg.append(content);
			content = sendmsg.toString();
			//连接远程服务端
			Socket client = new Socket(Config.getValue("SERVER_IP"), Integer.parseInt(Config.getValue("SERVER_PORT")));
			
			//向服务端发送信息			
			os = client.getOutputStream();
			System.out.println("正在发送信息...");
			os.write(content.getBytes(SERVER_ENCODING_FORMAT));
			os.flush();
			//关闭输出，通知服务端发送完毕
			client.shutdownOutput();			
			
			//接收服务端的反馈信息
			System.out.println("正在接收回复信息...");
			is = client.getInputStream();
			byte[] buf = new byte[8192];
	        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
	        int rc = 0;
	        // Each read takes at most 100 bytes into the larger buffer, and chunks are appended
	        // until read returns -1 at end of stream.
	        while ((rc = is.read(buf, 0, 100)) > 0) {
	            swapStream.write(buf, 0, rc);
	        }
			byte[] response = swapStream.toByteArray();
			//关闭输入
			client.shutdownInput();
			System.out.println("接收回复信息完成");	
			return response;			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			// Each stream is closed in its own try, so an error closing one still lets the other
			// close.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 
	 * 方法名：queryByteFromImage   
	 * 功能：获得公司print签印图片
	 *
	 * @param sbh  公司标识
	 * @return byte[] 印章print图片，null-获取失败
	 * 
	 */
	public static byte[] queryByteFromImage(String sbh){
		try{
			SocketClient client = new SocketClient();
			// An exception thrown by AES.decrypt also gives null.
			return AES.decrypt(client.run(1, sbh));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * 方法名：sendLogInfo   
	 * 功能：发送日志信息到服务端
	 *
	 * @param  loginfo  日志信息字符串
	 * 
	 */
	public static boolean sendLogInfo(String loginfo){
		SocketClient client = new SocketClient();		
		byte[] result = client.run(2, loginfo);
		if (result == null) {
			return false;
		}
		// The reply is decoded with the platform default charset, and only the text "true" in any
		// case gives true.
		return Boolean.parseBoolean(new String(result));
	}
	

	public static void main(String[] args){		
		System.out.println(queryByteFromImage("示例科技有限公司"));
		System.out.println(sendLogInfo("哈哈哈哈"));
	}
}
