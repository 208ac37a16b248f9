/*
 * Branches between this library's SM2/SM4 code and standard JCA calls on Bouncy Castle to make
 * keys, protect private keys with a password, build and parse certificates and requests, and
 * digest data. The static block registers Bouncy Castle as "BC" so provider(null) can fall back to
 * it, while other calls use the private PROVIDER instance directly. encryptPrivateKey and
 * decryptPrivateKey form a pair told apart by a leading tag. generateSelfSignedCertificate ends in
 * generateX509Certificate.
 */
package com.lanvelix.baselib.crypto.util;

import cfca.sadk.algorithm.sm2.SM2PrivateKey;

import com.lanvelix.baselib.crypto.algorithm.SM2;
import com.lanvelix.baselib.crypto.algorithm.SM4;
import com.lanvelix.baselib.crypto.exception.CertificateUtilException;
import com.lanvelix.baselib.crypto.exception.CipherUtilException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

/**
 * 密码工具：密钥对、对称密钥、私钥加密保护、证书、证书请求及摘要
 */
public class CryptUtil {

	// SM2加密私钥标识：0x03 'S' 'M' '2'
	private static final byte[] SM2_KEY_TAG = { 0x03, 'S', 'M', '2' };

	// 本类内部使用的安全提供者实例
	private static final Provider PROVIDER = new BouncyCastleProvider();

	static {
		// Registering only when absent keeps a single "BC" entry, which provider(null) callers
		// such as generateKeyPair rely on.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private static String provider(String provider) {
		return provider == null ? "BC" : provider;
	}

