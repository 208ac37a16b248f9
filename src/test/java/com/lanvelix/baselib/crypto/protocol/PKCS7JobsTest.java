/*
 * Tests PKCS7Signature and TimeStamp using key pairs and self-signed certificates generated
 * in-process. RSA and SM2 signatures are made attached and detached. They are verified with a
 * given key, with the certificate embedded in the signature, or with a Base64 certificate, and
 * their content and signer certificate are read back. Wrong keys, wrong content, a missing
 * certificate and signed data with no checkable signer must fail with PKCS7SignatureException
 * specifically. Bouncy Castle CMS classes build signed data that the library did not produce, and
 * they read a time stamp's signed attributes.
 */
package com.lanvelix.baselib.crypto.protocol;

import com.lanvelix.baselib.crypto.exception.PKCS7SignatureException;
import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.CryptUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Assert;
import org.junit.Test;

public class PKCS7JobsTest {

	private static final byte[] MESSAGE = "<order><id>42</id></order>".getBytes();
	private static final byte[] OTHER = "<order><id>43</id></order>".getBytes();

	/**
	 * Generated once when the class loads and shared by the tests, so slow key generation is not
	 * repeated per test.
	 */
	static KeyPair rsaKeys = CryptUtil.generateKeyPair("RSA", "1024", null);
	static KeyPair sm2Keys = CryptUtil.generateKeyPair("SM2", "256", null);

