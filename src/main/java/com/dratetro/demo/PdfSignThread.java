/*
 * Signs one file on one thread: it opens the input, loads the soft seal, queues a seal at fixed
 * coordinates on page 1, then signs and closes.
 */
package com.dratetro.demo;

import com.dratetro.PfxSignShell;
import com.dratetro.pdfsign.util.FileUtil;

/**
 * 单个文件签章线程：用软印章在第1页按坐标签章
 */
public class PdfSignThread extends Thread {

	private String inputPath;
	private String outputPath;
	private String sealPath;

	public PdfSignThread(String inputPath, String outputPath, String sealPath) {
		this.inputPath = inputPath;
		this.outputPath = outputPath;
		this.sealPath = sealPath;
	}

	@Override
	public void run() {
		PfxSignShell signShell = new PfxSignShell();
		signShell.init(inputPath, outputPath, true);
		signShell.initSoftSeal(FileUtil.readBytesFromFile(sealPath));
		// The point (100, 100) is the image's lower-left corner in PDF points, measured from the
		// page's lower-left corner.
		signShell.addSeal(100, 100, 1);
		// Must come after the seal point is queued; the signature covers only the points already
		// added.
		signShell.sign();
		signShell.close();
	}
}
