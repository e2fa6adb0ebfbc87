/*
 * A load-test worker that signs the sample PDF with the sample seal and writes to its own output
 * file, between the test's start and end hooks.
 */
package com.dratetro.demo;

import com.dratetro.Reources;

/**
 * 压力测试线程：用示例印章给示例文件签章，每个工作线程写自己的输出文件
 */
public class PdfSignOneFileThread extends Thread {

	@Override
	public void run() {
		PDFSignTest.threadStart();
		// The thread name goes into the file name, so concurrent workers never write the same
		// output file.
		String outputPath = Reources.TARGET_PATH + "PDFSignTest_" + Thread.currentThread().getName() + ".pdf";
		// run() is called directly, so the signing happens on this worker thread rather than on a
		// second one.
		new PdfSignThread(Reources.PDF_ITEXT_CREATE, outputPath, Reources.DAT_SZ).run();
		PDFSignTest.threadEnd();
	}
}
