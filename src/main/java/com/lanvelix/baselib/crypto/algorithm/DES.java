package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.exception.DESException;
import com.lanvelix.baselib.crypto.exception.DESedeException;

/**
 * 功能：	DES对称加密、解密接口封装（单倍长DES，ECB模式，无填充）
 * 		Single DES encryption/decryption (ECB mode, no padding).
 * 		数据长度必须为8字节的整数倍，由调用方自行填充及去除填充。
 * 		The data length must be a multiple of 8 bytes; callers pad and trim themselves.
 */
public class DES {

	// DES密钥长度（字节） / DES key length in bytes
	private static final int DES_KEY_LENGTH = 8;

	// DES分组长度（字节） / DES block length in bytes
	private static final int DES_BLOCK_LENGTH = 8;

	/**
	 * @description 加密（ECB模式／无填充）
	 *              Encrypt with single DES (ECB mode, no padding)
	 * @param data
	 *            消息明文，长度须为8字节的整数倍 / plaintext, a multiple of 8 bytes
	 * @param key
	 *            加密密钥（8字节） / 8-byte DES key
	 * @return cryptograph 消息加密密文 / ciphertext
	 * @throws DESException
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws DESException {
		check(data, key);

		try {
			// 8字节密钥经DESede扩展为 K|K|K，即单倍长DES
			// an 8-byte key is expanded by DESede to K|K|K, which is single DES
			return DESede.encrypt(data, key, DESede.DESede_ECB_NoPadding, null);
		} catch (DESedeException e) {
			throw new DESException("fail to encrypt data", e);
		}
	}

	/**
	 * @description 解密（ECB模式／无填充）
	 *              Decrypt with single DES (ECB mode, no padding)
	 * @param data
	 *            消息密文，长度须为8字节的整数倍 / ciphertext, a multiple of 8 bytes
	 * @param key
	 *            解密密钥（8字节） / 8-byte DES key
	 * @return message 明文消息（含调用方的填充） / plaintext (still carrying the caller's padding)
	 * @throws DESException
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws DESException {
		check(data, key);

		try {
			// 8字节密钥经DESede扩展为 K|K|K，即单倍长DES
			// an 8-byte key is expanded by DESede to K|K|K, which is single DES
			return DESede.decrypt(data, key, DESede.DESede_ECB_NoPadding, null);
		} catch (DESedeException e) {
			throw new DESException("fail to decrypt data", e);
		}
	}

	/**
	 * 验证数据（8字节的整数倍）及密钥（8字节）
	 * Checks the data (a multiple of 8 bytes) and the key (8 bytes)
	 */
	private static void check(byte[] data, byte[] key) throws DESException {
		if (data == null) {
			throw new DESException("parameter data cann't be null");
		}
		if (data.length % DES_BLOCK_LENGTH != 0) {
			throw new DESException("parameter data length must be a multiple of " + DES_BLOCK_LENGTH + " bytes");
		}
		if (key == null) {
			throw new DESException("parameter key cann't be null");
		}
		if (key.length != DES_KEY_LENGTH) {
			throw new DESException("parameter key must be " + DES_KEY_LENGTH + " bytes");
		}
	}
}
