package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.exception.RSADecryptException;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.Security;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 功能：	RSA私钥分段解密（ECB模式，PKCS1Padding填充）
 * 		RSA private-key decryption block by block (RSA/ECB/PKCS1Padding), for data of several blocks.
 */
public class RSADecrypt {

	// ECB模式，PKCS1Padding填充 / ECB mode, PKCS#1 v1.5 padding
	private static final String RSA_ECB_PKCS1Padding = "RSA/ECB/PKCS1Padding";

	// 设定默认安全提供者 / default security provider
	private static final String SECURITY_PROVIDER = "BC";

	// 设定安全提供者
	static {
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * @description 私钥解密（分段，每段为模长字节数）
	 *              Decrypt with the private key, in blocks of the modulus length in bytes
	 * @param data
	 *            消息密文，长度须为模长字节数的整数倍 / ciphertext, a multiple of the modulus length in bytes
	 * @param key
	 *            RSA私钥 / RSA private key
	 * @param provider
	 *            安全提供者名称，如 "BC" / security provider name, e.g. "BC"
	 * @return message 明文消息 / plaintext
	 * @throws RSADecryptException
	 */
	public byte[] decrypt(byte[] data, PrivateKey key, String provider) throws RSADecryptException {
		// 验证消息密文
		if (data == null) {
			throw new RSADecryptException("parameter data cann't be null");
		}
		// 验证解密私钥
		if (key == null) {
			throw new RSADecryptException("parameter key cann't be null");
		}
		if (!(key instanceof RSAKey)) {
			throw new RSADecryptException("parameter key must be an RSA private key");
		}
		// 验证安全提供者
		if (provider == null) {
			throw new RSADecryptException("parameter provider cann't be null");
		}

		// 模长字节数 / modulus length in bytes
		int blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		if (data.length == 0 || data.length % blockSize != 0) {
			throw new RSADecryptException("parameter data length must be a multiple of " + blockSize + " bytes");
		}

		try {
			Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1Padding, provider);
			cipher.init(Cipher.DECRYPT_MODE, key);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int offset = 0; offset < data.length; offset += blockSize) {
				out.write(cipher.doFinal(data, offset, blockSize));
			}

			return out.toByteArray();
		} catch (Exception e) {
			throw new RSADecryptException("fail to decrypt data", e);
		}
	}
}
