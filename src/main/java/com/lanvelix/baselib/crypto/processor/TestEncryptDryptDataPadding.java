/*
 * Runs CSMPCryptoProcessor's padded symmetric encryption and decryption from a main method, once
 * with the algorithm name "sm4" and once with "DES". Each helper builds a new processor from a key
 * file path and password, calls the padded encrypt or decrypt method, and prints the result.
 * Ciphertext is printed as hex through HexUtil, and plaintext is printed as a String. main passes
 * fixed hex ciphertexts to the decrypt helpers instead of the output of the encrypt calls, so each
 * encrypt/decrypt pair runs independently and may use different data.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.exception.CSMPCryptoProcessorException;
import com.lanvelix.baselib.crypto.util.HexUtil;

public class TestEncryptDryptDataPadding {

	public static void DataEncrypt(String keyfile, String password,
			byte[] message) throws CSMPCryptoProcessorException {
		// A new processor is opened on every call, so the key file is read once per operation and
		// nothing is shared between helpers.
		CSMPCryptoProcessor processor = new CSMPCryptoProcessor(
				keyfile, password);

		// 填充加密
		byte[] result = processor.CSSS_EncryptData_Padding(message, "sm4");
		System.out.println("国密加密result=" + HexUtil.binary2hex(result));
	}

	public static void DataDecrypt(String keyfile, String password, byte[] message)
			throws CSMPCryptoProcessorException {
		CSMPCryptoProcessor processor = new CSMPCryptoProcessor(
				keyfile, password);

		// 填充解密
		byte[] result1 = processor
				.CSSS_DecryptData_padding(message, "sm4");
		// new String uses the platform default charset, so non-ASCII plaintext can print
		// differently on different machines.
		System.out.println("国密解密result=" + new String(result1));
	}
	public static void DataEncrypt_BM(String keyfile, String password,
			byte[] message) throws CSMPCryptoProcessorException {
		CSMPCryptoProcessor processor = new CSMPCryptoProcessor(
				keyfile, password);

		byte[] result = processor.CSSS_EncryptData_Padding(message, "DES");
		System.out.println("标密加密result=" + HexUtil.binary2hex(result));
	}

	public static void DataDecrypt_BM(String keyfile, String password, byte[] message)
			throws CSMPCryptoProcessorException {
		CSMPCryptoProcessor processor = new CSMPCryptoProcessor(
				keyfile, password);

		byte[] result1 = processor
				.CSSS_DecryptData_padding(message, "DES");
		System.out.println("标密解密result=" + new String(result1));
	}

	public static void main(String[] args) throws CSMPCryptoProcessorException {
		// 使用字符串加密
		DataEncrypt("E:\\20170522space\\1.key", "123456",
				("123456789w").getBytes());
		// The hex literal must be a whole number of cipher blocks, because the padded decrypt
		// expects padded input.
		DataDecrypt("E:\\20170522space\\1.key", "123456",
				HexUtil.hex2binary("bda01fc7d21c9ca237e5cd352564c3f0"));
		
		DataEncrypt_BM("E:\\20170522space\\store.key", "123456",
			("123456789").getBytes());
		DataDecrypt_BM("E:\\20170522space\\store.key", "123456",
				HexUtil.hex2binary("d07a09fe71d78c3c37c639cc2cab215d"));

	}
}
