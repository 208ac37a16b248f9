/*
 * Static Triple-DES helpers that make 112- or 168-bit keys and encrypt or decrypt byte arrays in
 * three ways: ECB with PKCS5 padding, CBC with PKCS5 padding and a caller-supplied IV, or any
 * transformation string the caller names. The static initializer registers BouncyCastle when no
 * provider is named "BC", and this must run before any cipher is requested. The Cipher.getInstance
 * calls name no provider, so the JCE picks one by its preference order. Encryption builds its key
 * through DESedeKeySpec and SecretKeyFactory, while decryption wraps the raw bytes in
 * SecretKeySpec. Every failure reaches the caller as DESedeException.
 */
package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.exception.DESedeException;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DESede {

	/**
	 * Transformation strings meant for the overloads that take a mode argument.
	 */
	public static final String DESede_CBC_PKCS5Padding = "DESede/CBC/PKCS5Padding";
	public static final String DESede_CBC_NoPadding = "DESede/CBC/NoPadding";
	public static final String DESede_ECB_NoPadding = "DESede/ECB/NoPadding";

	// 设定默认安全提供者
	public static String SECURITY_PROVIDER = "BC";

	// 设定安全提供者
	static {
		// SECURITY_PROVIDER is read only here, once, when the class loads, so assigning it later
		// changes nothing about registration.
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * DESede密钥长度常量
	 */
	public static int DESEDE_KEY_112_BIT = 112;
	/**
	 * createKey(int) compares against these public, non-final fields, so reassigning them changes
	 * which sizes it accepts.
	 */
	public static int DESEDE_KEY_168_BIT = 168;

	/**
	 * @description 默认生成168bit密钥
	 */
	public static byte[] createKey() throws DESedeException {
		return createKey(DESEDE_KEY_168_BIT);
	}

	/**
	 * @description 生成一个DESede算法密钥
	 * @param keySize
	 *            密钥位数 112:112bit,168:168bit
	 * @return keyValue 二进制密钥数据
	 * @throws DESedeException
	 */
	public static byte[] createKey(int keySize) throws DESedeException {
		// The size check runs before the try, so a value such as 128 gets its own message instead
		// of a generic generation failure.
		byte[] data = null;

		// 验证入参
		if (keySize != DESEDE_KEY_112_BIT && keySize != DESEDE_KEY_168_BIT) {
			throw new DESedeException("parameter keySize can only be " + DESEDE_KEY_112_BIT + " or "
					+ DESEDE_KEY_168_BIT + " bits");
		}

		try {
			// 生成密钥
			KeyGenerator kg = KeyGenerator.getInstance("DESede");
			kg.init(keySize);

			// 生成一个密钥
			SecretKey sk = kg.generateKey();

			// 密钥转换为字节
			data = sk.getEncoded();
		} catch (Exception e) {
			// Any provider or initialisation failure is wrapped with its cause kept.
			throw new DESedeException("fail to generate " + keySize + " bits DESede key", e);
		}

		return data;
	}

	/**
	 * @description 加密（ECB模式／PKCS5Padding填充）
	 * @param message
	 *            消息明文
	 * @param key
	 *            加密密钥（可以为112-bit或168-bit密钥）
	 * @return cryptograph 消息加密密文
	 * @throws DESedeException
	 */
	public static byte[] encrypt(byte[] message, byte[] key) throws DESedeException {
		// The null checks come before the try, so they report which argument was null rather than
		// "fail to encrypt message".
		byte[] data = null;

		// 验证消息明文
		if (message == null) {
			throw new DESedeException("parameter messgage cann't be null");
		}
		// 验证加密密钥
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}

		// DESedeKeySpec reads the first 24 bytes of the key, so extra bytes are ignored. PKCS5
		// padding always adds 1 to 8 bytes: a 13-byte message encrypts to 16 bytes and a 16-byte
		// message to 24 bytes.
		try {

			// 加密密钥规格化
			DESedeKeySpec keyspec = new DESedeKeySpec(key);

			// 密钥工厂
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

			// 转换密钥
			SecretKey secretKey = keyFactory.generateSecret(keyspec);

			// ECB模式，PKCS5 padding
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

			// 初始化加密对象
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			// 获取加密后数据
			data = cipher.doFinal(message);
		} catch (Exception e) {
			throw new DESedeException("fail to encrypt message", e);
		}

		return data;
	}

	/**
	 * @description 解密（ECB模式／PKCS5Padding填充）
	 * @param cryptograph
	 *            消息密文
	 * @param key
	 *            解密密钥（可以为112-bit或168-bit密钥）
	 * @return message 明文消息
	 * @throws DESedeException
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key) throws DESedeException {
		byte[] data = null;

		// 验证加密消息密文
		if (cryptograph == null) {
			throw new DESedeException("parameter cryptograph cann't be null");
		}

		// 验证解密密钥
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}

		// The key bytes are used as given, and the provider checks their length during init. The
		// ciphertext must be a multiple of 8 bytes and end in valid padding, or doFinal fails and
		// the error is wrapped below.
		try {
			// 解密密钥规格化
			SecretKeySpec sks = new SecretKeySpec(key, "DESede");

			// ECB模式，PKCS5 padding
			Cipher cpr = Cipher.getInstance("DESede/ECB/PKCS5Padding");

			// 初始化解密对象
			cpr.init(Cipher.DECRYPT_MODE, sks);

			// 解密变换
			data = cpr.doFinal(cryptograph);
		} catch (Exception e) {
			throw new DESedeException("fail to decrypt cryptograph", e);
		}

		return data;
	}

	/**
	 * @description 加密（CBC模式／PKCS5Padding填充）
	 * @param message
	 *            消息明文
	 * @param key
	 *            加密密钥（可以为112-bit或168-bit密钥）
	 * @param salt
	 *            初始向量（盐值）
	 * @return cryptograph 消息加密密文
	 * @throws DESedeException
	 */
	public static byte[] encrypt(byte[] message, byte[] key, byte[] salt) throws DESedeException {
		byte[] data = null;

		// 验证消息明文
		if (message == null) {
			throw new DESedeException("parameter messgage cann't be null");
		}

		// 验证加密密钥
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}

		// The salt is the CBC IV and must be 8 bytes. A null salt fails inside this try and is
		// reported as an encryption failure.
		try {
			// 加密密钥规格化
			DESedeKeySpec keyspec = new DESedeKeySpec(key);

			// 密钥工厂
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

			// 转换密钥
			SecretKey secretKey = keyFactory.generateSecret(keyspec);

			// CBC模式，PKCS5 padding
			Cipher cipher = Cipher.getInstance(DESede_CBC_PKCS5Padding);

			// 初始向量
			IvParameterSpec iv = new IvParameterSpec(salt);

			// 初始化加密对象
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			// 获取加密后数据
			data = cipher.doFinal(message);
		} catch (Exception e) {
			throw new DESedeException("fail to encrypt message", e);
		}

		return data;
	}

	/**
	 * @description 加密（按指定密码模式）
	 * @param message
	 *            消息明文
	 * @param key
	 *            加密密钥（8、16或24字节）
	 * @param mode
	 *            密码模式，如 DESede_CBC_PKCS5Padding
	 * @param salt
	 *            初始向量（盐值），ECB模式下不使用
	 * @return cryptograph 消息加密密文
	 * @throws DESedeException
	 */
	public static byte[] encrypt(byte[] message, byte[] key, String mode, byte[] salt) throws DESedeException {
		byte[] data = null;
		// This buffer starts as 24 zero bytes and is always fully overwritten by one of the
		// expansion branches before use.
		byte[] deskey = new byte[24];
		// 验证消息明文
		if (message == null) {
			throw new DESedeException("parameter messgage cann't be null");
		}

		// 验证密码模式
		if (mode == null) {
			throw new DESedeException("parameter mode cann't be null");
		}

		// 验证加密密钥
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}
		// 将密钥扩展为24字节
		if (key.length == 8) {
			// An 8-byte key K is copied three times to give K,K,K, so encrypt-decrypt-encrypt
			// reduces to single DES under K.
			System.arraycopy(key, 0, deskey, 0, 8);
			System.arraycopy(key, 0, deskey, 8, 8);
			System.arraycopy(key, 0, deskey, 16, 8);
		} else if (key.length == 16) {
			// A 16-byte key K1K2 becomes K1K2K1. For example, key bytes 0..15 fill positions
			// 0..15, and bytes 0..7 are repeated at positions 16..23.
			System.arraycopy(key, 0, deskey, 0, 16);
			System.arraycopy(key, 0, deskey, 16, 8);
		} else if (key.length == 24) {
			System.arraycopy(key, 0, deskey, 0, 24);
		} else {

			// Any other length, such as 12 or 32, is rejected before any cipher work.
			throw new DESedeException("parameter key length is wrong");
		}
		try {
			// 加密密钥规格化
			DESedeKeySpec keyspec = new DESedeKeySpec(deskey);

			// 密钥工厂
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

			// 转换密钥
			SecretKey secretKey = keyFactory.generateSecret(keyspec);

			Cipher cipher = Cipher.getInstance(mode);

			// This takes the no-IV branch only when "ECB" appears after the first character.
			// "DESede/ECB/NoPadding" finds it at index 7. Every other mode needs salt as its IV,
			// and NoPadding modes need the message length to be a multiple of 8.
			if (mode.indexOf("ECB") > 0) {// ECB模式
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			} else {// 其他模式
					// 初始向量
				IvParameterSpec iv = new IvParameterSpec(salt);

				// 初始化加密对象
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			}

			// 获取加密后数据
			data = cipher.doFinal(message);
		} catch (Exception e) {
			// The cause's message is appended here, so the caller sees the reason without
			// unwrapping.
			throw new DESedeException("fail to encrypt message:" + e.getMessage(), e);
		}

		return data;
	}

	/**
	 * @description 解密（CBC模式／PKCS5Padding填充）
	 * @param cryptograph
	 *            消息密文
	 * @param key
	 *            解密密钥（可以为112-bit或168-bit密钥）
	 * @param salt
	 *            初始向量（盐值）
	 * @return message 明文消息
	 * @throws DESedeException
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key, byte[] salt) throws DESedeException {
		byte[] data = null;

		// 验证加密消息密文
		if (cryptograph == null) {
			throw new DESedeException("parameter cryptograph cann't be null");
		}

		// 验证解密密钥
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}

		try {

			// 解密密钥规格化
			SecretKeySpec sks = new SecretKeySpec(key, "DESede");

			// CBC模式，PKCS5 padding
			Cipher cpr = Cipher.getInstance(DESede_CBC_PKCS5Padding);

			// 初始向量
			IvParameterSpec iv = new IvParameterSpec(salt);

			// 初始化解密对象
			cpr.init(Cipher.DECRYPT_MODE, sks, iv);

			// 解密变换
			data = cpr.doFinal(cryptograph);
		} catch (Exception e) {
			throw new DESedeException("fail to decrypt cryptograph", e);
		}

		return data;
	}

	/**
	 * @description 解密（按指定密码模式）
	 * @param cryptograph
	 *            消息密文
	 * @param key
	 *            解密密钥（8、16或24字节）
	 * @param mode
	 *            密码模式，如 DESede_CBC_PKCS5Padding
	 * @param salt
	 *            初始向量（盐值），ECB模式下不使用
	 * @return message 明文消息
	 * @throws DESedeException
	 */
	public static byte[] decrypt(byte[] cryptograph, byte[] key, String mode, byte[] salt) throws DESedeException {
		byte[] data = null;
		// The key is expanded to 24 bytes exactly as the mode-taking encrypt does it, so the same
		// 8-, 16- or 24-byte key reverses that call.
		byte[] deskey = new byte[24];
		// 验证加密消息密文
		if (cryptograph == null) {
			throw new DESedeException("parameter cryptograph cann't be null");
		}

		// 验证密码模式
		if (mode == null) {
			throw new DESedeException("parameter mode cann't be null");
		}

		// 验证解密密钥
		if (key == null) {
			throw new DESedeException("parameter key cann't be null");
		}

		// 将密钥扩展为24字节
		if (key.length == 8) {
			System.arraycopy(key, 0, deskey, 0, 8);
			System.arraycopy(key, 0, deskey, 8, 8);
			System.arraycopy(key, 0, deskey, 16, 8);
		} else if (key.length == 16) {
			System.arraycopy(key, 0, deskey, 0, 16);
			System.arraycopy(key, 0, deskey, 16, 8);
		} else if (key.length == 24) {
			System.arraycopy(key, 0, deskey, 0, 24);
		} else {
			throw new DESedeException("parameter key length is wrong");
		}
		try {

			// 解密密钥规格化
			SecretKeySpec sks = new SecretKeySpec(deskey, "DESede");

			Cipher cpr = Cipher.getInstance(mode);

			// This uses the same ECB test as the encrypt overload, so both sides agree on whether
			// salt is used.
			if (mode.indexOf("ECB") > 0) {// ECB模式
				cpr.init(Cipher.DECRYPT_MODE, sks);
			} else {
				// 初始向量
				IvParameterSpec iv = new IvParameterSpec(salt);

				// 初始化解密对象
				cpr.init(Cipher.DECRYPT_MODE, sks, iv);
			}

			// 解密变换
			data = cpr.doFinal(cryptograph);
		} catch (Exception e) {
			// Wrong key, wrong IV or corrupt padding all show up here as doFinal failures.
			throw new DESedeException("fail to decrypt cryptograph:" + e.getMessage(), e);
		}

		return data;
	}
}
