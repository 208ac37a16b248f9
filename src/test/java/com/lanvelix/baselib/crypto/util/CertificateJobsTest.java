/*
 * Exercises the certificate and key helpers end to end, and every result is parsed back and
 * checked by a signature or by comparing encodings. Key pairs from CryptUtil.generateKeyPair feed
 * several paths: password encryption of private keys, PKCS#10 requests, self-signed and CA-issued
 * RSA or SM2 certificates, and PFX stores. The client tools are driven in-process through run,
 * with files in a fresh folder from dir. Their calls go in a fixed order: REQUEST, then the test
 * issues the certificate, then CONVERT. Bouncy Castle serves as an independent provider for
 * signing, verifying and opening PKCS#12 stores.
 */
package com.lanvelix.baselib.crypto.util;

import cfca.sadk.algorithm.sm2.SM2PrivateKey;

import com.lanvelix.baselib.crypto.algorithm.SM4;
import com.lanvelix.baselib.crypto.exception.CertificateUtilException;
import com.lanvelix.baselib.crypto.exception.CipherUtilException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.Assert;
import org.junit.Test;

public class CertificateJobsTest {

	/** First-commit literals: RsaUtil's server certificate and TrustManagerTest's SM2 certificate. */
	private static final String RSA_CERT = "MIIDJTCCAg2gAwIBAgIBMDANBgkqhkiG9w0BAQUFADAtMQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEPMA0GA1UEAwwGU0VSVkVSMB4XDTEwMDUwNzEwMzcxM1oXDTQwMDQyOTEwMzcxNFowLTELMAkGA1UEBhMCQ04xDTALBgNVBAsMBENOQ0IxDzANBgNVBAMMBlNFUlZFUjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALKuqUU+MUl1jR0pFqgWJ1pObBEW2D1tdnzTqRW/jPYATVTjI80QQ/LldE2+YD7WS8KRDO+Gs+AT/APxNrxfsLlliH4rofw4edcQX4l3rjOpsDuBw1NaVa5KlI8zPK8v7KkzSM5/6wG2s6MlOYCejBCwwCh1loWeRe7irzSgaxHpcJtzUwh6vIEvORBRDrrUyOqhpc13mjMEFSXqVEwK83P7MbnzJTIUFkEAwDk42vAYvUhJtg/rvq29aiBESAq7FKQEtEXI0fjSP6ZNv/7/hv3BTecATCVa+aebzGTr/6RtsoWDSdmHMsQCPdyFq93RCSmDkUKNI/L9p7glIJXMjKUCAwEAAaNQME4wHQYDVR0OBBYEFDr9AQi3d0gMba2lOUtpU81HHTvhMB8GA1UdIwQYMBaAFDr9AQi3d0gMba2lOUtpU81HHTvhMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBABqcgXuPocI8b1mkHuuFaHSBser9eNE5Gr0RABxwi1UMmoqZ0tjLMIEv7LzRAeGcnMiQ5++cmNfa8lHvp88v3kjDsLvkgzY2NZekxDAG8QmjthvElLGK0BRWrBwa77GbdieJydC+lqqglVA6Ix1Df0dHCG4AK3DC3Z9h8KxqjrcNZO4EKYmNbytYj8XWmzzfuw/mVPqEkgpAIVm/Q0O7XhM7lYm8GfZCpGNwQ44jmaea7QNWxvaIUpffqWC6spqz5SWwtcOGkSUTpOJ1YC2QHqhseQJMMmFpNY9+xOCPc79QjK0+qYf6zkfJmW6des+yy0V4uftCIsaULPAEOytCMo0=";
	private static final String SM2_CERT = "MIIBRTCB8aADAgECAgEAMAwGCCqBHM9VAYN1BQAwLTEPMA0GA1UEAwwGU0VSVkVSMQ0wCwYDVQQLDARDTkNCMQswCQYDVQQGEwJDTjAgFw0xNDEwMTYwODMyMzZaGA8yMTE0MDkyMjA4MzIzNlowLTEPMA0GA1UEAwwGU0VSVkVSMQ0wCwYDVQQLDARDTkNCMQswCQYDVQQGEwJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABF044SnyKcM373/AzF9gHOq8pEvLIFxtdlazJbiKPZzT2888fQuYK+UAubeRfcTf/kGzV1rCQT9Z0ijZA2KSTxAwDAYIKoEcz1UBg3UFAANBAONSo4sxILfI1IM5yVkyLSxklzU1MSJwWiu/H0hAFH/nT2OMxrutmqAKjx2G6qVUVchdwSSCYIIxQKUcVrOjCLM=";

