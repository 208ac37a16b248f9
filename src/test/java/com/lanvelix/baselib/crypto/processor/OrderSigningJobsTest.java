/*
 * Signs and verifies orders with ECCryptoProcessor and EBCryptoProcessor, and round-trips vouchers
 * with VoucherCryptoProcessor. Every key and certificate is made in-process by selfSign, which has
 * ECServerUtil write a self-signed set into a new directory under target/order-signing. A
 * processor gets its signer either by loading that directory or from the certificate and key bytes
 * passed to it directly. Untrusted signers, tampered orders, wrong passwords or certificates,
 * missing certificates and the wrong sender must each end in an exception.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.ECServerUtil;
import com.lanvelix.baselib.crypto.util.FileUtil;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class OrderSigningJobsTest {

	private static final byte[] ORDER = "<order><price>100.00</price></order>".getBytes();

	/** Writes a self-signed certificate, key, password file and PFX with ECServerUtil PKI SELFSIGN. */
	static File selfSign(String name, String subject, String... options) throws Exception {
		// The nanosecond suffix gives each call its own directory. The file names come first as
		// -name=value options, and the caller's options, such as -password, -strength or
		// -keyAlgorithm, are appended after them.
		File dir = new File("target/order-signing/" + name + System.nanoTime());
		dir.mkdirs();
		Vector<String> parameters = new Vector<String>(Arrays.asList("-subject=" + subject,
				"-privatekeyFile=" + new File(dir, "ecserver.key"), "-certificateFile=" + new File(dir, "ecserver.cer"),
				"-passwordFile=" + new File(dir, "ecserver.pwd"), "-pfxfile=" + new File(dir, "ecserver.pfx")));
		parameters.addAll(Arrays.asList(options));
		ECServerUtil.sign(parameters);
		return dir;
	}

	static byte[] read(File dir, String file) throws Exception {
		return FileUtil.read4file(new File(dir, file).getPath());
	}

	@Test
	public void ecProcessorSignsAndVerifiesRsaAndSm2Orders() throws Exception {
		File[] dirs = { selfSign("ec-rsa", "CN=EC RSA SIGNER,O=ACME", "-password=rsa-pass", "-strength=1024"),
				selfSign("ec-sm2", "CN=EC SM2 SIGNER,O=ACME", "-password=sm2-pass", "-keyAlgorithm=SM2",
						"-signatureAlgorithm=SM3withSM2") };
		for (File dir : dirs) {
			ECCryptoProcessor processor = new ECCryptoProcessor();
			processor.setCertificateDirectory(dir.getPath());
			processor.addTrustedCertificate(read(dir, "ecserver.cer"));
			// Signs with the key and certificate loaded from the directory. The result is Base64,
			// which the tamper test decodes.
			byte[] signature = processor.sign(ORDER);

			Assert.assertArrayEquals(ORDER, processor.verify(signature));
			Assert.assertArrayEquals(ORDER, processor.getOrderMessage(signature));
			X509Certificate signer = processor.getSignerCertificate(signature);
			// The .cer file holds Base64 text, and the signer certificate read from the signature
			// must equal its decoded DER.
			Assert.assertArrayEquals(Base64.decode(read(dir, "ecserver.cer")), signer.getEncoded());
		}
	}

	@Test
	public void ecProcessorRejectsUntrustedSignerAndTamperedOrder() throws Exception {
		File dir = selfSign("ec-untrusted", "CN=EC UNTRUSTED,O=ACME", "-password=pw", "-strength=1024");
		ECCryptoProcessor processor = new ECCryptoProcessor();
		processor.setCertificateDirectory(dir.getPath());
		byte[] signature = processor.sign(ORDER);
		// No certificate has been trusted yet, so verify must throw even for an unaltered
		// signature.
		try {
			processor.verify(signature);
			Assert.fail("signer is not trusted");
		} catch (Exception expected) {
		}
		processor.addTrustedCertificate(read(dir, "ecserver.cer"));
		// The order appears as plain bytes inside the signature's DER. Flipping the low bit of its
		// first byte turns < into =, and the re-encoded signature must then fail.
		byte[] der = Base64.decode(signature);
		int at = indexOf(der, ORDER);
		der[at] ^= 1;
		try {
			processor.verify(Base64.encode(der));
			Assert.fail("tampered order verified");
		} catch (Exception expected) {
		}
	}

	@Test
	public void ecProcessorTakesAPlainSm2Key() throws Exception {
		// No -password is given, so the key file is plain PKCS#8 in Base64 and can be parsed
		// directly below.
		File dir = selfSign("ec-sm2-plain", "CN=EC SM2 PLAIN,O=ACME", "-keyAlgorithm=SM2", "-signatureAlgorithm=SM3withSM2");
		ECCryptoProcessor processor = new ECCryptoProcessor();
		processor.setSignerCertificate(read(dir, "ecserver.cer"));
		processor.addTrustedCertificate(read(dir, "ecserver.cer"));
		java.security.interfaces.ECPrivateKey key = (java.security.interfaces.ECPrivateKey) java.security.KeyFactory
				.getInstance("EC", new org.bouncycastle.jce.provider.BouncyCastleProvider())
				.generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(Base64.decode(read(dir, "ecserver.key"))));
		// The plain key form is the private scalar S as exactly 32 unsigned big-endian bytes,
		// Base64-encoded.
		processor.setSignerPlainPrivatekey(Base64.encode(org.bouncycastle.util.BigIntegers.asUnsignedByteArray(32, key.getS())), "SM2");
		Assert.assertArrayEquals(ORDER, processor.verify(processor.sign(ORDER)));
	}

	@Test
	public void ebProcessorVerifiesAttachedAndDetachedWithAndWithoutCertificate() throws Exception {
		File dir = selfSign("eb-rsa", "CN=EB RSA SIGNER,O=ACME", "-password=eb-pass", "-strength=1024");
		EBCryptoProcessor processor = new EBCryptoProcessor();
		processor.setCertificateDirectory(dir.getPath());
		processor.addTrustedCertificate(read(dir, "ecserver.cer"));
		byte[] certificate = read(dir, "ecserver.cer");

		// The third argument selects attached content: attached signatures verify with a null
		// order, and detached ones need ORDER passed in. With true as the second argument the
		// certificate travels in the signature, so verify works with or without one passed.
		byte[] attached = processor.sign(ORDER, true, true);
		processor.verify(attached, null, null);
		processor.verify(attached, null, certificate);
		Assert.assertArrayEquals(ORDER, processor.getOrderMessage(attached));
		Assert.assertArrayEquals(Base64.decode(certificate), processor.getSignerCertificate(attached).getEncoded());

		byte[] detached = processor.sign(ORDER, true, false);
		processor.verify(detached, ORDER, null);
		processor.verify(detached, ORDER, certificate);
		try {
			processor.verify(detached, "<order><price>1.00</price></order>".getBytes(), certificate);
			Assert.fail("detached signature verified against another order");
		} catch (Exception expected) {
		}
	}

	@Test
	public void ebProcessorWithoutChainNeedsTheCertificate() throws Exception {
		File dir = selfSign("eb-nochain", "CN=EB NO CHAIN,O=ACME", "-password=pw", "-strength=1024");
		EBCryptoProcessor processor = new EBCryptoProcessor();
		processor.setSignerCertificate(read(dir, "ecserver.cer"));
		processor.setSignerPrivatekey(read(dir, "ecserver.key"), "pw");
		// With false as the second argument the signature carries no signer certificate, so verify
		// must be given one.
		byte[] signature = processor.sign(ORDER, false, true);
		processor.verify(signature, null, read(dir, "ecserver.cer"));
		try {
			processor.verify(signature, null, null);
			Assert.fail("a signature without certificate verified without one");
		} catch (Exception expected) {
		}
	}

	@Test
	public void certificateDirectoryWithAWrongPasswordOrCertificateIsRefused() throws Exception {
		File dir = selfSign("dir-refused", "CN=DIR REFUSED,O=ACME", "-password=pw", "-strength=1024");
		// The real password is saved first, so the second case can restore it while breaking the
		// certificate.
		byte[] password = read(dir, "ecserver.pwd");
		// Two bad pairs are tried: a wrong password with the real certificate, then the real
		// password with text that is no certificate. Each pair overwrites the files, and both
		// processor types must refuse the directory.
		for (byte[][] files : new byte[][][] { { "wrong".getBytes(), read(dir, "ecserver.cer") },
				{ password, "not a certificate".getBytes() } }) {
			FileUtil.save2file(files[0], new File(dir, "ecserver.pwd").getPath());
			FileUtil.save2file(files[1], new File(dir, "ecserver.cer").getPath());
			try {
				new ECCryptoProcessor().setCertificateDirectory(dir.getPath());
				Assert.fail("EC: directory accepted with " + new String(files[0]) + ", " + new String(files[1]));
			} catch (Exception expected) {
			}
			try {
				new EBCryptoProcessor().setCertificateDirectory(dir.getPath());
				Assert.fail("EB: directory accepted with " + new String(files[0]) + ", " + new String(files[1]));
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void voucherRoundTripWithEncryptedAndPlainKeys() throws Exception {
		File sender = selfSign("voucher-sender", "CN=VOUCHER SENDER", "-password=s-pass", "-strength=1024");
		// The receiver gets no password, which is why decode passes null for its key.
		File receiver = selfSign("voucher-receiver", "CN=VOUCHER RECEIVER", "-strength=1024");
		VoucherCryptoProcessor processor = new VoucherCryptoProcessor();
		byte[] voucher = "voucher 0001: 100.00".getBytes();

		byte[] encoded = processor.encode(voucher, read(sender, "ecserver.key"), "s-pass".toCharArray(),
				read(sender, "ecserver.cer"), read(receiver, "ecserver.cer"));
		// The plain voucher bytes must not occur anywhere in the decoded structure, so the content
		// is not carried in the clear.
		Assert.assertEquals(-1, indexOf(Base64.decode(encoded), voucher));
		Assert.assertArrayEquals(voucher,
				processor.decode(encoded, read(receiver, "ecserver.key"), null, read(sender, "ecserver.cer")));
		try {
			// Giving the receiver's own certificate as the sender's must fail the signature check.
			processor.decode(encoded, read(receiver, "ecserver.key"), null, read(receiver, "ecserver.cer"));
			Assert.fail("voucher verified against the wrong sender");
		} catch (Exception expected) {
		}
	}

	/**
	 * Tries each start offset in turn and returns the first match, or -1 if none. An empty part
	 * matches at 0.
	 */
	static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}
}
