// Stand-in for the signing device's client API (a key or CSP, provider "authclt"): its containers are the
// aliases (rsa1, rsa2) of the PKCS#12 device.p12 on the classpath, opened with the device password.
// getCertInfo(cert, n) reads the certificate: 1 serial number (hex), 9 issuer, 21/22 validity start/end,
// and from the subject 27 CN (name), 71 SERIALNUMBER (taxpayer id), 84 UID (user id),
// 83 OU (tax-office code), 25 L (tax-office name).
package isc.authclt;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

public class IscJcrypt {
	public String errMsg = "";
	public int errCode;
	public String strResult;
	private PrivateKey key;
	private X509Certificate cert;

	public int openDevice(String container, String provider, int provType, String password) {
		closeDevice();
		if (!"authclt".equals(provider)) {
			return fail(1, "不支持的设备提供者:" + provider);
		}
		KeyStore ks;
		try (InputStream in = IscJcrypt.class.getResourceAsStream("/device.p12")) {
			ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password.toCharArray());
		} catch (Exception e) {
			return fail(2, "设备口令错误");
		}
		try {
			if (!ks.isKeyEntry(container)) {
				return fail(3, "容器不存在:" + container);
			}
			key = (PrivateKey) ks.getKey(container, password.toCharArray());
			cert = (X509Certificate) ks.getCertificate(container);
			return ok("成功");
		} catch (Exception e) {
			return fail(9, "打开设备失败:" + e);
		}
	}

	public int readCert(int type, int flags) {
		if (cert == null) {
			return fail(4, "设备未打开");
		}
		try {
			strResult = Base64.getEncoder().encodeToString(cert.getEncoded());
			return ok("成功");
		} catch (Exception e) {
			return fail(9, "读取证书失败:" + e);
		}
	}

	public String getCertInfo(String certB64, int n) {
		try {
			X509CertificateHolder c = new X509CertificateHolder(Base64.getMimeDecoder().decode(certB64));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			switch (n) {
			case 1: return c.getSerialNumber().toString(16);
			case 9: return new X500Principal(c.getIssuer().getEncoded()).getName();
			case 21: return f.format(c.getNotBefore());
			case 22: return f.format(c.getNotAfter());
			case 27: return rdn(c, BCStyle.CN);
			case 71: return rdn(c, BCStyle.SERIALNUMBER);
			case 84: return rdn(c, BCStyle.UID);
			case 83: return rdn(c, BCStyle.OU);
			case 25: return rdn(c, BCStyle.L);
			default: fail(5, "不支持的证书项:" + n);
			}
		} catch (Exception e) {
			fail(6, "证书格式错误:" + e);
		}
		return null;
	}

	public int signData(String data, int len, String alg, String time, int flags) {
		if (key == null) {
			return fail(4, "设备未打开");
		}
		try {
			CMSSignedDataGenerator g = new CMSSignedDataGenerator();
			g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(alg).build(key), cert));
			g.addCertificate(new JcaX509CertificateHolder(cert));
			CMSSignedData s = g.generate(new CMSProcessableByteArray(bytes(data, len)), true);
			strResult = Base64.getEncoder().encodeToString(s.getEncoded("DER"));
			return ok("成功");
		} catch (Exception e) {
			return fail(7, "签名失败:" + e);
		}
	}

	public int verifySign(String signed, String data, int len, String x) {
		try {
			CMSSignedData s = new CMSSignedData(signed.matches("[0-9a-fA-F]+") ? Hex.decode(signed)
					: Base64.getMimeDecoder().decode(signed));
			if (s.getSignedContent() == null || !Arrays.equals((byte[]) s.getSignedContent().getContent(), bytes(data, len))) {
				return fail(8, "签名原文不符");
			}
			Collection<SignerInformation> signers = s.getSignerInfos().getSigners();
			for (SignerInformation si : signers) {
				X509CertificateHolder c = (X509CertificateHolder) s.getCertificates().getMatches(si.getSID()).iterator().next();
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(c))) {
					return fail(10, "签名验证失败");
				}
			}
			return signers.isEmpty() ? fail(10, "签名验证失败") : ok("验证成功");
		} catch (Exception e) {
			return fail(10, "签名验证失败:" + e);
		}
	}

	public void closeDevice() {
		key = null;
		cert = null;
	}

	/** data 的长度是 len 的两倍时为十六进制，否则为文本 */
	private static byte[] bytes(String data, int len) throws Exception {
		return data.length() == 2 * len ? Hex.decode(data) : data.getBytes("UTF-8");
	}

	private static String rdn(X509CertificateHolder c, ASN1ObjectIdentifier oid) {
		RDN[] r = c.getSubject().getRDNs(oid);
		return r.length == 0 ? null : ((ASN1String) r[0].getFirst().getValue()).getString();
	}

	private int ok(String msg) {
		errCode = 0;
		errMsg = msg;
		return 0;
	}

	private int fail(int code, String msg) {
		errCode = code;
		errMsg = msg;
		return code;
	}
}
