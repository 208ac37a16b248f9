package com.lanvelix.baselib.crypto.algorithm;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;

import com.lanvelix.baselib.crypto.exception.SM2Exception;

import java.security.KeyPair;
import java.security.PrivateKey;

/**
 * 
 * 功能：	SM2密钥对生成、私钥还原接口封装
 */
public class SM2 {
	private static Session session = null;

	static {
		if(session == null)
			session = new BCSoftLib();
	}

	/**
	 * @Description: 生成SM2密钥对，私钥为SM2PrivateKey
	 * @return KeyPair    返回类型 
	 */
	public static KeyPair generateKeyPair() throws SM2Exception
	{
		try {
			return session.generateKeyPair(new Mechanism("SM2"));
		} catch (Exception e) {
			throw new SM2Exception("generate sm2 keypair fail",e);
		}
	}

	/**
	 * @Description: 由私钥原始数据还原SM2私钥
	 * @param raw：96字节d||x||y，或32字节d
	 * @return PrivateKey    返回类型，SM2PrivateKey
	 */
	public static PrivateKey generatePrivateKey(byte[] raw) throws SM2Exception
	{
		if(raw == null || (raw.length != 96 && raw.length != 32))
			throw new SM2Exception("parameter raw must be 96 bytes (d||x||y) or 32 bytes (d)");
		try {
			return new SM2PrivateKey(raw);
		} catch (Exception e) {
			throw new SM2Exception("generate sm2 private key fail",e);
		}
	}
}
