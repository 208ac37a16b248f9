/*
 * Runs CSMPCryptoProcessor end to end through its key file. Each test makes a fresh properties
 * file under target/csmp-test and imports keys into it. It then checks PIN blocks, long PINs, ZMK
 * data encryption and MACs against values the test computes itself with the reference cipher enc
 * or the JCE. Many checks build a second processor on the same file, so they show that keys
 * persist in the file and not only in one object's memory. The helpers work on hex strings and
 * convert through HexUtil, and each test uses its own file, so the tests do not depend on their
 * order.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.algorithm.DESede;
import com.lanvelix.baselib.crypto.algorithm.SM4;
import com.lanvelix.baselib.crypto.exception.CSMPCryptoProcessorException;
import com.lanvelix.baselib.crypto.util.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Assert;
import org.junit.Test;

public class CSMPCryptoProcessorJobsTest {

	/**
	 * Every processor built through proc opens its key file with this password, so a key written
	 * by one processor can be read back by a fresh one in the same test.
	 */
	private static final String PASSWORD = "jobs-test-pass";
	private static final String PIN = "123456";
	/**
	 * The PAN has 19 digits, and clearPinBlock takes the 12 digits before the final check digit,
	 * 123456789012.
	 */
	private static final String PAN = "6222021234567890128";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The nanosecond suffix keeps paths from different calls and loop passes apart. The file
	 * itself is not created here, and the console test uses the returned path as a directory.
	 */
	static String newFile(String name, String ext) {
		File dir = new File("target/csmp-test");
		dir.mkdirs();
		return new File(dir, name + "-" + System.nanoTime() + ext).getPath();
	}

	static CSMPCryptoProcessor proc(String file) {
		return new CSMPCryptoProcessor(file, PASSWORD);
	}

	static String hex(byte[] data) {
		return HexUtil.binary2hex(data);
	}

	static byte[] bin(String hex) {
		return HexUtil.hex2binary(hex);
	}

	/**
	 * Returns two hex characters per byte, so randomHex(16) is the 32-character value used for
	 * every key in these tests.
	 */
	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	/**
	 * XORs byte by byte over the length of a, so b must be at least as long as a, or the loop
	 * indexes past the end of b and throws. For example, byte 0x0F XOR byte 0xFF gives 0xF0.
	 */
	static String xor(String a, String b) {
		byte[] x = bin(a), y = bin(b);
		for (int i = 0; i < x.length; i++) {
			x[i] ^= y[i];
		}
		return hex(x);
	}

	/**
	 * Yields a value that differs only in its first hex character: a leading 0 becomes 1 and any
	 * other leading character becomes 0, so A1C7 turns into 01C7. This guarantees a check value or
	 * MAC that cannot match.
	 */
	static String changed(String hex) {
		return (hex.charAt(0) == '0' ? "1" : "0") + hex.substring(1);
	}

	/**
	 * Appends F up to length and then cuts to length, so a longer input is truncated;
	 * padF("06123456", 16) gives 06123456FFFFFFFF.
	 */
	static String padF(String hex, int length) {
		StringBuilder sb = new StringBuilder(hex);
		while (sb.length() < length) {
			sb.append('F');
		}
		return sb.substring(0, length);
	}

	/**
	 * Reference cipher for expected values: "DES" selects DESede ECB and any other name selects
	 * SM4 ECB. Both are NoPadding with no IV, so the data must be whole blocks, 8 bytes for DESede
	 * and 16 for SM4.
	 */
	static byte[] enc(String alg, byte[] data, byte[] key) throws Exception {
		return "DES".equals(alg) ? DESede.encrypt(data, key, "DESede/ECB/NoPadding", null)
				: SM4.encrypt(data, key, "SM4/ECB/NOPadding", null);
	}

	/** Imports the key as two random components whose XOR is the key. */
	static void importKey(CSMPCryptoProcessor processor, String keyType, String key) throws Exception {
		// The component has as many bytes as the key, which xor needs; XOR-ing the two imported
		// halves in the processor gives key back.
		String component = randomHex(key.length() / 2);
		processor.importPlainKey(keyType, xor(key, component), component, null);
	}

	/** ISO 9564 format 0: 0, PIN length, PIN, F padding, XOR 0...0 and the 12 PAN digits before the check digit. */
	static String clearPinBlock(String pin, String pan, int hexLength) {
		// For the 19-digit PAN this takes indices 6 to 17, which is 123456789012. With hexLength
		// 16 the zero prefix is 0000 and PIN 123456 gives the field 06123456FFFFFFFF. The block is
		// therefore that field XOR 0000123456789012. The PIN length is written in hex, so a
		// 12-digit PIN starts with 0C.
		String account = pan.substring(pan.length() - 13, pan.length() - 1);
		String zeros = String.format("%0" + (hexLength - 12) + "d", 0);
		return xor(padF(String.format("%02X", pin.length()) + pin, hexLength), zeros + account);
	}

	/**
	 * Unlike the ISO block, the length here is two decimal digits and the PIN is hex-encoded as
	 * bytes in the platform default charset. Secr3t#Pin12 becomes 12Secr3t#Pin12, which is 14
	 * bytes or 28 hex characters. That is padded with F to 48 for DES (three 8-byte blocks) or to
	 * 64 for SM4 (two 16-byte blocks).
	 */
	static String longPinField(String longPin, int hexLength) {
		return padF(hex((String.format("%02d", longPin.length()) + longPin).getBytes()), hexLength);
	}

	static Properties load(String file) throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	/**
	 * Rewrites the whole key file with one entry changed and leaves the other entries as loaded.
	 */
	static void setProperty(String file, String key, String value) throws Exception {
		Properties props = load(file);
		props.setProperty(key, value);
		try (FileOutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}

	/** PIN blocks round-trip for DES and SM4 and the DES block is the ISO 9564-0 block under the PIK. */
	@Test
	public void pinBlockRoundTripDesAndSm4() throws Exception {
		String file = newFile("pin", ".key");
		String pikDes = randomHex(16);
		CSMPCryptoProcessor processor = proc(file);
		importKey(processor, "PIK_DES", pikDes);
		importKey(processor, "PIK_SM4", randomHex(16));

		// The expected value is the clear ISO block encrypted under the plain PIK by enc.
		// Decrypting through a new processor on the same file shows that the PIK was written to
		// the file.
		String des = processor.encryptPinblock(PIN, PAN, "DES");
		Assert.assertEquals(hex(enc("DES", bin(clearPinBlock(PIN, PAN, 16)), bin(pikDes))), des);
		Assert.assertEquals(PIN, proc(file).decryptPinblock(des, PAN, "DES"));
		String sm4 = processor.encryptPinblock(PIN, PAN, "SM4");
		// An SM4 block is one 16-byte block, 32 hex characters. Its exact value is not checked,
		// only that it decrypts back to the PIN.
		Assert.assertEquals(32, sm4.length());
		Assert.assertEquals(PIN, proc(file).decryptPinblock(sm4, PAN, "SM4"));
	}

	/** ALG_KEY in the key file picks the algorithm of the two-argument PIN block calls; other values are refused. */
	@Test
	public void defaultAlgorithmComesFromKeyFile() throws Exception {
		String file = newFile("alg", ".key");
		CSMPCryptoProcessor processor = proc(file);
		importKey(processor, "PIK_DES", randomHex(16));
		importKey(processor, "PIK_SM4", randomHex(16));
		// With no ALG_KEY entry in the file, the two-argument call must give the DES block.
		Assert.assertEquals(processor.encryptPinblock(PIN, PAN, "DES"), processor.encryptPinblock(PIN, PAN));

		// The same processor object is used after the file changes. The next assertion can pass
		// only if ALG_KEY is read from the file at call time, not once at construction.
		setProperty(file, "ALG_KEY", "SM4");
		String block = processor.encryptPinblock(PIN, PAN);
		Assert.assertEquals(processor.encryptPinblock(PIN, PAN, "SM4"), block);
		Assert.assertEquals(PIN, proc(file).decryptPinblock(block, PAN));

		// AES is neither of the two supported algorithms, so the two-argument call must throw.
		setProperty(file, "ALG_KEY", "AES");
		Assert.assertThrows(CSMPCryptoProcessorException.class, () -> processor.encryptPinblock(PIN, PAN));
	}

	/** ZMK data calls on a processor leave its PIK alone: results match those of fresh processors. */
	@Test
	public void zmkDataCallsDoNotDisturbPinBlocks() throws Exception {
		for (String alg : new String[] { "DES", "SM4" }) {
			String file = newFile("csss-" + alg, ".key");
			String zmk = randomHex(16);
			CSMPCryptoProcessor setup = proc(file);
			importKey(setup, "ZMK_" + alg, zmk);
			// The PIK goes in encrypted under the ZMK with no check value, and its plain value is
			// never kept. Results are therefore compared between processors instead of against
			// enc.
			setup.importEncryptedKey("PIK_" + alg, hex(enc(alg, bin(randomHex(16)), bin(zmk))), null, null);
			byte[] block = bin(randomHex(16));

			// first and second bracket a ZMK data call on one processor. Their equality with each
			// other and with fresh processors shows that CSSS_EncryptData left that processor's
			// PIK unchanged.
			CSMPCryptoProcessor one = proc(file);
			String first = one.encryptPinblock(PIN, PAN, alg);
			byte[] data = one.CSSS_EncryptData(block, alg);
			String second = one.encryptPinblock(PIN, PAN, alg);
			Assert.assertEquals(proc(file).encryptPinblock(PIN, PAN, alg), first);
			Assert.assertArrayEquals(proc(file).CSSS_EncryptData(block, alg), data);
			Assert.assertEquals(first, second);
		}
	}

	/** A ZMK merged from components is read back from the key file by a fresh processor as their XOR. */
	@Test
	public void zmkReadBackFromKeyFile() throws Exception {
		for (String alg : new String[] { "DES", "SM4" }) {
			String file = newFile("zmk-" + alg, ".key");
			String first = randomHex(16), second = randomHex(16);
			// The merging processor is discarded, so the checks below can only see the ZMK through
			// the file. The ZMK is expected to be the XOR of the two components.
			proc(file).importPlainKey("ZMK_" + alg, first, second, null);
			// 16 bytes is two DES blocks or one SM4 block, so the unpadded call needs no padding
			// for either algorithm.
			byte[] block = bin(randomHex(16));

			byte[] cipher = proc(file).CSSS_EncryptData(block, alg);
			Assert.assertArrayEquals(enc(alg, block, bin(xor(first, second))), cipher);
			Assert.assertArrayEquals(block, proc(file).CSSS_DecryptData(cipher, alg));
		}
	}

	/** Padded ZMK encryption round-trips data of any length; the unpadded call wants whole 8-byte blocks. */
	@Test
	public void paddedZmkDataRoundTripAndBlockRule() throws Exception {
		String file = newFile("pad", ".key");
		CSMPCryptoProcessor processor = proc(file);
		importKey(processor, "ZMK_DES", randomHex(16));
		importKey(processor, "ZMK_SM4", randomHex(16));
		// 18 bytes, a multiple of neither 8 nor 16.
		byte[] message = "transfer 12.30 CNY".getBytes("UTF-8");

		for (String alg : new String[] { "DES", "SM4" }) {
			byte[] cipher = processor.CSSS_EncryptData_Padding(message, alg);
			// Padding raises 18 bytes to whole blocks: 24 bytes for DES (three blocks) or 32 for
			// SM4 (two blocks).
			Assert.assertEquals("DES".equals(alg) ? 24 : 32, cipher.length);
			Assert.assertArrayEquals(message, proc(file).CSSS_DecryptData_padding(cipher, alg));
		}
		// 12 bytes is one and a half DES blocks, so the unpadded call must refuse it.
		Assert.assertThrows(CSMPCryptoProcessorException.class, () -> processor.CSSS_EncryptData(new byte[12], "DES"));
	}

	/** An encrypted PIK with the right check value is used; a wrong check value is refused and blanks the entry. */
	@Test
	public void importEncryptedKeyChecksCheckValue() throws Exception {
		String file = newFile("enc", ".key");
		String zmk = randomHex(16), pik = randomHex(16);
		CSMPCryptoProcessor processor = proc(file);
		importKey(processor, "ZMK_DES", zmk);
		String cipher = hex(enc("DES", bin(pik), bin(zmk)));

		// The check value is the PIK encrypting one 8-byte zero block, kept as all 16 hex
		// characters.
		String kcv = hex(enc("DES", new byte[8], bin(pik)));
		processor.importEncryptedKey("PIK_DES", cipher, kcv, null);
		Assert.assertEquals(hex(enc("DES", bin(clearPinBlock(PIN, PAN, 16)), bin(pik))),
				processor.encryptPinblock(PIN, PAN, "DES"));

		// Same ciphertext with the first hex character of the check value altered.
		Assert.assertThrows(CSMPCryptoProcessorException.class,
				() -> processor.importEncryptedKey("PIK_DES", cipher, changed(kcv), null));
		// After the refusal, PIK_DES is still present in the file but as an empty string, so the
		// good key imported just before is gone from the file.
		Assert.assertEquals("", load(file).getProperty("PIK_DES"));
	}

	/** A PIK refused for its check value is no longer used by the processor that refused it. */
	@Test
	public void refusedEncryptedKeyIsNotUsed() throws Exception {
		String file = newFile("enc-refused", ".key");
		CSMPCryptoProcessor processor = proc(file);
		importKey(processor, "ZMK_DES", randomHex(16));
		// The ciphertext and check value are random and no PIK existed before, so the refusal must
		// leave no usable PIK. The PIN block call after it has to throw.
		Assert.assertThrows(CSMPCryptoProcessorException.class,
				() -> processor.importEncryptedKey("PIK_DES", randomHex(16), "0123456789ABCDEF", null));
		Assert.assertThrows(CSMPCryptoProcessorException.class, () -> processor.encryptPinblock(PIN, PAN, "DES"));
	}


	/** importPlainKeyWithLMK accepts the right KCV (full for DES, a prefix for SM4) and refuses a wrong one. */
	@Test
	public void importPlainKeyWithLmkChecksKcv() throws Exception {
		CSMPCryptoProcessor processor = proc(newFile("lmk-kcv", ".key"));
		String des = randomHex(16), sm4 = randomHex(16), zero = randomHex(16);
		// The DES check value is all 16 hex characters of a zero block under the key. For SM4 only
		// the first 8 hex characters of a 16-byte zero block under the key are used.
		String desKcv = hex(enc("DES", new byte[8], bin(des)));
		String sm4Kcv = hex(enc("SM4", new byte[16], bin(sm4))).substring(0, 8);

		// The two components XOR back to des, so desKcv is the right value to match.
		processor.importPlainKeyWithLMK("DES", "PIK_DES", xor(des, zero), zero, desKcv, null);
		processor.importPlainKeyWithLMK("SM4", "PIK_SM4", xor(sm4, zero), zero, sm4Kcv, null);
		Assert.assertThrows(CSMPCryptoProcessorException.class,
				() -> processor.importPlainKeyWithLMK("DES", "PIK_DES", xor(des, zero), zero, changed(desKcv), null));
		Assert.assertThrows(CSMPCryptoProcessorException.class,
				() -> processor.importPlainKeyWithLMK("SM4", "PIK_SM4", xor(sm4, zero), zero, changed(sm4Kcv), null));
		// AES is refused even when no KCV is given to check.
		Assert.assertThrows(CSMPCryptoProcessorException.class,
				() -> processor.importPlainKeyWithLMK("AES", "PIK_DES", xor(des, zero), zero, null, null));
	}

	/** Long PINs: DES blocks (2- and 3-arg, LMK) under the PIK decrypt back; SM4 blocks XOR the 64-hex account. */
	@Test
	public void longPinJobs() throws Exception {
		String file = newFile("longpin", ".key");
		String pikDes = randomHex(16), pikSm4 = randomHex(16), account = randomHex(32);
		String longPin = "Secr3t#Pin12";
		CSMPCryptoProcessor processor = proc(file);
		importKey(processor, "PIK_DES", pikDes);
		importKey(processor, "PIK_SM4", pikSm4);

		String des = processor.encryptLongpin(longPin, "DES");
		Assert.assertEquals(hex(enc("DES", bin(longPinField(longPin, 48)), bin(pikDes))), des);
		// The two-argument call and the three-argument call with a null account give the same DES
		// block, so DES long PINs use no account.
		Assert.assertEquals(des, processor.encryptLongpin(longPin, "DES", null));
		Assert.assertEquals(longPin, proc(file).decryptLongpin(des, "DES"));
		// For SM4, the 64-hex field is XORed with the 64-hex account before it is encrypted under
		// the PIK.
		String sm4 = processor.encryptLongpin(longPin, "SM4", account);
		Assert.assertEquals(hex(enc("SM4", bin(xor(longPinField(longPin, 64), account)), bin(pikSm4))), sm4);

		String lmkFile = newFile("longpin-lmk", ".key");
		CSMPCryptoProcessor lmk = proc(lmkFile);
		// The second component is all zero bits, so the merged keys equal pikDes and pikSm4. The
		// LMK calls below must therefore reproduce des and sm4.
		lmk.importPlainKeyWithLMK("DES", "PIK_DES", pikDes, "00000000000000000000000000000000", null, null);
		lmk.importPlainKeyWithLMK("SM4", "PIK_SM4", pikSm4, "00000000000000000000000000000000", null, null);
		// The file holds each PIK in the stored form that encryptLongpinWithLMK takes as its last
		// argument.
		Properties keys = load(lmkFile);
		Assert.assertEquals(des, lmk.encryptLongpinWithLMK(longPin, "DES", null, keys.getProperty("PIK_DES")));
		Assert.assertEquals(sm4, lmk.encryptLongpinWithLMK(longPin, "SM4", account, keys.getProperty("PIK_SM4")));

		// a long PIN under a caller's LMK-protected key leaves the processor's own PIK in place
		processor.encryptLongpinWithLMK(longPin, "DES", null, hex(enc("DES", bin(randomHex(16)), "1234567890123456".getBytes())));
		// Each call gets a random key encrypted under the 16 ASCII bytes of the literal, and its
		// result is thrown away. Only the two equality checks after these calls matter.
		processor.encryptLongpinWithLMK(longPin, "SM4", account, hex(enc("SM4", bin(randomHex(16)), "1234567890123456".getBytes())));
		Assert.assertEquals(des, processor.encryptLongpin(longPin, "DES"));
		Assert.assertEquals(sm4, processor.encryptLongpin(longPin, "SM4", account));
	}

	/** Keys merged at the console under the default password read back in a later run; an unconfirmed password is not applied. */
	@Test
	public void consoleKeysReadBackInLaterRun() throws Exception {
		// The unique path is made absolute and used as the child process's working directory,
		// where the console writes its key files.
		File dir = new File(newFile("console", "")).getAbsoluteFile();
		dir.mkdirs();
		String pik1 = randomHex(16), pik2 = randomHex(16), zero = "00000000000000000000000000000000";
		// Starts the processor's main method in a separate JVM with this test's class path, so the
		// console runs as it would from a command line.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), CSMPCryptoProcessor.class.getName());
		// Output and errors are merged into console.txt, so the child never blocks on an unread
		// pipe.
		Process console = builder.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "console.txt")).start();
		// The whole scripted session is written at once. Each of pik1 and pik2 is followed by an
		// all-zero second component, and store2.key, pwA and pwB are entered between them.
		console.getOutputStream().write(("2\n1\n" + pik1 + "\n" + zero + "\n6\nstore2.key\npwA\npwB\n2\n1\n" + pik2 + "\n" + zero + "\n0\n").getBytes());
		// Closing stdin gives the console end of input after the script.
		console.getOutputStream().close();
		// Exit code 0 is required before the written files are read.
		Assert.assertEquals(0, console.waitFor());

		String block = clearPinBlock(PIN, PAN, 16);
		// Both files are opened with a null password. store2.key must therefore have been written
		// without pwA or pwB being applied, and each file must hold its own PIK.
		Assert.assertEquals(hex(enc("DES", bin(block), bin(pik1))), new CSMPCryptoProcessor(new File(dir, "store.key").getPath(), null).encryptPinblock(PIN, PAN, "DES"));
		Assert.assertEquals(hex(enc("DES", bin(block), bin(pik2))), new CSMPCryptoProcessor(new File(dir, "store2.key").getPath(), null).encryptPinblock(PIN, PAN, "DES"));
	}

	/**
	 * Returns [protected password, protected key]. The first is a random transport value encrypted
	 * under the ASCII bytes of the 16-character literal. The second is the PIK encrypted under
	 * that transport value.
	 */
	static String[] protectedPik(String pik) throws Exception {
		String transport = randomHex(16);
		return new String[] { hex(enc("DES", bin(transport), "CHANGE_ME_KEY_16".getBytes())),
				hex(enc("DES", bin(pik), bin(transport))) };
	}

	/** encryptPinblock_Pwd unwraps the PIK with the protected password; the block decrypts under that PIK. */
	@Test
	public void pinBlockWithProtectedPik() throws Exception {
		String file = newFile("pwd", ".key");
		String pik = randomHex(16);
		importKey(proc(file), "PIK_DES", pik);
		String[] pwdAndKey = protectedPik(pik);

		// The file's PIK_DES holds the same pik that was wrapped, so decrypting through the file
		// shows the unwrapped key was used.
		String block = proc(file).encryptPinblock_Pwd(PIN, PAN, "DES", pwdAndKey[0], pwdAndKey[1]);
		Assert.assertEquals(PIN, proc(file).decryptPinblock(block, PAN, "DES"));
	}

	/** encryptPinblock_pwd reads [PWD]PIK and [KEY]PIK from a keystore file and takes SM4 from a name ending in SM4. */
	@Test
	public void pinBlockFromKeystoreFile() throws Exception {
		String file = newFile("pwd-file", ".key");
		String pik = randomHex(16);
		// Both PIK entries get the same value, so decrypting with the algorithm named by the file
		// extension shows which algorithm the call chose.
		importKey(proc(file), "PIK_DES", pik);
		importKey(proc(file), "PIK_SM4", pik);
		String[] pwdAndKey = protectedPik(pik);

		for (String alg : new String[] { "DES", "SM4" }) {
			String keystore = newFile("keystore", "." + alg.toLowerCase());
			try (FileOutputStream out = new FileOutputStream(keystore)) {
				// Each label line ends in = and its value sits on the following line.
				out.write(("[PWD]PIK=\n" + pwdAndKey[0] + "\n[KEY]PIK=\n" + pwdAndKey[1] + "\n").getBytes());
			}
			String block = proc(file).encryptPinblock_pwd(PIN, PAN, keystore);
			Assert.assertEquals(PIN, proc(file).decryptPinblock(block, PAN, alg));
		}
	}

	/**
	 * Reference ANSI9.9 MAC. The 32-hex key k1k2 is extended to k1k2k1 for 24-byte DESede. The
	 * data is zero-padded to a multiple of 8 and run through CBC with a zero IV, and the last
	 * 8-byte block is the MAC. For the 22-byte data below, (22 + 7) / 8 * 8 = 24.
	 */
	static String cbcMac(byte[] data, String key16) throws Exception {
		byte[] key = bin(key16 + key16.substring(0, 16));
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		byte[] out = cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		return hex(Arrays.copyOfRange(out, out.length - 8, out.length));
	}

	/** DES MACs (ANSI9.9, ANSI9.19) verify and a changed MAC fails; ANSI9.9 is the 3DES CBC-MAC over zero-padded data. */
	@Test
	public void desMacGenerateAndVerify() throws Exception {
		String file = newFile("mac", ".key");
		String mak = randomHex(16);
		importKey(proc(file), "MAK_DES", mak);
		byte[] data = "amount=100.00&pan=6222".getBytes("UTF-8");

		// Only ANSI9.9 is compared with cbcMac. Both modes are checked through verify, and a MAC
		// changed in its first hex character must fail.
		Assert.assertEquals(cbcMac(data, mak), proc(file).generateMac(data, "ANSI9.9", null));
		for (String mode : new String[] { "ANSI9.9", "ANSI9.19" }) {
			String mac = proc(file).generateMac(data, mode, null, "DES");
			Assert.assertTrue(proc(file).verifyMac(data, mode, null, mac));
			Assert.assertFalse(proc(file).verifyMac(data, mode, null, changed(mac)));
		}
	}

	/** ANSI9.19 is the X9.19 retail MAC (DES-CBC under K1, decrypt K2, encrypt K1): ISO 9797-1 MAC algorithm 3 vector. */
	@Test
	public void ansi919IsRetailMac() throws Exception {
		String file = newFile("mac919", ".key");
		// The second component is zero bits, so the MAK is the first component. The data is 24
		// ASCII bytes, three whole blocks, so padding plays no part in the expected MAC.
		proc(file).importPlainKey("MAK_DES", "0123456789ABCDEFFEDCBA9876543210", "00000000000000000000000000000000", null);
		byte[] data = "Now is the time for all ".getBytes("US-ASCII");
		Assert.assertEquals("a1c72e74ea3fa9b6", proc(file).generateMac(data, "ANSI9.19", null, "DES"));
	}

	/** Lower-case key types are read back; unknown MAC algorithms are refused; MACs verify in upper case; an empty keystore is reported. */
	@Test
	public void keyTypeCaseMacRulesAndEmptyKeystore() throws Exception {
		String file = newFile("case", ".key");
		String zmk = randomHex(16), pik = randomHex(16);
		// Key types are imported in lower case, for both the plain ZMK and the KCV-checked PIK,
		// while the PIN block call asks for DES by its upper-case name.
		importKey(proc(file), "zmk_des", zmk);
		proc(file).importEncryptedKey("pik_des", hex(enc("DES", bin(pik), bin(zmk))), hex(enc("DES", new byte[8], bin(pik))), null);
		Assert.assertEquals(hex(enc("DES", bin(clearPinBlock(PIN, PAN, 16)), bin(pik))), proc(file).encryptPinblock(PIN, PAN, "DES"));

		String macFile = newFile("case-mac", ".key");
		proc(macFile).importPlainKey("mak_des", "0123456789ABCDEFFEDCBA9876543210", "00000000000000000000000000000000", null);
		byte[] data = "Now is the time for all ".getBytes("US-ASCII");
		// generateMac returns this MAC in lower case, as ansi919IsRetailMac shows, so verifyMac
		// must accept the upper-case form.
		Assert.assertTrue(proc(macFile).verifyMac(data, "ANSI9.19", null, "A1C72E74EA3FA9B6", "DES"));
		Assert.assertThrows(CSMPCryptoProcessorException.class, () -> proc(macFile).generateMac(data, "ANSI9.9", null, "AES"));

		String keystore = newFile("keystore-empty", ".des");
		// Creates a zero-length keystore, which must be refused with exactly the message below.
		new FileOutputStream(keystore).close();
		Assert.assertEquals("keystore is null", Assert.assertThrows(CSMPCryptoProcessorException.class,
				() -> proc(file).encryptPinblock_pwd(PIN, PAN, keystore)).getMessage());
	}
}
