/*
 * Signs every file in the input folder under the working directory on a thread pool and writes
 * each result to the output folder under the same name. It creates both folders when they are
 * missing and stops before timing starts if the seal file 1.dat is absent. Each file gets its own
 * PdfSignThread, which is given the input, output and seal paths. After all tasks finish it prints
 * the thread count, the file count and the timings.
 */
package com.dratetro.demo;

import com.dratetro.pdfsign.util.Log4jLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 风格规范：
 * 1.普通成员变量用[驼峰命名法]
 * 2.成员变量中静态字段用大写并用下划线连接的形式命名
 * 3.方法用[驼峰命名法]
 * */
public class PDFSignThreadTest {
	// 线程数
	private static int threadNum = 10;
	// 输入、输出文件夹
	private static String USER_DIR = System.getProperty("user.dir");
	/**
	 * The folders are joined with backslashes, so they form Windows-style paths under user.dir.
	 */
	private static String inputFolder = USER_DIR +"\\input\\";
	private static String outputFolder = USER_DIR +"\\output\\";
	// 印章路径
	private static String sealPath = USER_DIR +"\\1.dat";
	
	/**
	 * MainClass
	 * **/
	public static void main(String[] args) {
		// Exactly two arguments set the thread count and logging. Any other count keeps 10 threads
		// and logging off. parseInt throws on a non-number.
		if (args.length==2){
			threadNum = Integer.parseInt(args[0]);
			// 是否打开日志
			boolean isLog = Boolean.parseBoolean(args[1]);
			if (isLog){
				Log4jLoader.loadLog4j();
			}
		}
		
		if (!new File(inputFolder).exists()) {
			// mkdir creates only the last folder level, so the parent must already exist.
			new File(inputFolder).mkdir();
		}
		
		if (!new File(outputFolder).exists()) {
			new File(outputFolder).mkdir();
		}
		
		if (!new File(sealPath).exists()) {
			System.out.println("软印章不存在，退出");
			return;
		}
		
		// 1.获取开始时间  
		long start = System.currentTimeMillis();  
		
		// 2.创建线程池  
		ExecutorService pool = Executors.newFixedThreadPool(threadNum);
		// An empty input folder queues no tasks, and the pool shuts down at once.
		List<String> fileList = getPdfList(inputFolder);
		for (String inputPath: fileList) {
			File file = new File(inputPath);
			String outputPath = outputFolder + file.getName();
			Thread thread = new PdfSignThread(inputPath,outputPath,sealPath);
			pool.execute(thread);
		}
		
		// 3.关闭线程池
		pool.shutdown();
		
		// 4.等待所有线程执行完毕
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (!pool.isTerminated());
		
		// 5.获取结束时间  
		long end = System.currentTimeMillis();  
		  
		// 6.计算耗时  
		System.out.println("线程数："+threadNum);
		System.out.println("文件总数："+fileList.size());
		System.out.println("总耗时："+ (end - start) +"ms");
		// The guard stops a division by zero when there are no files, printing 0 ms instead.
		System.out.println("平均耗时："+ (fileList.isEmpty() ? 0 : (end - start) /fileList.size()) +"ms");
	}

	public static List<String> getPdfList(String path){
		List<String> fileList = new ArrayList<String>();
		// Every entry is taken, folders and files of any type alike, in the order listFiles gives.
		File[] files = new File(path).listFiles();
		for (File file : files) {
			fileList.add(file.getAbsolutePath());
		}
		return fileList;
	}
}
