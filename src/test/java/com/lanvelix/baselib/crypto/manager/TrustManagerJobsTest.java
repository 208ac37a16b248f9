/*
 * Tests the shared TrustManager by issuing CA and user certificates through SM2CrtUtil, re-parsing
 * them with CryptUtil and passing them Base64-encoded to verify. Trust is added either from one
 * encoded certificate or from a directory of PEM .crt files. Revocation comes from a CRL file
 * signed with the CA key. Trusted authorities persist in the singleton across tests, so each test
 * creates fresh names and keys and checks outcomes only for its own certificates.
 */
package com.lanvelix.baselib.crypto.manager;

import com.lanvelix.baselib.crypto.exception.TrustCertificateManagerException;
import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.CryptUtil;
import com.lanvelix.baselib.crypto.util.FileUtil;
import com.lanvelix.baselib.crypto.util.SM2CrtUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Assert;
import org.junit.Test;

/** TrustManager is one instance per JVM: every certificate here has its own subject and a random serial. */
public class TrustManagerJobsTest {

	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The nanoTime suffix keeps subject names apart across calls, e.g. "CN=DIR CA 81234567".
	 */
	static String unique(String name) {
		return "CN=" + name + " " + System.nanoTime();
	}

	/**
	 * from and to are millisecond offsets from now, e.g. -DAY and DAY give a window from yesterday
	 * to tomorrow. The serial goes in as hex text.
	 */
	static X509Certificate issue(String issuer, String subject, KeyPair issuerKeys, KeyPair subjectKeys, String algorithm,
			BigInteger serial, long from, long to) throws Exception {
		long now = System.currentTimeMillis();
		return CryptUtil.generateX509Certificate(SM2CrtUtil.generateSM2Certificate(issuer, subject, subjectKeys.getPublic(),
				issuerKeys.getPrivate(), algorithm, serial.toString(16), new Date(now + from), new Date(now + to)));
	}

	static byte[] base64(X509Certificate cert) throws Exception {
		return Base64.encode(cert.getEncoded());
	}

	/**
	 * Passes only when verify throws TrustCertificateManagerException with a cause of the given
	 * type; any other exception propagates.
	 */
	static void assertUntrusted(TrustManager manager, X509Certificate cert, Class<?> cause) throws Exception {
		try {
			manager.verify(base64(cert));
			Assert.fail("verified " + cert.getSubjectX500Principal());
		} catch (TrustCertificateManagerException expected) {
			Assert.assertTrue(expected.getCause().toString(), cause.isInstance(expected.getCause()));
		}
	}

	@Test
	public void verifiesCertificatesIssuedByTrustedRsaAndSm2Authorities() throws Exception {
		TrustManager manager = TrustManager.getInstance();
		// Each row gives the key algorithm, key size and signature algorithm; generateKeyPair
		// ignores the size for SM2.
		String[][] kinds = { { "RSA", "1024", "SHA1withRSA" }, { "SM2", "256", "sm3WithSM2Encryption" } };
		for (String[] kind : kinds) {
			KeyPair caKeys = CryptUtil.generateKeyPair(kind[0], kind[1], null);
			KeyPair userKeys = CryptUtil.generateKeyPair(kind[0], kind[1], null);
			String caName = unique(kind[0] + " CA");
			X509Certificate ca = issue(caName, caName, caKeys, caKeys, kind[2], BigInteger.ONE, -DAY, DAY);
			X509Certificate user = issue(caName, unique(kind[0] + " USER"), caKeys, userKeys, kind[2], new BigInteger(64, RANDOM), -DAY, DAY);
			// Before its CA is trusted, the user certificate must fail; Exception.class accepts
			// whatever cause.
			assertUntrusted(manager, user, Exception.class);
			manager.addTrustedCertificate(base64(ca));
			manager.verify(base64(user));
			manager.verify(new X509Certificate[] { user, ca });
		}
	}

