/*
 * Builds and parses SM2 certificate material with the SADK library: PKCS#10 requests, issued
 * certificates, PFX containers and password-protected private keys. One Session is created in the
 * static initializer and shared by the two signing methods, request generation and certificate
 * issuance. The parsing methods wrap SADK certificate objects in the project's own X509Certificate
 * type, and saveToSM2PFX accepts only that wrapper, so a certificate bound for a PFX should come
 * from one of the parsing overloads. Every public method wraps any underlying exception in a
 * CertificateUtilException that carries the cause.
 */
package com.lanvelix.baselib.crypto.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.sm2.SM2PrivateKey;
import cfca.sadk.asn1.pkcs.PKCS12_SM2;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.sadk.org.bouncycastle.asn1.ASN1Integer;
import cfca.sadk.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.sadk.org.bouncycastle.asn1.DERBitString;
import cfca.sadk.org.bouncycastle.asn1.DERNull;
import cfca.sadk.org.bouncycastle.asn1.DEROctetString;
import cfca.sadk.org.bouncycastle.asn1.DERSequence;
import cfca.sadk.org.bouncycastle.asn1.oiw.ElGamalParameter;
import cfca.sadk.org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.sadk.org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import cfca.sadk.org.bouncycastle.asn1.x500.X500Name;
import cfca.sadk.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.Extension;
import cfca.sadk.org.bouncycastle.asn1.x509.GeneralName;
import cfca.sadk.org.bouncycastle.asn1.x509.GeneralNames;
import cfca.sadk.org.bouncycastle.asn1.x509.KeyUsage;
import cfca.sadk.org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import cfca.sadk.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.sadk.org.bouncycastle.crypto.Digest;
import cfca.sadk.org.bouncycastle.crypto.digests.SHA1Digest;
import cfca.sadk.org.bouncycastle.pkcs.PKCS10CertificationRequest;
import cfca.sadk.util.CertUtil;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.x509.certificate.X509Cert;
import cfca.sadk.x509.certificate.X509CertGenerator;

import com.lanvelix.baselib.crypto.algorithm.SM2;
import com.lanvelix.baselib.crypto.algorithm.SM4;
import com.lanvelix.baselib.crypto.exception.CertificateUtilException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

