package com.lanvelix.baselib.crypto.protocol;

import com.lanvelix.baselib.crypto.exception.TimeStampException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * 时间戳：以签名证书及私钥对摘要做带原文的PKCS#7签名；RSA签名者的签名属性中含签名时间，SM2签名者不带签名属性
 */
public class TimeStamp {

	/**
	 * @param digest 待加盖时间戳数据的摘要
	 * @param signer 签名证书
	 * @param key 签名私钥
	 * @return PKCS#7格式的时间戳
	 */
	public static byte[] makeTimeStamp(byte[] digest, X509Certificate signer, PrivateKey key) throws TimeStampException {
		try {
			return PKCS7Signature.sign(digest, key, signer, new X509Certificate[] { signer }, true);
		} catch (Exception e) {
			throw new TimeStampException("fail to make timestamp", e);
		}
	}
}