	@Test
	public void readsTrustedCertificatesFromCrtFilesInADirectory() throws Exception {
		KeyPair caKeys = CryptUtil.generateKeyPair("RSA", "1024", null);
		String caName = unique("DIR CA");
		X509Certificate ca = issue(caName, caName, caKeys, caKeys, "SHA1withRSA", BigInteger.ONE, -DAY, DAY);
		// The user certificate reuses the CA key pair, so only the issuer name and signature tie
		// it to the CA.
		X509Certificate user = issue(caName, unique("DIR USER"), caKeys, caKeys, "SHA1withRSA", new BigInteger(64, RANDOM), -DAY, DAY);
		File dir = new File("target/trust-jobs/" + System.nanoTime());
		dir.mkdirs();
		FileUtil.save2file(("-----BEGIN CERTIFICATE-----\n" + new String(base64(ca)) + "\n-----END CERTIFICATE-----\n").getBytes(),
				new File(dir, "ca.crt").getPath());
		// addTrustAuthority reports a loaded directory with true and a missing one with false
		// rather than an exception.
		Assert.assertTrue(TrustManager.getInstance().addTrustAuthority(dir.getPath()));
		TrustManager.getInstance().verify(base64(user));
		Assert.assertFalse(TrustManager.getInstance().addTrustAuthority(new File(dir, "missing").getPath()));
	}

	@Test
	public void rejectsExpiredNotYetValidAndRevokedCertificates() throws Exception {
		TrustManager manager = TrustManager.getInstance();
		KeyPair caKeys = CryptUtil.generateKeyPair("RSA", "1024", null);
		String caName = unique("CRL CA");
		X509Certificate ca = issue(caName, caName, caKeys, caKeys, "SHA1withRSA", BigInteger.ONE, -DAY, DAY);
		manager.addTrustedCertificate(base64(ca));
		// A validity from two days ago to yesterday must fail with CertificateExpiredException;
		// the next certificate, starting tomorrow, must fail with CertificateNotYetValidException.
		assertUntrusted(manager, issue(caName, unique("EXPIRED"), caKeys, caKeys, "SHA1withRSA", new BigInteger(64, RANDOM), -2 * DAY, -DAY),
				CertificateExpiredException.class);
		assertUntrusted(manager, issue(caName, unique("LATER"), caKeys, caKeys, "SHA1withRSA", new BigInteger(64, RANDOM), DAY, 2 * DAY),
				java.security.cert.CertificateNotYetValidException.class);
		try {
			// An expired CA must be refused when it is added, not only when it is used.
			manager.addTrustedCertificate(base64(issue(unique("OLD CA"), unique("OLD CA"), caKeys, caKeys, "SHA1withRSA", BigInteger.ONE, -2 * DAY, -DAY)));
			Assert.fail("an expired certificate was trusted");
		} catch (com.lanvelix.baselib.crypto.exception.TrustManagerException expected) {
		}

		BigInteger revokedSerial = new BigInteger(64, RANDOM);
		X509Certificate revoked = issue(caName, unique("REVOKED"), caKeys, caKeys, "SHA1withRSA", revokedSerial, -DAY, DAY);
		X509Certificate kept = issue(caName, unique("KEPT"), caKeys, caKeys, "SHA1withRSA", new BigInteger(64, RANDOM), -DAY, DAY);
		Date now = new Date();
		// The CRL names the CA's subject string as issuer and lists the revoked serial with reason
		// code 0 (unspecified). It is signed with the CA private key.
		X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name(caName), now);
		crl.setNextUpdate(new Date(now.getTime() + DAY));
		crl.addCRLEntry(revokedSerial, now, 0);
		File crlFile = new File("target/trust-jobs/" + System.nanoTime() + ".crl");
		crlFile.getParentFile().mkdirs();
		FileUtil.save2file(crl.build(new JcaContentSignerBuilder("SHA1withRSA").setProvider(new BouncyCastleProvider())
				.build(caKeys.getPrivate())).getEncoded(), crlFile.getPath());
		try {
			// setCrlPath must throw for a nonexistent file before the real CRL is set.
			manager.setCrlPath(crlFile.getPath() + ".missing");
			Assert.fail("a missing CRL was taken");
		} catch (com.lanvelix.baselib.crypto.exception.TrustManagerException expected) {
		}
		manager.setCrlPath(crlFile.getPath());
		// Only the listed serial is rejected; the certificate with another serial from the same CA
		// still verifies.
		assertUntrusted(manager, revoked, com.lanvelix.baselib.crypto.exception.TrustManagerException.class);
		manager.verify(base64(kept));
	}
}
