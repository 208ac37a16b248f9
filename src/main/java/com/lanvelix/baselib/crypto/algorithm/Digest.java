package com.lanvelix.baselib.crypto.algorithm;

import cfca.sadk.org.bouncycastle.crypto.digests.SM3Digest;

import com.lanvelix.baselib.crypto.exception.DigestException;

import java.io.InputStream;
import java.security.MessageDigest;

public class Digest {

	final static String ALGORITHM_SM3 = "sm3";
	final static String ALGORITHM_MD5 = "md5";
	final static String ALGORITHM_SHA1 = "sha1";
	final static String ALGORITHM_SHA256 = "sha-256";

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            数据消息
	 * @return 摘要数据（SM3摘要算法）
	 */
	public static byte[] sm3(byte[] message) throws DigestException {
		return digest(message, ALGORITHM_SM3);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            输入流数据
	 * @return 摘要数据（SM3摘要算法）
	 */
	public static byte[] sm3(InputStream message) throws DigestException {
		return digest(message, ALGORITHM_SM3);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            数据消息
	 * @return 摘要数据（SHA256摘要算法）
	 */
	public static byte[] sha256(byte[] message) throws DigestException {
		return digest(message, ALGORITHM_SHA256);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            输入流数据
	 * @return 摘要数据（SHA256摘要算法）
	 */
	public static byte[] sha256(InputStream message) throws DigestException {
		return digest(message, ALGORITHM_SHA256);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            数据消息
	 * @return 摘要数据（SHA1摘要算法）
	 */
	public static byte[] sha1(byte[] message) throws DigestException {
		return digest(message, ALGORITHM_SHA1);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            输入流数据
	 * @return 摘要数据（SHA1摘要算法）
	 */
	public static byte[] sha1(InputStream message) throws DigestException {
		return digest(message, ALGORITHM_SHA1);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            数据消息
	 * @return 摘要数据（MD5摘要算法）
	 */
	public static byte[] md5(byte[] message) throws DigestException {
		return digest(message, ALGORITHM_MD5);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            输入流数据
	 * @return 摘要数据（MD5摘要算法）
	 */
	public static byte[] md5(InputStream message) throws DigestException {
		return digest(message, ALGORITHM_MD5);
	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param message
	 *            数据消息
	 * @param algorithm
	 *            摘要算法，"MD5"，"SHA-1"，"SHA-256"，"SM3"
	 * @return 摘要数据
	 */
	public static byte[] digest(byte[] message, String algorithm) throws DigestException {
		// 验证入参
		if (message == null) {
			throw new DigestException("计算消息摘要失败：消息字节数组入参为NULL");
		}

		if (algorithm == null || "".equalsIgnoreCase(algorithm)) {
			throw new DigestException("计算消息摘要失败：消息算法入参为NULL或者为空");
		}

		try {
			if (ALGORITHM_SM3.equalsIgnoreCase(algorithm)) {
				byte[] result = new byte[32];

				SM3Digest digest = new SM3Digest();
				digest.update(message, 0, message.length);

				digest.doFinal(result, 0);
				return result;
			} else {
				// 消息摘要对象
				MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

				// 添加要进行计算摘要的信息
				messageDigest.update(message);

				return messageDigest.digest();
			}

		} catch (Exception e) {
			throw new DigestException("计算消息摘要失败，摘要算法：" + algorithm, e);
		}

	}

	/**
	 * @description 计算指定消息数据的消息摘要
	 * @param fileInputStream
	 *            输入流数据
	 * @param algorithm
	 *            摘要算法，"MD5"，"SHA-1"，"SHA-256"，"SM3"
	 * @return 摘要数据
	 */
	public static byte[] digest(InputStream fileInputStream, String algorithm) throws DigestException {
		// 验证入参
		if (fileInputStream == null) {
			throw new DigestException("计算消息摘要失败：输入流入参为NULL");
		}

		if (algorithm == null || "".equalsIgnoreCase(algorithm)) {
			throw new DigestException("计算消息摘要失败：消息算法入参为NULL或者为空");
		}

		MessageDigest messageDigest = null;

		try {
			if (ALGORITHM_SM3.equalsIgnoreCase(algorithm)) {
				byte[] result = new byte[32];
				byte[] message = new byte[4096];

				SM3Digest digest = new SM3Digest();
				int count = 0;
				while ((count = fileInputStream.read(message)) != -1) {
					digest.update(message, 0, count);
				}

				digest.doFinal(result, 0);
				return result;
			} else {
				// 消息摘要对象
				messageDigest = MessageDigest.getInstance(algorithm);

				// 循环读取流中数据添加进行摘要计算
				byte[] message = new byte[4096];
				int count = 0;
				while ((count = fileInputStream.read(message)) != -1) {
					messageDigest.update(message, 0, count);
				}
			}

		} catch (Exception e) {
			throw new DigestException("计算消息摘要失败，摘要算法：" + algorithm, e);
		}

		return messageDigest.digest();
	}

	/**
	 * @description 散列(杂凑)一个带有盐值的消息，盐值拼接在消息之后
	 * @param message
	 *            数据消息（最长4096字节）
	 * @param salt
	 *            盐值（最长1024字节）
	 * @param algorithm
	 *            摘要算法，"MD5"，"SHA-1"，"SHA-256"， "SM3"
	 * @return 数据摘要
	 * @throws DigestException
	 */
	public static byte[] hashWithSalt(byte[] message, byte[] salt, String algorithm) throws DigestException {
		byte[] newMessage;
		// 初步验证
		if (message == null || message.length > 4096) {
			throw new DigestException("计算消息摘要失败：消息数组入参为NULL或超长");
		}
		if (salt == null || salt.length > 1024) {
			throw new DigestException("计算消息摘要失败：盐值数组入参为NULL或超长");
		}
		// 合并消息和盐值
		newMessage = new byte[message.length + salt.length];
		System.arraycopy(message, 0, newMessage, 0, message.length);
		System.arraycopy(salt, 0, newMessage, message.length, salt.length);

		return digest(newMessage, algorithm);
	}

}
