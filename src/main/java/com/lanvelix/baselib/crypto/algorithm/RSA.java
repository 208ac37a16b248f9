package com.lanvelix.baselib.crypto.algorithm;

import com.lanvelix.baselib.crypto.exception.RSADecryptException;
import com.lanvelix.baselib.crypto.exception.RSAEncryptException;
import com.lanvelix.baselib.crypto.exception.SignatureException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 功能：	RSA非对称加密、解密、签名、验签接口封装
 * 		RSA key generation, encryption/decryption (RSA/ECB/PKCS1Padding) and signing/verification.
 */
public class RSA {

	// RSA算法名称 / RSA algorithm name
	private static final String RSA_ALGORITHM = "RSA";

	// ECB模式，PKCS1Padding填充 / ECB mode, PKCS#1 v1.5 padding
	private static final String RSA_ECB_PKCS1Padding = "RSA/ECB/PKCS1Padding";

	// 默认密钥长度 / default key size in bits
	private static final int RSA_KEY_DEFAULT_BITS = 1024;

	// 设定默认安全提供者 / default security provider
	private static final String SECURITY_PROVIDER = "BC";

	// 设定安全提供者
	static {
		if (Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * @description 生成1024位RSA密钥对
	 *              Generate a 1024-bit RSA key pair
	 * @return RSA密钥对 / RSA key pair
	 * @throws RSAEncryptException
	 */
	public static KeyPair generateRSAKeyPair() throws RSAEncryptException {
		return generateRSAKeyPair(RSA_KEY_DEFAULT_BITS);
	}

	/**
	 * @description 生成指定位数的RSA密钥对
	 *              Generate an RSA key pair of the given size
	 * @param bits
	 *            密钥位数，如1024、2048 / key size in bits, e.g. 1024, 2048
	 * @return RSA密钥对 / RSA key pair
	 * @throws RSAEncryptException
	 */
	public static KeyPair generateRSAKeyPair(int bits) throws RSAEncryptException {
		// 验证密钥位数
		if (bits < 512) {
			throw new RSAEncryptException("parameter bits cann't be less than 512");
		}

		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSA_ALGORITHM, SECURITY_PROVIDER);
			kpg.initialize(bits);
			return kpg.generateKeyPair();
		} catch (Exception e) {
			throw new RSAEncryptException("fail to generate " + bits + " bits RSA key pair", e);
		}
	}

	/**
	 * @description 公钥分段加密（ECB模式／PKCS1Padding填充，见 RSAEncrypt）
	 *              Encrypt with the public key block by block (RSA/ECB/PKCS1Padding, see RSAEncrypt)
	 * @param data
	 *            消息明文（任意长度） / plaintext of any length
	 * @param x509PublicKey
	 *            X.509编码的公钥 / X.509-encoded public key
	 * @return cryptograph 消息加密密文（各段密文依次连接） / ciphertext (the blocks concatenated)
	 * @throws RSAEncryptException
	 */
	public static byte[] encrypt(byte[] data, byte[] x509PublicKey) throws RSAEncryptException {
		// 验证消息明文
		if (data == null) {
			throw new RSAEncryptException("parameter data cann't be null");
		}
		// 验证加密公钥
		if (x509PublicKey == null) {
			throw new RSAEncryptException("parameter x509PublicKey cann't be null");
		}

		try {
			PublicKey publicKey = toPublicKey(x509PublicKey);
			return new RSAEncrypt().encrypt(data, publicKey, SECURITY_PROVIDER);
		} catch (Exception e) {
			throw new RSAEncryptException("fail to encrypt data", e);
		}
	}

	/**
	 * @description 私钥分段解密（ECB模式／PKCS1Padding填充，见 RSADecrypt）
	 *              Decrypt with the private key block by block (RSA/ECB/PKCS1Padding, see RSADecrypt)
	 * @param data
	 *            消息密文，长度须为模长字节数的整数倍 / ciphertext, a multiple of the modulus length in bytes
	 * @param pkcs8PrivateKey
	 *            PKCS#8编码的私钥 / PKCS#8-encoded private key
	 * @return message 明文消息 / plaintext
	 * @throws RSADecryptException
	 */
	public static byte[] decrypt(byte[] data, byte[] pkcs8PrivateKey) throws RSADecryptException {
		// 验证消息密文
		if (data == null) {
			throw new RSADecryptException("parameter data cann't be null");
		}
		// 验证解密私钥
		if (pkcs8PrivateKey == null) {
			throw new RSADecryptException("parameter pkcs8PrivateKey cann't be null");
		}

		try {
			PrivateKey privateKey = toPrivateKey(pkcs8PrivateKey);
			return new RSADecrypt().decrypt(data, privateKey, SECURITY_PROVIDER);
		} catch (Exception e) {
			throw new RSADecryptException("fail to decrypt data", e);
		}
	}

