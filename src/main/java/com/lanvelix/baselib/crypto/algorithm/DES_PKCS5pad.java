package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.exception.DESException;
import com.lanvelix.baselib.crypto.exception.DESedeException;

/**
 * 功能：	DES对称加密接口封装（单倍长DES，ECB模式，PKCS5Padding填充）
 * 		Single DES encryption (ECB mode, PKCS#5 padding).
 * 		密文为8字节的整数倍，可由 DES.decrypt 解密后自行去除填充。
 * 		The ciphertext is a multiple of 8 bytes and can be read by DES.decrypt (padding left to the caller).
 */
public class DES_PKCS5pad {

	// ECB模式，PKCS5Padding填充 / ECB mode, PKCS#5 padding
	private static final String DESede_ECB_PKCS5Padding = "DESede/ECB/PKCS5Padding";

	// DES密钥长度（字节） / DES key length in bytes
	private static final int DES_KEY_LENGTH = 8;

	/**
	 * @description 加密（ECB模式／PKCS5Padding填充）
	 *              Encrypt with single DES (ECB mode, PKCS#5 padding)
	 * @param data
	 *            消息明文（任意长度） / plaintext of any length
	 * @param key
	 *            加密密钥（8字节） / 8-byte DES key
	 * @return cryptograph 消息加密密文 / ciphertext
	 * @throws DESException
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws DESException {
		// 验证消息明文
		if (data == null) {
			throw new DESException("parameter data cann't be null");
		}
		// 验证加密密钥
		if (key == null) {
			throw new DESException("parameter key cann't be null");
		}
		if (key.length != DES_KEY_LENGTH) {
			throw new DESException("parameter key must be " + DES_KEY_LENGTH + " bytes");
		}

		try {
			// 8字节密钥经DESede扩展为 K|K|K，即单倍长DES；PKCS5填充与分组长度8字节的DES一致
			// an 8-byte key is expanded by DESede to K|K|K (single DES); PKCS#5 padding is the same for 8-byte blocks
			return DESede.encrypt(data, key, DESede_ECB_PKCS5Padding, null);
		} catch (DESedeException e) {
			throw new DESException("fail to encrypt data", e);
		}
	}
}