	/**
	 * 生成密钥对
	 * 
	 * @param algorithm 密钥算法，RSA或SM2
	 * @param size 密钥长度
	 * @param provider 安全提供者，为空时使用BC
	 */
	public static KeyPair generateKeyPair(String algorithm, String size, String provider) {
		try {
			// SM2 ignores size and provider. For other algorithms size must parse as an int, e.g.
			// "1024"; null or other text throws NumberFormatException, which is rethrown as the
			// unchecked IllegalArgumentException.
			if ("SM2".equalsIgnoreCase(algorithm)) {
				return SM2.generateKeyPair();
			}
			KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider(provider));
			generator.initialize(Integer.parseInt(size));
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalArgumentException("fail to generate " + algorithm + " key pair", e);
		}
	}

	/**
	 * 生成对称密钥
	 * 
	 * @param algorithm 密钥算法，DESede或SM4
	 * @param size 密钥长度，SM4可为空
	 * @param provider 安全提供者，为空时使用BC
	 */
	public static SecretKey generateKey(String algorithm, String size, String provider) {
		try {
			if ("SM4".equalsIgnoreCase(algorithm)) {
				return new SecretKeySpec(SM4.createKey(), "SM4");
			}
			KeyGenerator generator = KeyGenerator.getInstance(algorithm, provider(provider));
			if (size != null) {
				generator.init(Integer.parseInt(size));
			}
			return generator.generateKey();
		} catch (Exception e) {
			throw new IllegalArgumentException("fail to generate " + algorithm + " key", e);
		}
	}

	/**
	 * 使用口令加密私钥。SM2私钥为标识0x03'SM2'加SM4/CBC/PKCS7Padding密文（密钥为口令的MD5），
	 * 其它私钥为PKCS#8 EncryptedPrivateKeyInfo
	 */
	public static byte[] encryptPrivateKey(PrivateKey privateKey, char[] password) throws CipherUtilException {
		try {
			// The SM2 key bytes are encrypted with SM4/CBC. MD5 of the password yields 16 bytes,
			// which is the SM4 key length. The null IV means an all-zero IV, as the SM4
			// known-answer test shows.
			if (privateKey instanceof SM2PrivateKey) {
				byte[] cipher = SM4.encrypt(((SM2PrivateKey) privateKey).getDByBytesWithPublicKey(),
						digest(new String(password).getBytes(), "MD5"), SM4.SM4_CBC_PKCS7Padding, null);
				// The output is the 4-byte tag followed by the ciphertext, e.g. a 48-byte
				// ciphertext gives 52 bytes; decryptPrivateKey relies on this layout.
				byte[] result = new byte[SM2_KEY_TAG.length + cipher.length];
				System.arraycopy(SM2_KEY_TAG, 0, result, 0, SM2_KEY_TAG.length);
				System.arraycopy(cipher, 0, result, SM2_KEY_TAG.length, cipher.length);
				return result;
			}
			// Other keys are re-read from their PKCS#8 encoding and wrapped with the PKCS#12
			// scheme pbeWithSHAAnd3-KeyTripleDES-CBC through the private PROVIDER instance.
			return new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(privateKey.getEncoded()))
					.build(new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
							.setProvider(PROVIDER).build(password))
					.getEncoded();
		} catch (Exception e) {
			throw new CipherUtilException("fail to encrypt private key", e);
		}
	}

	/**
	 * 使用口令解密encryptPrivateKey生成的私钥，SM2私钥返回SM2PrivateKey
	 */
	public static PrivateKey decryptPrivateKey(byte[] encryptedPrivateKey, char[] password) throws CipherUtilException {
		try {
			// A DER EncryptedPrivateKeyInfo starts with the SEQUENCE byte 0x30, so a leading 0x03
			// tag cannot be mistaken for it. The length must exceed 4 so that some ciphertext
			// follows; an input of exactly the tag falls through to PKCS#8 parsing and fails
			// there.
			if (encryptedPrivateKey.length > SM2_KEY_TAG.length
					&& Arrays.equals(SM2_KEY_TAG, Arrays.copyOf(encryptedPrivateKey, SM2_KEY_TAG.length))) {
				byte[] cipher = Arrays.copyOfRange(encryptedPrivateKey, SM2_KEY_TAG.length, encryptedPrivateKey.length);
				// The same MD5 password key and zero IV as in encryptPrivateKey recover the key
				// bytes, which SM2.generatePrivateKey then rebuilds into a key.
				return SM2.generatePrivateKey(SM4.decrypt(cipher, digest(new String(password).getBytes(), "MD5"),
						SM4.SM4_CBC_PKCS7Padding, null));
			}
			// The decryptor takes the PBE scheme from the algorithm identifier inside the blob, so
			// blobs built with other schemes the provider supports also decrypt.
			PrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(encryptedPrivateKey)
					.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(PROVIDER).build(password));
			return new JcaPEMKeyConverter().setProvider(PROVIDER).getPrivateKey(info);
		} catch (Exception e) {
			throw new CipherUtilException("fail to decrypt private key", e);
		}
	}

	/**
	 * 由编码生成私钥：RSA为PKCS#8编码，SM2为96字节d||x||y或32字节d
	 */
	public static PrivateKey generatePrivateKey(byte[] encodedPrivateKey, String algorithm) throws CipherUtilException {
		try {
			if ("SM2".equalsIgnoreCase(algorithm)) {
				return SM2.generatePrivateKey(encodedPrivateKey);
			}
			return KeyFactory.getInstance(algorithm, PROVIDER).generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKey));
		} catch (Exception e) {
			throw new CipherUtilException("fail to generate " + algorithm + " private key", e);
		}
	}

	/**
	 * 由DER编码生成证书，SM2证书为com.lanvelix.baselib.crypto.protocol.X509Certificate
	 */
	public static X509Certificate generateX509Certificate(byte[] derCertificate) throws CertificateUtilException {
		try {
			// The DER is parsed once only to read the signature algorithm. The branch follows the
			// issuer's signature, not the subject key, so an RSA key in a certificate signed with
			// SM2-with-SM3 also takes the SM2 path.
			Certificate certificate = Certificate.getInstance(derCertificate);
			if (GMObjectIdentifiers.sm2sign_with_sm3.equals(certificate.getSignatureAlgorithm().getAlgorithm())) {
				return SM2CrtUtil.generateSM2Certificate(derCertificate);
			}
			return (X509Certificate) CertificateFactory.getInstance("X.509", PROVIDER)
					.generateCertificate(new ByteArrayInputStream(derCertificate));
		} catch (Exception e) {
			throw new CertificateUtilException("fail to generate X509 certificate", e);
		}
	}

	/**
	 * 生成PKCS#10证书请求
	 */
	public static PKCS10CertificationRequest generatePKCS10CertificateRequest(KeyPair keyPair, String subject,
			String signatureAlgorithm, String provider) throws CertificateUtilException {
		try {
			// X500Principal parses the subject, e.g. "CN=Test,O=Org". No attributes are added
			// (null), and the named or default provider signs the request.
			return new PKCS10CertificationRequest(signatureAlgorithm, new X500Principal(subject), keyPair.getPublic(),
					null, keyPair.getPrivate(), provider(provider));
		} catch (Exception e) {
			throw new CertificateUtilException("fail to generate PKCS10 request", e);
		}
	}

	/**
	 * 由DER编码解析PKCS#10证书请求
	 */
	public static PKCS10CertificationRequest generatePKCS10CertificateRequest(byte[] derRequest)
			throws CertificateUtilException {
		try {
			return new PKCS10CertificationRequest(derRequest);
		} catch (Exception e) {
			throw new CertificateUtilException("fail to parse PKCS10 request", e);
		}
	}

	/**
	 * 生成自签名证书，自当前时间起有效validityDays天
	 * 
	 * @param serial 序列号，按无符号数解释
	 */
	public static X509Certificate generateSelfSignedCertificate(KeyPair keyPair, String subject, byte[] serial,
			String signatureAlgorithm, String validityDays, String provider) throws CertificateUtilException {
		try {
			X500Name name = new X500Name(subject);
			Date notBefore = new Date();
			// Validity is days times 86,400,000 ms in long arithmetic, e.g. "30" gives
			// 2,592,000,000 ms after notBefore. Text that is not a number throws and is wrapped.
			Date notAfter = new Date(notBefore.getTime() + Long.parseLong(validityDays) * 24L * 60 * 60 * 1000);
			// Issuer and subject share one name, so the certificate is self-issued. The serial is
			// read as unsigned: bytes {0xFF} give 255 rather than -1, and an empty array gives 0.
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, new BigInteger(1, serial),
					notBefore, notAfter, name, keyPair.getPublic());
			// The signed result is re-encoded and parsed through generateX509Certificate, so an
			// SM2-signed certificate comes back as the SM2 certificate type.
			return generateX509Certificate(builder.build(new JcaContentSignerBuilder(signatureAlgorithm)
					.setProvider(provider(provider)).build(keyPair.getPrivate())).getEncoded());
		} catch (Exception e) {
			throw new CertificateUtilException("fail to generate self signed certificate", e);
		}
	}

	/**
	 * 计算摘要
	 * 
	 * @param algorithm 摘要算法，如MD5、SHA1、SHA-1
	 */
	public static byte[] digest(byte[] data, String algorithm) throws CipherUtilException {
		try {
			// Names are looked up in the private PROVIDER instance whatever providers are
			// registered; an unknown name becomes CipherUtilException.
			return MessageDigest.getInstance(algorithm, PROVIDER).digest(data);
		} catch (Exception e) {
			throw new CipherUtilException("fail to digest with " + algorithm, e);
		}
	}

	/**
	 * 从RSA证书的PFX数据中取出证书的DER编码，没有证书时返回null
	 */
	public static byte[] getCertFromRSAPfx(byte[] pfx, char[] password) throws CertificateUtilException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(pfx), password);
			Enumeration<String> aliases = store.aliases();
			// Returns the certificate of the first alias, in enumeration order, that holds one.
			// The PKCS12 store comes from the JVM's provider order, not from PROVIDER.
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (store.getCertificate(alias) != null) {
					return store.getCertificate(alias).getEncoded();
				}
			}
			return null;
		} catch (Exception e) {
			throw new CertificateUtilException("fail to read certificate from PFX", e);
		}
	}
}