	/**
	 * @description 私钥签名（PKCS#1类型1填充的私钥运算，可由 verify 恢复原数据）
	 *              Sign with the private key: raw private-key operation with PKCS#1 type-1 padding;
	 *              the data can be recovered by verify
	 * @param data
	 *            待签名数据，不超过（模长字节数-11） / data to sign, at most modulus bytes - 11
	 * @param pkcs8PrivateKey
	 *            PKCS#8编码的私钥 / PKCS#8-encoded private key
	 * @return 签名值 / signature
	 * @throws SignatureException
	 */
	public static byte[] sign(byte[] data, byte[] pkcs8PrivateKey) throws SignatureException {
		// 验证待签名数据
		if (data == null) {
			throw new SignatureException("parameter data cann't be null");
		}
		// 验证签名私钥
		if (pkcs8PrivateKey == null) {
			throw new SignatureException("parameter pkcs8PrivateKey cann't be null");
		}

		try {
			PrivateKey privateKey = toPrivateKey(pkcs8PrivateKey);
			Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1Padding, SECURITY_PROVIDER);
			// 私钥加密即PKCS#1类型1填充 / private-key encryption uses PKCS#1 type-1 padding
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new SignatureException("fail to sign data", e);
		}
	}

	/**
	 * @description 公钥验签并恢复原数据（与 sign(byte[], byte[]) 对应）
	 *              Verify with the public key and recover the signed data (pairs with sign(byte[], byte[]))
	 * @param signed
	 *            签名值 / signature
	 * @param x509PublicKey
	 *            X.509编码的公钥 / X.509-encoded public key
	 * @return 恢复出的原数据 / the recovered signed data
	 * @throws SignatureException
	 *             公钥不匹配或签名无效 / wrong key or invalid signature
	 */
	public static byte[] verify(byte[] signed, byte[] x509PublicKey) throws SignatureException {
		// 验证签名值
		if (signed == null) {
			throw new SignatureException("parameter signed cann't be null");
		}
		// 验证验签公钥
		if (x509PublicKey == null) {
			throw new SignatureException("parameter x509PublicKey cann't be null");
		}

		try {
			PublicKey publicKey = toPublicKey(x509PublicKey);
			Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1Padding, SECURITY_PROVIDER);
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			return cipher.doFinal(signed);
		} catch (Exception e) {
			throw new SignatureException("fail to verify signed data", e);
		}
	}

	/**
	 * @description 按指定签名算法签名
	 *              Sign with a JCA signature algorithm
	 * @param algorithm
	 *            签名算法，如 SHA1withRSA、SHA256withRSA / JCA signature name, e.g. SHA1withRSA
	 * @param privateKey
	 *            签名私钥 / private key
	 * @param data
	 *            待签名数据 / data to sign
	 * @return 签名值 / signature
	 * @throws SignatureException
	 */
	public static byte[] sign(String algorithm, PrivateKey privateKey, byte[] data) throws SignatureException {
		// 验证签名算法
		if (algorithm == null) {
			throw new SignatureException("parameter algorithm cann't be null");
		}
		// 验证签名私钥
		if (privateKey == null) {
			throw new SignatureException("parameter privateKey cann't be null");
		}
		// 验证待签名数据
		if (data == null) {
			throw new SignatureException("parameter data cann't be null");
		}

		try {
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(privateKey);
			signature.update(data);
			return signature.sign();
		} catch (Exception e) {
			throw new SignatureException("fail to sign data with " + algorithm, e);
		}
	}

	/**
	 * @description 按指定签名算法验签
	 *              Verify with a JCA signature algorithm
	 * @param algorithm
	 *            签名算法，须与签名时一致 / JCA signature name, the same as used for signing
	 * @param publicKey
	 *            验签公钥 / public key
	 * @param data
	 *            原数据 / signed data
	 * @param signature
	 *            签名值 / signature
	 * @return true：验签通过；false：验签失败 / true if the signature is valid
	 * @throws SignatureException
	 */
	public static boolean verify(String algorithm, PublicKey publicKey, byte[] data, byte[] signature)
			throws SignatureException {
		// 验证签名算法
		if (algorithm == null) {
			throw new SignatureException("parameter algorithm cann't be null");
		}
		// 验证验签公钥
		if (publicKey == null) {
			throw new SignatureException("parameter publicKey cann't be null");
		}
		// 验证原数据
		if (data == null) {
			throw new SignatureException("parameter data cann't be null");
		}
		// 验证签名值
		if (signature == null) {
			throw new SignatureException("parameter signature cann't be null");
		}

		try {
			Signature verifier = Signature.getInstance(algorithm);
			verifier.initVerify(publicKey);
			verifier.update(data);
			return verifier.verify(signature);
		} catch (Exception e) {
			throw new SignatureException("fail to verify signature with " + algorithm, e);
		}
	}

	/**
	 * X.509编码转公钥 / X.509 encoding to public key
	 */
	private static PublicKey toPublicKey(byte[] x509PublicKey) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM, SECURITY_PROVIDER);
		return keyFactory.generatePublic(new X509EncodedKeySpec(x509PublicKey));
	}

	/**
	 * PKCS#8编码转私钥 / PKCS#8 encoding to private key
	 */
	private static PrivateKey toPrivateKey(byte[] pkcs8PrivateKey) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM, SECURITY_PROVIDER);
		return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8PrivateKey));
	}
}