	/**
	 * This provider is never registered in this class; it is handed directly to each getInstance
	 * or setProvider call that needs it.
	 */
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	/**
	 * Milliseconds in one day (86,400,000), used to build validity periods and to check the
	 * expected 10-day span.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * The folder name ends in System.nanoTime(), so each call, including each loop turn in
	 * clientToolsRequestThenConvert, gets a new folder under target/certificate-jobs with no files
	 * from earlier runs.
	 */
	static File dir(String name) {
		File dir = new File("target/certificate-jobs/" + name + System.nanoTime());
		dir.mkdirs();
		return dir;
	}

	/**
	 * Proves the private key belongs to the public key: it signs the bytes 1,2,3 and asserts that
	 * the same Signature object, re-initialised with initVerify, accepts that signature over the
	 * same bytes.
	 */
	static void assertSignsFor(PrivateKey key, PublicKey publicKey, String algorithm) throws Exception {
		Signature signer = Signature.getInstance(algorithm, BC);
		signer.initSign(key);
		signer.update(new byte[] { 1, 2, 3 });
		byte[] signature = signer.sign();
		signer.initVerify(publicKey);
		signer.update(new byte[] { 1, 2, 3 });
		Assert.assertTrue(signer.verify(signature));
	}

	@Test
	public void privateKeysEncryptAndDecryptUnderAPassword() throws Exception {
		// Key sizes go in as strings; the third argument is null in every call here.
		KeyPair rsa = CryptUtil.generateKeyPair("RSA", "1024", null);
		KeyPair sm2 = CryptUtil.generateKeyPair("SM2", "256", null);
		byte[] rsaEncrypted = CryptUtil.encryptPrivateKey(rsa.getPrivate(), "pw".toCharArray());
		Assert.assertArrayEquals(rsa.getPrivate().getEncoded(),
				CryptUtil.decryptPrivateKey(rsaEncrypted, "pw".toCharArray()).getEncoded());
		byte[] sm2Encrypted = CryptUtil.encryptPrivateKey(sm2.getPrivate(), "pw".toCharArray());
		// Only the SM2 layout is pinned down: 116 bytes in total, opening with the byte 3 and the
		// letters SM2.
		Assert.assertEquals(116, sm2Encrypted.length);
		Assert.assertArrayEquals(new byte[] { 3, 'S', 'M', '2' }, Arrays.copyOf(sm2Encrypted, 4));
		SM2PrivateKey sm2Back = (SM2PrivateKey) CryptUtil.decryptPrivateKey(sm2Encrypted, "pw".toCharArray());
		// SM2 keys are compared through getDByBytesWithPublicKey, and the decrypted key must then
		// produce signatures that the original public key accepts.
		Assert.assertArrayEquals(((SM2PrivateKey) sm2.getPrivate()).getDByBytesWithPublicKey(), sm2Back.getDByBytesWithPublicKey());
		assertSignsFor(sm2Back, sm2.getPublic(), "SM3withSM2");
		// Both the RSA and the SM2 format must reject a wrong password with CipherUtilException
		// rather than return some other key.
		for (byte[] encrypted : new byte[][] { rsaEncrypted, sm2Encrypted }) {
			try {
				CryptUtil.decryptPrivateKey(encrypted, "wrong".toCharArray());
				Assert.fail("decrypted with a wrong password");
			} catch (CipherUtilException expected) {
			}
		}
		Assert.assertArrayEquals(rsa.getPrivate().getEncoded(),
				CryptUtil.generatePrivateKey(rsa.getPrivate().getEncoded(), "RSA").getEncoded());
	}

