/*
 * Starts a loopback HTTP server that records the first line of each request body and answers 200.
 * The test then checks that logToESA2012New posts the seal code, login name and file name as a
 * URL-encoded form and returns true. It also checks that a call made after the server has stopped
 * returns false.
 */
package com.dratetro.pdfsign.server;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Assert;
import org.junit.Test;

public class Esa2012UtilTest {

	@Test
	public void testLogToESA2012New() throws Exception {
		// A one-element array lets the handler lambda store the body, since a captured local
		// variable cannot be reassigned.
		final String[] received = new String[1];
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			received[0] = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/esa2012/log";
		try {
			Assert.assertTrue(Esa2012Util.logToESA2012New(url, "00000001002", "test", "合同 1.pdf", null));
		} finally {
			server.stop(0);
		}
		// The file name arrives UTF-8 percent-encoded with its space as '+', and the null last
		// argument adds no field to the form.
		Assert.assertEquals("sealCode=00000001002&operLoginName=test&fileName=%E5%90%88%E5%90%8C+1.pdf", received[0]);
		Assert.assertFalse(Esa2012Util.logToESA2012New(url, "00000001002", "test", "a.pdf", null));
	}
}
