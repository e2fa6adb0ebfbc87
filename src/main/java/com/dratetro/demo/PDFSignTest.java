/*
 * Load-tests signing by queueing ALL_COUNT (10000) PdfSignOneFileThread tasks on a fixed pool of
 * threadNum (30) threads, then printing the total and mean time. threadStart and threadEnd are
 * static hooks for those tasks, and threadStart bumps a shared counter under the class lock.
 * Queueing pauses for one second every hundred tasks.
 */
package com.dratetro.demo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 风格规范：
 * 1.普通成员变量用[驼峰命名法]
 * 2.成员变量中静态字段用大写并用下划线连接的形式命名
 * 3.方法用[驼峰命名法]
 * */
public class PDFSignTest {
	// 线程数
	private static int threadNum = 30;
	// 总文件数目计数
	private static Integer allCount = 0;
	// 总文件数目
	private static int ALL_COUNT = 10000;

	// 进入线程
	public static void threadStart() {
		synchronized (PDFSignTest.class) {
			// allCount is a boxed Integer, so ++ stores a new object; holding the class lock makes
			// the read, increment and write one step across threads.
			allCount++;
		}
	}

	// 线程结束
	public static void threadEnd() {
		System.out.println(String.format("Thread End, [%s], File Count[%s]",	Thread.currentThread().getName(),	allCount));
	}
	
	/**
	 * MainClass
	 * **/
	public static void main(String[] args) {
		
		// 1.获取开始时间  
		long start = System.currentTimeMillis();  
		
		// 2.创建线程池  
		ExecutorService pool = Executors.newFixedThreadPool(threadNum);
		for (int i = 0; i < ALL_COUNT; i++) {
			Thread thread = new PdfSignOneFileThread();
			pool.execute(thread);
			
			// 计数为100的倍数时睡眠1s
			if (i%100==0){
				// i%100==0 holds for i = 0, 100, … 9900, so the first pause comes right after the
				// first task, for 100 pauses of about one second in all.
				threadSleep(1000);
			}
		}
		// 3.关闭线程池
		pool.shutdown();
		
		// 4.等待所有线程执行完毕
		do {
			// After shutdown, checks every 10 ms until every queued task has finished.
			threadSleep(10);
		} while (!pool.isTerminated());
		
		// 5.获取结束时间  
		long end = System.currentTimeMillis();  
		  
		// 6.计算耗时  
		System.out.println("线程数："+threadNum);
		System.out.println("文件总数："+ALL_COUNT);
		System.out.println("总耗时："+ (end - start) +"ms");
		// Integer division, so 25000 ms over 10000 files prints 2 ms.
		System.out.println("平均耗时："+ (end - start) /ALL_COUNT +"ms");
	}

	public static void threadSleep(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
