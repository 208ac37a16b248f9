package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.exception.DESDecryptException;
import com.lanvelix.baselib.crypto.exception.DESedeException;
import com.lanvelix.baselib.crypto.util.HexUtil;

/**
 * 功能：	DES/3DES解密（十六进制文本接口，ECB模式，无填充）
 * 		DES/3DES decryption on hex text (ECB mode, no padding).
 * 		8字节密钥为单倍长DES，16或24字节密钥为3DES；结果为小写十六进制。
 * 		An 8-byte key gives single DES, a 16- or 24-byte key triple DES; the result is lower-case hex.
 */
public class DESDecrypt {

	/**
	 * @description 解密（ECB模式／无填充）
	 *              Decrypt hex text (ECB mode, no padding)
	 * @param hexCipher
	 *            十六进制消息密文，长度须为8字节（16个十六进制字符）的整数倍
	 *            hex ciphertext, a multiple of 8 bytes (16 hex characters)
	 * @param hexKey
	 *            十六进制解密密钥（8、16或24字节） / hex key of 8, 16 or 24 bytes
	 * @return 小写十六进制明文 / lower-case hex plaintext
	 * @throws DESDecryptException
	 */
	public static String doDecrypt(String hexCipher, String hexKey) throws DESDecryptException {
		// 验证消息密文
		if (hexCipher == null) {
			throw new DESDecryptException("parameter hexCipher cann't be null");
		}
		if (!DESEncrypt.isHex(hexCipher) || hexCipher.length() % 16 != 0) {
			throw new DESDecryptException("parameter hexCipher must be hex text of a multiple of 8 bytes");
		}
		// 验证解密密钥
		if (hexKey == null) {
			throw new DESDecryptException("parameter hexKey cann't be null");
		}
		if (!DESEncrypt.isHex(hexKey) || (hexKey.length() != 16 && hexKey.length() != 32 && hexKey.length() != 48)) {
			throw new DESDecryptException("parameter hexKey must be hex text of 8, 16 or 24 bytes");
		}

		try {
			byte[] data = DESede.decrypt(HexUtil.hex2binary(hexCipher), HexUtil.hex2binary(hexKey),
					DESede.DESede_ECB_NoPadding, null);
			return HexUtil.binary2hex(data).toLowerCase();
		} catch (DESedeException e) {
			throw new DESDecryptException("fail to decrypt cryptograph", e);
		}
	}
}