	static X509Certificate certificate(KeyPair keys, String subject, String algorithm) throws Exception {
		// Every certificate gets serial number 7 and the BC provider. One key pair can back
		// several certificates with different subjects.
		return CryptUtil.generateSelfSignedCertificate(keys, subject, new byte[] { 7 }, algorithm, "30", "BC");
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so lambdas can call the throwing
	 * methods under test.
	 */
	interface Check {
		void run() throws Exception;
	}

	/**
	 * Only PKCS7SignatureException counts as a refusal. Any other exception escapes and fails the
	 * test, and a normal return fails it with the message accepted.
	 */
	static void assertRejected(Check check) throws Exception {
		try {
			check.run();
		} catch (PKCS7SignatureException expected) {
			return;
		}
		Assert.fail("accepted");
	}

	@Test
	public void rsaAttachedAndDetachedSignatures() throws Exception {
		X509Certificate cert = certificate(rsaKeys, "CN=PKCS7 RSA", "SHA1WithRSAEncryption");
		byte[] attached = PKCS7Signature.sign(MESSAGE, rsaKeys.getPrivate(), cert, new X509Certificate[] { cert }, true);
		// With a null key, the certificate carried in the signature is used to verify.
		PKCS7Signature.verifyAttachedSignature(attached, null);
		PKCS7Signature.verifyAttachedSignature(attached, cert.getPublicKey());
		Assert.assertArrayEquals(MESSAGE, PKCS7Signature.getSourceMessage(attached));
		Assert.assertEquals(cert, PKCS7Signature.getCertification(attached));
		// getSignerCrt takes the signature in Base64 and returns the certificate's DER.
		Assert.assertArrayEquals(cert.getEncoded(), PKCS7Signature.getSignerCrt(Base64.encode(attached)));
		Assert.assertArrayEquals(cert.getEncoded(), PKCS7Signature.getSingerCertificate(attached).getEncoded());

		byte[] detached = PKCS7Signature.sign(MESSAGE, rsaKeys.getPrivate(), cert, new X509Certificate[] { cert }, false);
		// Detached signatures carry no content, so getSourceMessage gives null.
		Assert.assertNull(PKCS7Signature.getSourceMessage(detached));
		Assert.assertTrue(PKCS7Signature.verifyDetachedSignature(MESSAGE, detached, cert.getPublicKey()));
		// The cast selects the PublicKey overload for null, and verification then has to rely on
		// the certificate inside the signature.
		Assert.assertTrue(PKCS7Signature.verifyDetachedSignature(MESSAGE, detached, (java.security.PublicKey) null));
		Assert.assertTrue(PKCS7Signature.verifyDetachedSignature(MESSAGE, Base64.encode(detached), Base64.encode(cert.getEncoded())));

		KeyPair otherKeys = CryptUtil.generateKeyPair("RSA", "1024", null);
		assertRejected(() -> PKCS7Signature.verifyDetachedSignature(OTHER, detached, cert.getPublicKey()));
		assertRejected(() -> PKCS7Signature.verifyAttachedSignature(attached, otherKeys.getPublic()));
		// Signing with no certificate and no chain must be refused.
		assertRejected(() -> PKCS7Signature.sign(MESSAGE, rsaKeys.getPrivate(), null, null, true));
	}

	@Test
	public void sm2AttachedAndDetachedSignatures() throws Exception {
		X509Certificate cert = certificate(sm2Keys, "CN=PKCS7 SM2", "SM3withSM2");
		Assert.assertEquals("SM3withSM2", cert.getSigAlgName());
		byte[] base64Cert = Base64.encode(cert.getEncoded());

		// signWithSM2Crt returns the signature Base64-encoded, and later calls decode it where DER
		// is needed.
		byte[] attached = PKCS7Signature.signWithSM2Crt(MESSAGE, sm2Keys.getPrivate(), base64Cert, true);
		Assert.assertTrue(PKCS7Signature.verifyAttachedSM2Signature(attached, base64Cert));
		PKCS7Signature.verifyAttachedSignature(Base64.decode(attached), cert.getPublicKey());
		Assert.assertArrayEquals(MESSAGE, PKCS7Signature.getSourceMessage(attached));
		// getCertification gives null for this SM2 signature, while getSignerCrt still returns the
		// DER certificate.
		Assert.assertNull(PKCS7Signature.getCertification(attached));
		Assert.assertArrayEquals(cert.getEncoded(), PKCS7Signature.getSignerCrt(attached));

		byte[] detached = Base64.decode(PKCS7Signature.signWithSM2Crt(MESSAGE, sm2Keys.getPrivate(), base64Cert, false));
		Assert.assertTrue(PKCS7Signature.verifyDetachedSM2Signature(MESSAGE, detached, cert.getEncoded()));
		Assert.assertTrue(PKCS7Signature.verifyDetachedSignature(MESSAGE, detached, cert.getPublicKey()));

		byte[] signed = PKCS7Signature.sign(MESSAGE, sm2Keys.getPrivate(), cert, new X509Certificate[] { cert }, true);
		PKCS7Signature.verifyAttachedSignature(signed, null);

		PKCS7Signature signer = new PKCS7Signature();
		// The instance form takes the private key as Base64 of its password-encrypted encoding
		// together with that password, and the certificate as Base64 text.
		signer.setPrivateKey(new String(Base64.encode(CryptUtil.encryptPrivateKey(sm2Keys.getPrivate(), "p7".toCharArray()))), "p7");
		signer.setCertificate(new String(base64Cert));
		Assert.assertTrue(PKCS7Signature.verifyAttachedSM2Signature(signer.signWithSM2Crt(MESSAGE, true), base64Cert));

		byte[] otherCert = Base64.encode(certificate(CryptUtil.generateKeyPair("SM2", "256", null), "CN=OTHER SM2", "SM3withSM2").getEncoded());
		assertRejected(() -> PKCS7Signature.verifyAttachedSM2Signature(attached, otherCert));
		assertRejected(() -> PKCS7Signature.verifyDetachedSM2Signature(OTHER, detached, cert.getEncoded()));
	}

	@Test
	public void signaturesWithoutACheckedSignerAreRejected() throws Exception {
		// The first generator has an ECDSA signer identified only by a subject key identifier and
		// carries no certificate, and the second has no signers at all. Neither yields a signer
		// that can be checked, so each must be refused both attached and detached.
		KeyPair ecKeys = KeyPairGenerator.getInstance("EC").generateKeyPair();
		CMSSignedDataGenerator ecdsaSigner = new CMSSignedDataGenerator();
		ecdsaSigner.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(ecKeys.getPrivate()), new byte[] { 1 }));
		for (CMSSignedDataGenerator generator : new CMSSignedDataGenerator[] { ecdsaSigner, new CMSSignedDataGenerator() }) {
			byte[] attached = generator.generate(new CMSProcessableByteArray(MESSAGE), true).getEncoded();
			byte[] detached = generator.generate(new CMSProcessableByteArray(MESSAGE), false).getEncoded();
			assertRejected(() -> PKCS7Signature.verifyAttachedSignature(attached, null));
			assertRejected(() -> PKCS7Signature.verifyDetachedSignature(MESSAGE, detached, (java.security.PublicKey) null));
		}
	}

	@Test
	public void timeStampSignsTheDigestWithSigningTime() throws Exception {
		X509Certificate cert = certificate(rsaKeys, "CN=TIMESTAMP", "SHA1WithRSAEncryption");
		// The time stamp signs the SHA-1 digest rather than the message, so the digest is the
		// content read back.
		byte[] digest = CryptUtil.digest(MESSAGE, "SHA-1");
		byte[] stamp = TimeStamp.makeTimeStamp(digest, cert, rsaKeys.getPrivate());
		PKCS7Signature.verifyAttachedSignature(stamp, cert.getPublicKey());
		Assert.assertArrayEquals(digest, PKCS7Signature.getSourceMessage(stamp));
		// The first signer's signed attributes must include a signing time.
		SignerInformation signerInfo = new CMSSignedData(stamp).getSignerInfos().getSigners().iterator().next();
		Assert.assertNotNull(signerInfo.getSignedAttributes().get(CMSAttributes.signingTime));
	}
}
