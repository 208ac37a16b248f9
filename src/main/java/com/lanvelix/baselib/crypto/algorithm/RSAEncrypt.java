package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.exception.RSAEncryptException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 功能：	RSA公钥分段加密（ECB模式，PKCS1Padding填充）
 * 		RSA public-key encryption block by block (RSA/ECB/PKCS1Padding), for data longer than one block.
 */
public class RSAEncrypt {

	// ECB模式，PKCS1Padding填充 / ECB mode, PKCS#1 v1.5 padding
	private static final String RSA_ECB_PKCS1Padding = "RSA/ECB/PKCS1Padding";

	// PKCS1Padding填充占用字节数 / bytes taken by PKCS#1 v1.5 padding
	private static final int PKCS1_PADDING_LENGTH = 11;

	// 设定默认安全提供者 / default security provider
	private static final String SECURITY_PROVIDER = "BC";

	// 设定安全提供者
	static {
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * @description 公钥加密（分段，每段为 模长字节数-11）
	 *              Encrypt with the public key, in blocks of (modulus bytes - 11)
	 * @param data
	 *            消息明文（任意长度） / plaintext of any length
	 * @param key
	 *            RSA公钥 / RSA public key
	 * @param provider
	 *            安全提供者名称，如 "BC" / security provider name, e.g. "BC"
	 * @return cryptograph 消息加密密文（各段密文依次连接） / ciphertext (the blocks concatenated)
	 * @throws RSAEncryptException
	 */
	public byte[] encrypt(byte[] data, PublicKey key, String provider) throws RSAEncryptException {
		// 验证消息明文
		if (data == null) {
			throw new RSAEncryptException("parameter data cann't be null");
		}
		// 验证加密公钥
		if (key == null) {
			throw new RSAEncryptException("parameter key cann't be null");
		}
		if (!(key instanceof RSAKey)) {
			throw new RSAEncryptException("parameter key must be an RSA public key");
		}
		// 验证安全提供者
		if (provider == null) {
			throw new RSAEncryptException("parameter provider cann't be null");
		}

		// 模长字节数 / modulus length in bytes
		int modulusLength = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		int blockSize = modulusLength - PKCS1_PADDING_LENGTH;
		if (blockSize <= 0) {
			throw new RSAEncryptException("parameter key is too short");
		}

		try {
			Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1Padding, provider);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offset = 0;
			do {
				int length = Math.min(blockSize, data.length - offset);
				out.write(cipher.doFinal(data, offset, length));
				offset += length;
			} while (offset < data.length);

			return out.toByteArray();
		} catch (Exception e) {
			throw new RSAEncryptException("fail to encrypt data", e);
		}
	}
}