	@Test
	public void firstCommitCertificatesParse() throws Exception {
		// Base64 has no import, so it is the class of this package and decodes bytes.
		X509Certificate rsa = CryptUtil.generateX509Certificate(Base64.decode(RSA_CERT.getBytes()));
		Assert.assertEquals("CN=SERVER,OU=CNCB,C=CN", rsa.getSubjectX500Principal().getName());
		// RSA certificates come back as a plain JCA certificate, SM2 ones as the protocol
		// subclass, which reports SM3withSM2 and verifies its own signature.
		Assert.assertFalse(rsa instanceof com.lanvelix.baselib.crypto.protocol.X509Certificate);
		X509Certificate sm2 = CryptUtil.generateX509Certificate(Base64.decode(SM2_CERT.getBytes()));
		Assert.assertTrue(sm2 instanceof com.lanvelix.baselib.crypto.protocol.X509Certificate);
		Assert.assertEquals("SM3withSM2", sm2.getSigAlgName());
		sm2.verify(sm2.getPublicKey());
		// generateSM2Certificate accepts Base64 text or DER bytes, and both give the same encoding
		// as the first parse.
		Assert.assertArrayEquals(sm2.getEncoded(), SM2CrtUtil.generateSM2Certificate(SM2_CERT).getEncoded());
		Assert.assertArrayEquals(sm2.getEncoded(), SM2CrtUtil.generateSM2Certificate(sm2.getEncoded()).getEncoded());
		try {
			// A certificate cut to its first 100 bytes must fail with CertificateUtilException,
			// not with a raw parser error.
			CryptUtil.generateX509Certificate(Arrays.copyOf(rsa.getEncoded(), 100));
			Assert.fail("parsed a truncated certificate");
		} catch (CertificateUtilException expected) {
		}
	}

