/*
 * Tests SocketClient against the SealServer stub on the loopback address. Before any server is
 * listening, the image query gives null and sending a log gives false. Once the stub serves the
 * seal folder, the query returns bytes equal to the image file, even though the stub sends them
 * AES-encrypted, and sending a log succeeds.
 */
package com.dratetro.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.Reources;
import com.dratetro.pdfsign.util.Config;
import com.dratetro.pdfsign.util.FileUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import stub.SealServer;

public class SocketClientTest {

	@Test
	public void testQueryImageAndSendLog() throws Exception {
		assertNull(SocketClient.queryByteFromImage("lcw"));
		assertFalse(SocketClient.sendLogInfo("无服务时的日志"));

		// The socket is bound before the thread starts, so client connections queue in the backlog
		// instead of racing the server's accept.
		final ServerSocket server = new ServerSocket(Integer.parseInt(Config.getValue("SERVER_PORT")), 50,
				InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> SealServer.serve(server, new File(Reources.IMG_SEAL_LCW).getParentFile()));
		// The thread is a daemon, so a blocked accept cannot keep the JVM alive. Closing the
		// socket in finally ends the serve loop.
		thread.setDaemon(true);
		thread.start();
		try {
			assertArrayEquals(FileUtil.readBytesFromFile(Reources.IMG_SEAL_LCW), SocketClient.queryByteFromImage("lcw"));
			assertTrue(SocketClient.sendLogInfo("测试日志"));
		} finally {
			server.close();
		}
	}
}
