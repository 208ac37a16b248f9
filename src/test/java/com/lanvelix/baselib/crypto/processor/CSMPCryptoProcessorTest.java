/*
 * JUnit 4 tests drive CSMPCryptoProcessor, which setUp opens from a key store file and its
 * password before each test. They cover plain, LMK-mode and ciphertext key import, DES and SM4 PIN
 * block round trips, MAC generation and verification, and long-PIN encryption and decryption
 * checked against fixed hex vectors. The annotated tests catch any exception, print it and call
 * Assert.fail, so a thrown error is reported as a failure with its message.
 */
package com.lanvelix.baselib.crypto.processor;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CSMPCryptoProcessorTest {
	
	// 密钥库文件
	String keyFile = null;
	// 密钥库口令
	String password = null;
	// 密码服务组件
	CSMPCryptoProcessor processor = null;
	String pinblockCipherData = null;
	String sm4PinblockCipherData = null;
	String accountNumber = null;
	
	/**
	 * 准备工作。
	 * <p>
	 * 初使化密钥库密码服务组件。
	 * </p>
	 */
	@Before
	public void setUp() throws Exception {
		keyFile = "d:\\store.key";
		password = "123k123idfefadf";
		// A new processor is built before every test, so no test sees state left by another; if
		// construction throws, setUp fails and the test does not run.
		processor = new CSMPCryptoProcessor(keyFile, password);
	}

	/**
	 * 测试明文导入密钥。
	 */
	@Test
	public void testImportPlainKey() {
		// Both imports pass 32-hex-digit values and a null last argument; assertTrue(true) adds no
		// check, so the test passes exactly when neither call throws.
		try {
			// DES ZMK明文导入
			processor.importPlainKey("ZMK_DES",
					"01010101010101010101010101010101",
					"00000000000000000000000000000000", null);
			// SM4 PIK明文导入
			processor.importPlainKey("PIK_SM4",
					"01010101010101010101010101010101",
					"00000000000000000000000000000000", null);
			Assert.assertTrue(true);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}

	/**
	 * 测试明文+LMK模式下导入密钥
	 */
	@Test
	public void testImportPlainKeyWithLMK() {
		// DES values are 16 hex digits (8 bytes) and SM4 values 32 hex digits (16 bytes), matching
		// each algorithm's key and block size; success again means no exception.
		try {
			// DES PIK
			processor.importPlainKeyWithLMK(
					"DES", 
					"PIK_DES",
					"8080808080808080",
					"0000000000000000",
					"0A5F757DAF94D539", 
					null);
			
			// SM4 PIK
			processor.importPlainKeyWithLMK(
					"SM4", 
					"PIK_SM4",
					"80808080808080808080808080808080",
					"00000000000000000000000000000000",
					"225CF594C18A89C9AE6F158BA4BF08B8", 
					null);
			Assert.assertTrue(true);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}

	/**
	 * 测试密文导入密钥
	 */
	@Test
	public void testImportEncryptedKey() {
		// The MAK ciphertext is 48 hex digits against 32 for the PIK, so this test checks that
		// both lengths import without an exception.
		try {
			// DES PIK
			processor.importEncryptedKey("PIK_DES",
					"097AF82E756A6164C28ADEADBAF505AE", "354944596F68227D", null);
			// DES MAK
			processor.importEncryptedKey("MAK_DES",
					"F92A620AB4F58DA08D9BAB1C103155637C5C4E8633F36033", "F5531756FF1DCD3F", null);
			Assert.assertTrue(true);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}

	/**
	 * 测试Pinblock的加密和解密。
	 */
	@Test
	public void testPinblock() {
		System.out.println("-----testPinblock begin-----");
		try {
			// A 12-digit PIN and a 13-digit account number are used, and the same account number
			// and algorithm go to both encrypt and decrypt so the round trip can be compared with
			// the original PIN.
			String sPin = "123456789012";
			String accNum = "1234567890123";
			
			// DES Pinblock
			String desPinblockCipher = processor.encryptPinblock(sPin, accNum, "DES");
			System.out.println("desPinblockCipher:" + desPinblockCipher);
			Assert.assertNotNull(desPinblockCipher);
			String desPin = processor.decryptPinblock(desPinblockCipher, accNum, "DES");
			System.out.println("desPin:" + desPin);
			Assert.assertTrue(sPin.equalsIgnoreCase(desPin));

			// SM4 Pinblock
			String sm4PinblockCipher = processor.encryptPinblock(sPin, accNum, "SM4");
			System.out.println("sm4PinblockCipher:" + sm4PinblockCipher);
			Assert.assertNotNull(sm4PinblockCipher);
			String sm4Pin = processor.decryptPinblock(sm4PinblockCipher, accNum, "SM4");
			System.out.println("sm4Pin:" + sm4Pin);
			Assert.assertTrue(sPin.equalsIgnoreCase(sm4Pin));
			
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		System.out.println("-----testPinblock end-----");
	}
	
	/**
	 * 测试Mac值计算。
	 */
	@SuppressWarnings("unused")
	public void testGenerateMac() {
		System.out.println("-----testGenerateMac begin-----");
		try {
			// The message is 34 ASCII bytes, which does not fill whole 8-byte blocks, and the
			// 8-byte IV matches the DES block size.
			byte[] message = "qazwsxcderftfvyhnju!@#$^%&*()-=dfe".getBytes();
			byte[] iv = "abcdefqt".getBytes();
			
			String hexDesANSI99Mac = processor.generateMac(message, "ANSI9.9", iv, "DES");
			System.out.println("hexDesANSI99Mac:" + hexDesANSI99Mac);
			String hexDesANSI919Mac = processor.generateMac(message, "ANSI9.19", iv, "DES");
			System.out.println("hexDesANSI919Mac:" + hexDesANSI919Mac);
			Assert.assertTrue("19134561fd30f49e".equalsIgnoreCase(hexDesANSI99Mac));
			Assert.assertTrue("6712d4485f3cf8bd".equalsIgnoreCase(hexDesANSI919Mac));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----testGenerateMac end-----");
	}
	
	/**
	 * 测试Mac值验证。
	 */
	@SuppressWarnings("unused")
	public void testVerifyMac() {
		System.out.println("-----testVerifyMac begin-----");
		try {
			byte[] message = "qazwsxcderftfvyhnju!@#$^%&*()-=dfe".getBytes();
			byte[] iv = "abcdefqt".getBytes();
			
			// These are the same MAC values asserted in testGenerateMac, so generation and
			// verification are checked against one set of vectors.
			String hexDesANSI99MacValue = "19134561fd30f49e";
			String hexDesANSI919MacValue = "6712d4485f3cf8bd";
			
			boolean isCorrectDesANSI99Mac = processor.verifyMac(message, "ANSI9.9", iv, hexDesANSI99MacValue, "DES");
			boolean isCorrectDesANSI919Mac = processor.verifyMac(message, "ANSI9.19", iv, hexDesANSI919MacValue, "DES");
			Assert.assertTrue(isCorrectDesANSI99Mac);
			Assert.assertTrue(isCorrectDesANSI919Mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----testVerifyMac end-----");
	}
	
	/**
	 * 测试长密码加密。
	 */
	@SuppressWarnings("unused")
	public void testEncryptLongpin() {
		System.out.println("-----testEncryptLongpin begin-----");
		try {
			// The 20-character PIN is expected to give 48 hex digits, which is 24 bytes or three
			// 8-byte DES blocks.
			String longpin = "1q2w3e4*REt;565y90i0";
			System.out.println("long pin:" + longpin);
			
			String result = processor.encryptLongpin(longpin, "DES");
			System.out.println("long pin cipher:" + result);
			Assert.assertTrue("f7c7a9326b6b00d21b3f2cd6235def3267d2124c2adee3b6".equalsIgnoreCase(result));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----testEncryptLongpin end-----");
	}
	
	/**
	 * LMK模式测试长密码加密
	 */
	@Test
	public void testEncryptLongpinWithLMK(){
		System.out.println("-----testEncryptLongpinWithLMK begin-----");
		try {
			// Test DES 
			String pinblock_des = processor.encryptLongpinWithLMK("1234567890abcdeabcde", "DES", "6222212345678904321", "a90d3e6b3594d122");
			System.out.println("pinblock_des: " + pinblock_des);
			Assert.assertTrue("EA06450AD59A30FD46B8408BCD64E2E2FC5D13EAD6B60BAC".equalsIgnoreCase(pinblock_des));
			
			// Test SM4
			String pinblock_sm4 = processor.encryptLongpinWithLMK("1234567890abcdeabcde12345678", "SM4", "ABCDEF1234567890ABCDEF1234567890ABCDEF1234567890ABCDEF1234567890", "5f0889befe13e078dc03c00b0ea04ad9");
			System.out.println("pinblock_sm4: " + pinblock_sm4);
			Assert.assertTrue("EA2FE5097C1A60B074D74E125CDC3E759778DFC8ED0331C356896BB3B3C336B8".equalsIgnoreCase(pinblock_sm4));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		System.out.println("-----testEncryptLongpinWithLMK end-----");
	}
	
	/**
	 * 测试长密码解密。
	 */
	@SuppressWarnings("unused")
	public void testDecryptLongpin() {
		System.out.println("-----testDecryptLongpin begin-----");
		try {
			// This ciphertext is the uppercase form of the value expected in testEncryptLongpin,
			// and the expected plaintext is that test's input, so both directions share one
			// vector.
			String encryptedLongpinblock = "F7C7A9326B6B00D21B3F2CD6235DEF3267D2124C2ADEE3B6";
			System.out.println("encryptedLongpinblock:" + encryptedLongpinblock);
			
			String result = processor.decryptLongpin(encryptedLongpinblock, "DES");
			System.out.println("decrypted long pin:" + result);
			Assert.assertTrue("1q2w3e4*REt;565y90i0".equalsIgnoreCase(result));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("-----testDecryptLongpin end-----");
	}
}