	@Test
	public void pkcs10RequestsAreMadeAndParsed() throws Exception {
		KeyPair rsa = CryptUtil.generateKeyPair("RSA", "1024", null);
		PKCS10CertificationRequest request = CryptUtil.generatePKCS10CertificateRequest(rsa, "CN=REQ,C=CN", "SHA1WithRSAEncryption", null);
		// The request is encoded and parsed again, so the byte-array overload is checked against
		// the builder; verify() then checks the request's own signature.
		PKCS10CertificationRequest parsed = CryptUtil.generatePKCS10CertificateRequest(request.getEncoded());
		Assert.assertTrue(parsed.verify());
		Assert.assertEquals(rsa.getPublic(), parsed.getPublicKey());

		KeyPair sm2 = CryptUtil.generateKeyPair("SM2", "256", null);
		// generateSM2PKCS10Request returns Base64 text; the org.bouncycastle.pkcs request built
		// from it checks the SM2 signature with a BC content verifier.
		org.bouncycastle.pkcs.PKCS10CertificationRequest sm2Request = new org.bouncycastle.pkcs.PKCS10CertificationRequest(
				Base64.decode(SM2CrtUtil.generateSM2PKCS10Request(sm2, "CN=SM2 REQ,C=CN")));
		Assert.assertEquals("CN=SM2 REQ,C=CN", sm2Request.getSubject().toString());
		Assert.assertTrue(sm2Request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC)
				.build(sm2Request.getSubjectPublicKeyInfo())));
	}

	@Test
	public void selfSignedCertificateTakesSerialAndValidity() throws Exception {
		KeyPair rsa = CryptUtil.generateKeyPair("RSA", "1024", null);
		// The serial bytes 0x80,0x01 must be read as the positive number 0x8001 (32769), not as a
		// negative two's-complement value; the validity "10" is a count of days.
		X509Certificate cert = CryptUtil.generateSelfSignedCertificate(rsa, "CN=SELF", new byte[] { (byte) 0x80, 1 },
				"SHA1WithRSAEncryption", "10", null);
		cert.verify(rsa.getPublic());
		Assert.assertEquals(BigInteger.valueOf(0x8001), cert.getSerialNumber());
		// The 1000 ms tolerance covers certificate times being stored to whole seconds.
		Assert.assertEquals(10 * DAY, cert.getNotAfter().getTime() - cert.getNotBefore().getTime(), 1000);
	}

	@Test
	public void sm2CertificateAndPfxRoundTrip() throws Exception {
		KeyPair ca = CryptUtil.generateKeyPair("SM2", "256", null);
		KeyPair user = CryptUtil.generateKeyPair("SM2", "256", null);
		Date now = new Date();
		// The CA key signs a certificate for the user key; the serial is hex text, so "1A2B"
		// becomes 6699.
		byte[] der = SM2CrtUtil.generateSM2Certificate("CN=SM2 CA", "CN=SM2 USER", user.getPublic(), ca.getPrivate(),
				"sm3WithSM2Encryption", "1A2B", now, new Date(now.getTime() + DAY));
		X509Certificate cert = SM2CrtUtil.generateSM2Certificate(der);
		cert.verify(ca.getPublic());
		Assert.assertArrayEquals(new JcaX509ExtensionUtils().createSubjectKeyIdentifier(user.getPublic()).getKeyIdentifier(),
				SubjectKeyIdentifier.getInstance(JcaX509ExtensionUtils.parseExtensionValue(cert.getExtensionValue("2.5.29.14"))).getKeyIdentifier());
		Assert.assertEquals(BigInteger.valueOf(0x1A2B), cert.getSerialNumber());
		Assert.assertEquals("CN=SM2 USER", cert.getSubjectX500Principal().getName());

		// The PFX keeps the certificate DER byte for byte, and getCertFromSM2PFX returns it with a
		// null password; the key needs the PFX password, and a wrong one raises
		// CertificateUtilException.
		byte[] pfx = SM2CrtUtil.saveToSM2PFX(cert, user.getPrivate(), "pfx-pw");
		Assert.assertArrayEquals(der, SM2CrtUtil.getCertFromSM2PFX(pfx, null));
		SM2PrivateKey key = (SM2PrivateKey) SM2CrtUtil.getPrivatekeyFromSM2PFX(pfx, "pfx-pw".toCharArray());
		Assert.assertArrayEquals(((SM2PrivateKey) user.getPrivate()).getDByBytesWithPublicKey(), key.getDByBytesWithPublicKey());
		try {
			SM2CrtUtil.getPrivatekeyFromSM2PFX(pfx, "wrong".toCharArray());
			Assert.fail("read the key with a wrong password");
		} catch (CertificateUtilException expected) {
		}
	}

	@Test
	public void encryptedSm2KeysDecryptInBothFormats() throws Exception {
		SM2PrivateKey key = (SM2PrivateKey) CryptUtil.generateKeyPair("SM2", "256", null).getPrivate();
		byte[] raw = key.getDByBytesWithPublicKey();
		// The same raw key is encrypted two ways. One goes through encryptPrivateKey with its
		// tagged header. The other is plain SM4-CBC keyed by the MD5 digest of the password, with
		// a null IV argument.
		String tagged = new String(Base64.encode(CryptUtil.encryptPrivateKey(key, "pw".toCharArray())));
		String plainSm4 = new String(Base64.encode(SM4.encrypt(raw, CryptUtil.digest("pw".getBytes(), "MD5"), SM4.SM4_CBC_PKCS7Padding, null)));
		Assert.assertArrayEquals(raw, SM2CrtUtil.decryptedSM2PrivateKey(tagged, "pw").getDByBytesWithPublicKey());
		Assert.assertArrayEquals(raw, SM2CrtUtil.decryptedSM2PrivateKey(plainSm4, "pw").getDByBytesWithPublicKey());
		// With a null password, the Base64 text is taken as the raw key itself.
		Assert.assertArrayEquals(raw, SM2CrtUtil.decryptedSM2PrivateKey(new String(Base64.encode(raw)), null).getDByBytesWithPublicKey());
	}

	@Test
	public void rsaPfxStoresAndGivesBackTheCertificate() throws Exception {
		KeyPair rsa = CryptUtil.generateKeyPair("RSA", "1024", null);
		X509Certificate cert = CryptUtil.generateSelfSignedCertificate(rsa, "CN=PFX", new byte[] { 1 }, "SHA1WithRSAEncryption", "1", null);
		// The arguments are chain, key, alias, store password, key password, type and provider.
		// The first store uses pw twice with no provider named; the second has a null store
		// password, an empty key password and BC.
		byte[] pfx = StoreUtil.create(new X509Certificate[] { cert }, rsa.getPrivate(), "alias", "pw".toCharArray(), "pw".toCharArray(), "PKCS12", null);
		Assert.assertArrayEquals(cert.getEncoded(), CryptUtil.getCertFromRSAPfx(pfx, "pw".toCharArray()));
		byte[] open = StoreUtil.create(new X509Certificate[] { cert }, rsa.getPrivate(), "alias", null, "".toCharArray(), "PKCS12", "BC");
		// loadKey opens that store with an empty password for both the store and the key.
		Assert.assertEquals(rsa.getPrivate(), loadKey(open, ""));
	}

	/** A PFX made with openssl 3 defaults (PBES2, AES-256-CBC, password "pw") gives its certificate back. */
	@Test
	public void rsaPfxWithAesPbes2IsRead() throws Exception {
		byte[] der = CryptUtil.getCertFromRSAPfx(FileUtil.read4file("src/test/resources/pbes2-aes256.pfx"), "pw".toCharArray());
		Assert.assertEquals("CN=PBES2", CryptUtil.generateX509Certificate(der).getSubjectX500Principal().getName());
	}

	/**
	 * Returns the key under the store's first alias, using one password for both the store and the
	 * key; a store with no alias makes nextElement throw.
	 */
	static PrivateKey loadKey(byte[] pfx, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12", BC);
		store.load(new ByteArrayInputStream(pfx), password.toCharArray());
		String alias = store.aliases().nextElement();
		return (PrivateKey) store.getKey(alias, password.toCharArray());
	}

	/** REQUEST writes key, password and request; the test issues the certificate; CONVERT writes the PFX. */
	@Test
	public void clientToolsRequestThenConvert() throws Exception {
		KeyPair caRsa = CryptUtil.generateKeyPair("RSA", "1024", null);
		// Both RSA tools take the same options. The CA key is RSA, and
		// SM2CrtUtil.generateSM2Certificate is used with SHA1withRSA to issue the certificate.
		for (String tool : new String[] { "ClientUtil", "ECClientUtil" }) {
			File dir = dir(tool);
			String[] files = { "-privatekeyFile=" + new File(dir, "c.key"), "-passwordFile=" + new File(dir, "c.pwd") };
			run(tool, "REQUEST", files, "-crtrequestFile=" + new File(dir, "c.csq"), "-subject=CN=" + tool);
			PublicKey requested = new PKCS10CertificationRequest(Base64.decode(read(dir, "c.csq"))).getPublicKey();
			Date now = new Date();
			byte[] cert = SM2CrtUtil.generateSM2Certificate("CN=RSA CA", "CN=" + tool, requested, caRsa.getPrivate(),
					"SHA1withRSA", "05", now, new Date(now.getTime() + DAY));
			FileUtil.save2file(Base64.encode(cert), new File(dir, "c.cer").getPath());
			run(tool, "CONVERT", files, "-certificateFile=" + new File(dir, "c.cer"), "-pfxFile=" + new File(dir, "c.pfx"));
			// The tool writes the PFX as Base64 text and the password as plain text, so only the
			// PFX is decoded.
			PrivateKey key = loadKey(Base64.decode(read(dir, "c.pfx")), new String(read(dir, "c.pwd")));
			assertSignsFor(key, requested, "SHA1withRSA");
		}
	}

	@Test
	public void clientUtilSm2RequestThenConvert() throws Exception {
		KeyPair ca = CryptUtil.generateKeyPair("SM2", "256", null);
		File dir = dir("sm2-client");
		// -keyAlgorithm=SM2 switches ClientUtil to SM2 keys. The request's key info is turned into
		// an EC public key by Bouncy Castle's KeyFactory, for use as the certificate subject key.
		String[] files = { "-privatekeyFile=" + new File(dir, "c.key"), "-passwordFile=" + new File(dir, "c.pwd"), "-keyAlgorithm=SM2" };
		run("ClientUtil", "REQUEST", files, "-crtrequestFile=" + new File(dir, "c.csq"), "-subject=CN=SM2 CLIENT");
		PublicKey requested = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(
				new org.bouncycastle.pkcs.PKCS10CertificationRequest(Base64.decode(read(dir, "c.csq"))).getSubjectPublicKeyInfo().getEncoded()));
		Date now = new Date();
		byte[] cert = SM2CrtUtil.generateSM2Certificate("CN=SM2 CA", "CN=SM2 CLIENT", requested, ca.getPrivate(),
				"sm3WithSM2Encryption", "06", now, new Date(now.getTime() + DAY));
		FileUtil.save2file(Base64.encode(cert), new File(dir, "c.cer").getPath());
		// -encodeType=DER makes the PFX file raw DER, so unlike the RSA case it goes to
		// getPrivatekeyFromSM2PFX without Base64 decoding.
		run("ClientUtil", "CONVERT", files, "-certificateFile=" + new File(dir, "c.cer"), "-pfxFile=" + new File(dir, "c.pfx"), "-encodeType=DER");
		PrivateKey key = SM2CrtUtil.getPrivatekeyFromSM2PFX(read(dir, "c.pfx"), new String(read(dir, "c.pwd")).toCharArray());
		assertSignsFor(key, requested, "SM3withSM2");
		Assert.assertArrayEquals(cert, SM2CrtUtil.getCertFromSM2PFX(read(dir, "c.pfx"), null));
	}

	/** An unknown command word prints the usage (which ends the program) instead of failing. */
	@Test
	public void unknownCommandWordsPrintUsage() throws Exception {
		// Each row is tool, first word, second word: an unknown second word, an unknown first
		// word, and an unknown second word for the EC client.
		String[][] calls = { { "ECServerUtil", "PKI", "FOO" }, { "ECServerUtil", "FOO", "SELFSIGN" }, { "ECClientUtil", "PKI", "FOO" } };
		for (String[] call : calls) {
			// The tool runs in a child JVM with the same java binary and class path, because usage
			// ends the process and would stop the test runner if called in-process.
			ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), "com.lanvelix.baselib.crypto.util." + call[0], call[1], call[2]);
			File out = new File(dir("usage"), "out.txt");
			// Output and errors share one file in a fresh folder that is also the working
			// directory; the printed text serves as the assertion message, so a failure shows what
			// the tool said.
			int exit = builder.directory(out.getParentFile()).redirectErrorStream(true).redirectOutput(out).start().waitFor();
			String printed = new String(FileUtil.read4file(out.getPath()), "UTF-8");
			Assert.assertEquals(printed, 0, exit);
			Assert.assertTrue(printed, printed.startsWith("Usage: "));
		}
	}

	static void run(String tool, String command, String[] common, String... more) throws Exception {
		// The arguments are always PKI, the command, the shared options, then the extra ones; main
		// is found by reflection from the tool's simple name.
		Vector<String> args = new Vector<String>(Arrays.asList("PKI", command));
		args.addAll(Arrays.asList(common));
		args.addAll(Arrays.asList(more));
		Class.forName("com.lanvelix.baselib.crypto.util." + tool).getMethod("main", String[].class)
				.invoke(null, (Object) args.toArray(new String[0]));
	}

	static byte[] read(File dir, String name) throws Exception {
		return FileUtil.read4file(new File(dir, name).getPath());
	}
}
