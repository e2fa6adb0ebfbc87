/*
 * Checks that data signed by SignUtil.sign validates against the same data but not against other
 * data, and that the signature uses a SHA-256 digest. Also checks that getListCertInfo reports
 * exactly two certificates.
 */
package com.dratetro.pdfsign.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.Test;

public class SignUtilTest {

	@Test
	public void testSignAndValidate() throws Exception {
		byte[] data = "待签名数据".getBytes("UTF-8");
		byte[] signed = SignUtil.sign(data);
		assertTrue(SignUtil.validate(signed, data));
		assertFalse(SignUtil.validate(signed, "其他数据".getBytes("UTF-8")));
		assertEquals(NISTObjectIdentifiers.id_sha256.getId(),
				new CMSSignedData(signed).getSignerInfos().iterator().next().getDigestAlgOID());
	}

	@Test
	public void testGetListCertInfo() {
		assertEquals(2, SignUtil.getListCertInfo().size());
	}
}