public class SM2CrtUtil {
	 /**
	  * Shared by all callers and assigned once, when the class loads.
	  */
	 private static Session session = null;
	 static{
		 if(session==null){
			 session = new BCSoftLib();
		 }
	 }
	/**
	 * 
	 * @param 生成国密(PKCS10请求)
	 * @return byte[] 生成的请求信息
	 * @throws CertificateUtilException
	 */
	public static byte[] generateSM2PKCS10Request(KeyPair sm2KeyPair, String userdn)
			throws CertificateUtilException{
		  // Returns the request Base64-encoded, not as raw DER, unlike the certificate issuing
		  // method. userdn must be a DN string that X500Name can parse, e.g. "CN=test,O=Example";
		  // a malformed DN or a public key whose encoding is not a SubjectPublicKeyInfo ends in
		  // CertificateUtilException.
		  byte[] rqtByts = null;
		  CertificationRequestInfo	certRequestInfo = null;
	      try {
	      	 SubjectPublicKeyInfo pubInfo = SubjectPublicKeyInfo.getInstance(sm2KeyPair.getPublic().getEncoded());
 	         X500Name subject = new X500Name(userdn);
	         // No attribute set is supplied to the request info.
	         certRequestInfo = new CertificationRequestInfo(subject, pubInfo, null);
	         AlgorithmIdentifier signAlg =new AlgorithmIdentifier(
	                   ASN1ObjectIdentifier
	                                .getInstance(Mechanism.ALGOIDMap.get("sm3WithSM2Encryption")),
	                   DERNull.INSTANCE);

	           // The signature covers exactly this DER encoding, and the same algorithm name is
	           // used for the session call and for signAlg; the two must agree for the request to
	           // verify.
	           byte[] sourceData = certRequestInfo.getEncoded("DER");
	           byte[] signature = session.sign(new Mechanism("sm3WithSM2Encryption"), sm2KeyPair.getPrivate(), sourceData);
	           CertificationRequest certRequest = new CertificationRequest(certRequestInfo, signAlg, new DERBitString(
	                    signature));
	            // 获取certRequest的BASE64
	           PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(certRequest);
	           rqtByts = cfca.sadk.util.Base64.encode(p10.getEncoded());

	    } catch (Exception e) {
	    		throw new CertificateUtilException("generateSM2PKCS10Request fail",e);
	    }
		return rqtByts;
	}
	/** 
	 * @param 生成SM2证书
	 * @return byte[] 生成SM2证书
	 * @throws CertificateUtilException
	 */
	public static byte[] generateSM2Certificate(String issuer,String subject,PublicKey subjectPublicKey,PrivateKey issuerPrivateKey,String signatureAlgorithm,String serialNumber,Date notBefore,Date notAfter)
			throws CertificateUtilException{
		
		// Issues a certificate for subjectPublicKey, signed with issuerPrivateKey through the
		// shared session, and returns DER bytes. signatureAlgorithm must be a name that both the
		// generator and the session support and that fits the issuer key type.
		byte[] derCrtByts = null;
			  try {
				  
				//****生成X509Cert公钥证书对象,需要的参数:发行者dn,持有者dn,持有者公钥,算法名称如SHA1withRSA或sm3WithSM2Encryption,有效期等*****//
				  X509CertGenerator generator = new X509CertGenerator();
				  generator.setIssuer(issuer);
				  generator.setSubject(subject);
				  generator.setPublicKey(subjectPublicKey);
				  generator.setSignatureAlg(signatureAlgorithm);
				  generator.setSerialNumber(serialNumber);
				  generator.setNotBefore(notBefore);
				  generator.setNotAfter(notAfter);
				  
				  //*******客户可根据需要自己添加扩展项，这里仅作示例 start********
				  SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(new AlgorithmIdentifier(OIWObjectIdentifiers.elGamalAlgorithm, new ElGamalParameter(BigInteger.valueOf(1),BigInteger
				                .valueOf(2))), new ASN1Integer(3));
				      generator.addExtension(new Extension(Extension.authorityKeyIdentifier,false,new DEROctetString(createAuthorityKeyId(info,
				              new X500Name("CN=AU,O=Bouncy Castle,OU=Test 2"),2))));
				     // The subject key identifier is the 20-byte SHA-1 of the subject public key
				     // bits, computed by getDigest.
				     generator.addExtension(new Extension(Extension.subjectKeyIdentifier,false,new DEROctetString(new SubjectKeyIdentifier(getDigest(SubjectPublicKeyInfo.getInstance(subjectPublicKey.getEncoded()))))));
				      // Key usage is marked critical and allows digital signature and certificate
				      // signing, whichever subject the certificate is issued to.
				      generator.addExtension(new Extension(Extension.keyUsage,true,new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign).getEncoded()));
				  //*******客户可根据需要自己添加扩展项，这里仅作示例 end********           
				  
				  //****使用发行者私钥issuerPrivateKey签名，生成公钥证书**///
				derCrtByts = generator.generateX509Cert(issuerPrivateKey, session);
	            X509Cert x509Crt = new X509Cert(derCrtByts);

	    } catch (Exception e) {
	    	// The stack trace is printed before wrapping, which the other methods do not do.
	    	e.printStackTrace();
	    	throw new CertificateUtilException("generateSM2Certificate fail",e);
	    }
		return derCrtByts;
	}
	
	/**
	 * 得到扩展项的摘要
	 * @param spki
	 * @return 公钥摘要值
	 */
	private static byte[] getDigest(SubjectPublicKeyInfo spki)
	    {
	        // Hashes only the public key bit string, not the algorithm identifier around it; SHA-1
	        // output is 20 bytes, so resBuf always has length 20.
	        Digest digest = new SHA1Digest();
	        byte[] resBuf = new byte[digest.getDigestSize()];
	        byte[] bytes = spki.getPublicKeyData().getBytes();
	        digest.update(bytes, 0, bytes.length);
	        digest.doFinal(resBuf, 0);
	        return resBuf;
	    }
	/**
	 * 生成权威密钥标识扩展项
	 * @param info 公钥信息
	 * @param name  证书DN信息
	 * @param sNumber  证书指定序列号
	 * @return AuthorityKeyIdentifier
	 */
	private static AuthorityKeyIdentifier createAuthorityKeyId(SubjectPublicKeyInfo info,X500Name name,int sNumber)
	{
		  // The DN becomes a directory-name GeneralName, then a one-element GeneralNames sequence,
		  // which is combined with the key info and the serial number.
		  GeneralName genName = new GeneralName(name);
	      ASN1EncodableVector v = new ASN1EncodableVector();
	      v.add(genName);
	      return new AuthorityKeyIdentifier(info,GeneralNames.getInstance(new DERSequence(v)),BigInteger.valueOf(sNumber));
	}
	

	/**
	 *  根据输入SM2公钥证书和私钥，以及一个用户指定的口令对这个证书进行保护，生成PFX的完整
	 * @param sm2Crt SM2公钥证书
	 * @param prvk SM2密钥对的私钥部分
	 * @param password 保护口令
	 * @return pfx文件对应的完整byte数组的写入内容
	 */
	public static byte[] saveToSM2PFX(X509Certificate sm2Crt,PrivateKey prvk,String password) throws CertificateUtilException{

		// Each null input is rejected with its own message before any work starts.
		if(sm2Crt==null){
			throw new CertificateUtilException("saveToSM2PFX input parameter sm2Crt is null");
		}
		if(prvk==null){
			throw new CertificateUtilException("saveToSM2PFX input parameter prvk is null");
		}
		if(password==null){
			throw new CertificateUtilException("saveToSM2PFX input parameter password is null");
		}
		byte[] pfxByts = null;
		try {
			// Only the project's certificate wrapper is accepted, because generateSM2Data is given
			// the object returned by the wrapper's getX509Certificate; a certificate from a
			// standard CertificateFactory fails here with NOT A VALID SM2 CERTIFICATE, wrapped as
			// saveToSM2PFX fail.
			if(sm2Crt!=null && sm2Crt instanceof com.lanvelix.baselib.crypto.protocol.X509Certificate){
				
			}else{
				throw new Exception("NOT A  VALID SM2 CERTIFICATE");
			}
			pfxByts = PKCS12_SM2.generateSM2Data(((com.lanvelix.baselib.crypto.protocol.X509Certificate)sm2Crt).getX509Certificate(),prvk,password);
		} catch (Exception e) {
			throw new CertificateUtilException("saveToSM2PFX fail",e);
		}
		return pfxByts;
	}
	
	/**
	 * 从pfx的byte数据中解析出证书部分
	 * @param pfxSM2Data SM2公钥证书形成的PFX
	 * @param password SM2公钥证书对应的用户口令
	 * @return 证书der编码
	 * @throws CertificateUtilException
	 */
	public static byte[] getCertFromSM2PFX(byte[] pfxSM2Data,char[] password)
			throws CertificateUtilException{
		byte[] result = null;
		try {
			    // CertUtil.getCertFromSM2 receives only the PFX bytes, and the certificate is
			    // returned through getEncoded.
			    result = CertUtil.getCertFromSM2(pfxSM2Data).getEncoded();
		} catch (Exception e) {
			throw new CertificateUtilException("getCertFromSM2PFX fail",e);
		}
		return result;
	}
	
	/**
	 * 从pfx的byte数据中解析出私钥部分
	 * @param pfxSM2Data SM2公钥证书形成的PFX
	 * @param password SM2公钥证书对应的用户口令
	 * @return 私钥
	 * @throws CertificateUtilException
	 */
	public static PrivateKey getPrivatekeyFromSM2PFX(byte[] pfxSM2Data,char[] password)
			throws CertificateUtilException{
			PrivateKey result = null;
		try {
			// The char array becomes a String for KeyUtil; a null password throws in that
			// conversion and is wrapped as getPrivatekeyFromSM2PFX fail.
			result = KeyUtil.getPrivateKeyFromSM2(pfxSM2Data, new String(password));
		} catch (Exception e) {
			throw new CertificateUtilException("getPrivatekeyFromSM2PFX fail",e);
		}
		return result;
	}
	
	
	/**
	 * 由base64编码字符串生成X509证书
	 * 
	 * @param base64EncodedSM2Certificate
	 *            String的SM2证书
	 * @return X509Certificate
	 * @throws CertificateUtilException
	 */
	public static com.lanvelix.baselib.crypto.protocol.X509Certificate generateSM2Certificate(
			String base64EncodedSM2Certificate) throws CertificateUtilException {
		com.lanvelix.baselib.crypto.protocol.X509Certificate sm2Crt = null;
		try {
			// Decodes the Base64 text, then parses the bytes the same way the byte[] overload
			// does.
			X509Cert cfcaSm2Crt = new X509Cert(cfca.sadk.util.Base64
					.decode(base64EncodedSM2Certificate));
			sm2Crt =  new com.lanvelix.baselib.crypto.protocol.X509Certificate(cfcaSm2Crt);
		} catch (Exception e) {
			throw new CertificateUtilException("generateSM2Certificate fail",e);
		}

		return sm2Crt;
	}

	/**
	 * 由DER编码生成X509证书
	 * 
	 * @param derSM2Certificate
	 *            byte[]类型的SM2证书
	 * @return X509Certificate
	 * @throws CertificateUtilException
	 */
	public static com.lanvelix.baselib.crypto.protocol.X509Certificate generateSM2Certificate(
			byte[] derSM2Certificate) throws CertificateUtilException {
		com.lanvelix.baselib.crypto.protocol.X509Certificate sm2Crt = null;
		try {
			// Shares its name with the certificate issuing method and the Base64 overload; the
			// single byte[] parameter selects this one.
			X509Cert cfcaSm2Crt = new X509Cert(derSM2Certificate);
			sm2Crt = new com.lanvelix.baselib.crypto.protocol.X509Certificate(cfcaSm2Crt);
		} catch (Exception e) {
			throw new CertificateUtilException(
					"generateSM2Certificate fail", e);
		}

		return sm2Crt;
	}

	/**
	 * 根据base64编码解码私钥<br/>
	 * 有密码时根据密码和算法解密私钥<br/>
	 * 由解密结果生成SM2私钥
	 */
	public static SM2PrivateKey decryptedSM2PrivateKey(
			String base64EncryptedSM2PrivateKey, String password)
			throws CertificateUtilException {
		// A null password means the Base64 text already holds the plain private key bytes.
		// Otherwise the decoded length picks the scheme: exactly 124 or 116 bytes go through
		// CryptUtil.decryptPrivateKey and are reduced to key bytes by getDByBytesWithPublicKey,
		// and any other length is SM4-CBC decrypted with PKCS#7 padding.
		SM2PrivateKey sm2Privatekey = null;
		try {
			byte[] keyBtys = cfca.sadk.util.Base64.decode(base64EncryptedSM2PrivateKey
					.getBytes());
			byte[] privateKey = null;
			if (password == null) {
				privateKey = keyBtys;
			} else {

				// Example: with a password, a 116-byte input takes this branch, while a 48-byte
				// input goes to SM4.
				if (keyBtys.length == 124 || keyBtys.length == 116) {
					privateKey = ((SM2PrivateKey) CryptUtil
							.decryptPrivateKey(keyBtys, password.toCharArray()))
							.getDByBytesWithPublicKey();
				} else {
					// The SM4 key is the MD5 digest of the password bytes (platform charset),
					// which is 16 bytes and matches SM4's 128-bit key size; the IV argument is
					// null.
					privateKey = SM4.decrypt(keyBtys, CryptUtil.digest(password.getBytes(),
							"MD5"), SM4.SM4_CBC_PKCS7Padding,
							null);
				}
			}
			// All three paths feed the same conversion, so their bytes must be in the form
			// SM2.generatePrivateKey accepts; any failure in decryption or conversion is wrapped
			// as decryptedSM2PrivateKey fail.
			sm2Privatekey = (SM2PrivateKey)SM2
					.generatePrivateKey(privateKey);
		} catch (Exception e) {
			throw new CertificateUtilException("decryptedSM2PrivateKey fail", e);
		}
		return sm2Privatekey;

	}
	
}
