package com.dratetro.pdfsign.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignUtilTest {

	@Test
	public void testSignAndValidate() throws Exception {
		byte[] data = "待签名数据".getBytes("UTF-8");
		byte[] signed = SignUtil.sign(data);
		assertTrue(SignUtil.validate(signed, data));
		assertFalse(SignUtil.validate(signed, "其他数据".getBytes("UTF-8")));
	}

	@Test
	public void testGetListCertInfo() {
		assertEquals(2, SignUtil.getListCertInfo().size());
	}
}
