package com.lanvelix.baselib.crypto.util;

import com.lanvelix.baselib.crypto.exception.StoreUtilException;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 证书存储（PFX）工具
 */
public class StoreUtil {

	static {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 生成包含私钥及证书链的证书存储
	 * 
	 * @param chain 证书链，第一张为私钥对应的证书
	 * @param privateKey 私钥
	 * @param alias 别名
	 * @param storePassword 存储口令，可为空
	 * @param keyPassword 私钥口令
	 * @param type 存储类型，如PKCS12
	 * @param provider 安全提供者，为空时使用BC
	 * @return 证书存储的二进制数据
	 */
	public static byte[] create(X509Certificate[] chain, PrivateKey privateKey, String alias, char[] storePassword,
			char[] keyPassword, String type, String provider) throws StoreUtilException {
		try {
			KeyStore store = KeyStore.getInstance(type, provider == null ? "BC" : provider);
			store.load(null, null);
			store.setKeyEntry(alias, privateKey, keyPassword, chain);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// 存储口令为空时以空口令存储
			store.store(out, storePassword == null ? new char[0] : storePassword);
			return out.toByteArray();
		} catch (Exception e) {
			throw new StoreUtilException("fail to create " + type + " store", e);
		}
	}
}
