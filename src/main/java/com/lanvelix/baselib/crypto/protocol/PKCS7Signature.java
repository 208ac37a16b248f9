/*
 * Builds and checks PKCS#7 signed-data packages for RSA and SM2 keys. RSA work goes through the
 * bundled Bouncy Castle CMS classes, and SM2 work goes through one shared SADK Session. sign and
 * signWithSM2Crt build a package with or without the original content, selected by attach. The
 * verify methods parse a package, pick a path from each signer's encryption algorithm OID and
 * throw PKCS7SignatureException on failure, while the getters pull the signer certificate or the
 * content back out. The instance signWithSM2Crt uses the key and certificate that setPrivateKey
 * and setCertificate must have stored first.
 */
package com.lanvelix.baselib.crypto.protocol;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKCS7SignedData;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.org.bouncycastle.cert.X509CertificateHolder;
import cfca.sadk.org.bouncycastle.cert.jcajce.JcaCertStore;
import cfca.sadk.org.bouncycastle.cms.CMSProcessableByteArray;
import cfca.sadk.org.bouncycastle.cms.CMSSignedData;
import cfca.sadk.org.bouncycastle.cms.CMSSignedDataGenerator;
import cfca.sadk.org.bouncycastle.cms.CMSSignedDataParser;
import cfca.sadk.org.bouncycastle.cms.CMSTypedData;
import cfca.sadk.org.bouncycastle.cms.CMSTypedStream;
import cfca.sadk.org.bouncycastle.cms.SignerInformation;
import cfca.sadk.org.bouncycastle.cms.SignerInformationStore;
import cfca.sadk.org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import cfca.sadk.org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import cfca.sadk.org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.org.bouncycastle.operator.ContentSigner;
import cfca.sadk.org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import cfca.sadk.org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import cfca.sadk.org.bouncycastle.util.Store;
import cfca.sadk.system.global.SM2ContextConfig;
import cfca.sadk.util.Signature;
import cfca.sadk.x509.certificate.X509Cert;

import com.lanvelix.baselib.crypto.exception.PKCS7SignatureException;
import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.CryptUtil;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PKCS7Signature {
	/**
	 * A single library session is created in the static block and shared by every instance and
	 * static method for SM2 signing, packaging and verification.
	 */
	private static Session session = null;
	/**
	 * Set only by setPrivateKey and read only by the instance signWithSM2Crt, which passes it on
	 * unchecked even when it is still null.
	 */
	private PrivateKey privateKey = null;
	/**
	 * Set only by setCertificate and placed as the sole chain entry by the instance
	 * signWithSM2Crt.
	 */
	private X509Cert certificate = null;

	static {
		// Every Jca builder below asks for provider "BC", so one is registered here if none by
		// that name exists; without it those builds fail.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		if (session == null) {
			session = new BCSoftLib();
		}
	}

	/**
	 * 设置签名私钥
	 * 
	 * @param base64EncodedPrivateKey Base64编码的签名私钥
	 * @param password                保护签名私钥的口令
	 */
	public void setPrivateKey(String base64EncodedPrivateKey, String password) {
		try {
			// The text is Base64-decoded and then unlocked with the password by CryptUtil. Any
			// failure, including a null argument, is only printed, so callers get no signal and
			// privateKey keeps its earlier value.
			privateKey = CryptUtil.decryptPrivateKey(Base64.decode(base64EncodedPrivateKey.getBytes()),
					password.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置签名证书
	 * 
	 * @param base64EncodedCertificate 签名证书
	 */
	public void setCertificate(String base64EncodedCertificate) {
		try {
			// On a bad encoding or a null argument the exception is only printed and certificate
			// keeps its earlier value.
			certificate = new X509Cert(Base64.decode(base64EncodedCertificate.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param message              待签名的消息信息
	 * @param signerPrivatekey     签名私钥
	 * @param signerCertificate    签名证书
	 * @param chain                签名证书链，可为空
	 * @param attach               是否附带签名原文
	 * @return 消息签名后的PKCS#7格式消息
	 */
	public static byte[] sign(byte[] message, PrivateKey signerPrivatekey,
			java.security.cert.X509Certificate signerCertificate,
			java.security.cert.X509Certificate[] chain, boolean attach) throws PKCS7SignatureException {

		byte[] signedMessage = null;
		
		// Both null checks throw before the try, so their messages reach the caller unwrapped;
		// every later exception, the unsupported-algorithm one included, is rewrapped by the catch
		// below.
		if(signerCertificate == null)
		{
			throw new PKCS7SignatureException("F<sign> parameter signerCertificate is null");
		}
		
		if(signerPrivatekey == null)
		{
			throw new PKCS7SignatureException("F<sign> parameter signerPrivatekey is null");
		}
		
		try {
			String sigAlgName = signerCertificate.getSigAlgName();
			
			// The path is chosen by a substring of the certificate's signature algorithm name. For
			// example, "SHA256withRSA" has "RSA" at index 9 and takes this branch, while
			// "SM3withSM2" takes the SM2 branch.
			if (sigAlgName.indexOf("RSA")>0)
			{
				CMSSignedDataGenerator cms = new CMSSignedDataGenerator();   
	
				// The content is always signed with SHA1withRSA, whatever digest the certificate
				// itself names.
				ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA1withRSA").setProvider("BC").build(signerPrivatekey);   
			      
				cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(sha1Signer, signerCertificate));   

		        //这一个步骤也非常关键，如果缺了这一步的话，生成出来的签名数据是没有证书包含的。   
		        List certList = new ArrayList();   
		        // Only the supplied chain goes into the store, so the signer certificate is
		        // carried only when it is one of the chain entries. With chain null the package
		        // holds no certificates, and verifyAttachedSignature without a public key then
		        // fails to find the signer certificate.
		        if(chain != null)
		        {
			        for (int i=0; i<chain.length; i++)
			        {
			        	certList.add(chain[i]);
			        }
		        }
		        Store certs = new JcaCertStore(certList);   
		        cms.addCertificates(certs);   
		            
		        // With attach false, generate leaves the content out, and the result must be
		        // checked with verifyDetachedSignature and the original bytes.
		        CMSTypedData msg = new CMSProcessableByteArray(message);   
		            
		        //构造数据进行签名   
				CMSSignedData signedData = cms.generate(msg, attach);
				
				signedMessage = signedData.getEncoded();
			} else if (sigAlgName.indexOf("SM2")>0)
			{
				// This path packages only the signer's own certificate and ignores chain. Unlike
				// signWithSM2Crt, it never calls SM2ContextConfig.setUseZValue, so it relies on
				// whatever that static setting currently holds.
				X509Cert[] sm2Chain = new X509Cert[1];
				if(signerCertificate instanceof X509Certificate)
				{
					sm2Chain[0] = ((X509Certificate) signerCertificate).getX509Certificate();
					
					PKCS7SignedData p7 = new PKCS7SignedData(session);
					Mechanism mechanism = new Mechanism("sm3WithSM2Encryption");
	
					// The session first computes the raw SM3/SM2 signature over message, and the
					// package then wraps that signature with the same message and certificate,
					// embedding the content only when attach is true.
					byte[] signture = session.sign(mechanism, signerPrivatekey, message);
					
					signedMessage = p7.packageSM2SignedData(attach, null, message, signture, sm2Chain);
				}else
				{
					throw new PKCS7SignatureException("F<sign> parameter signerCertificate is not a valid certificate");
				}
			}else
			{
				throw new PKCS7SignatureException("F<sign> signature algorithm " + sigAlgName + " is not supported");
			}
			
			return signedMessage;			
		} catch (Exception e) {
			String errormsg = "";

			errormsg += "消息签名失败\n";
			errormsg += "message:" + message + "\n";
			errormsg += "attach:" + attach + "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}
	}

	/**
	 * Unlike sign, this method returns the package Base64-encoded. Its null-argument checks sit
	 * inside the try, so those exceptions arrive rewrapped by the catch.
	 */
	public static byte[] signWithSM2Crt(byte[] message, PrivateKey signerPrivatekey, byte[] base64EncodedSignerCertificate,
			boolean attach) throws PKCS7SignatureException {
		byte[] signedMessage = null;
		
		try {
			if (null == signerPrivatekey) {
				throw new PKCS7SignatureException("入参签名私钥signerPrivatekey不能为空");
			}
			if (null == base64EncodedSignerCertificate) {
				throw new PKCS7SignatureException("base64EncodedSignerCertificate");
			} 

			// The chain holds only the decoded signer certificate.
			X509Cert[] chain = new X509Cert[1];
			chain[0] = new X509Cert(Base64.decode(base64EncodedSignerCertificate));
			// 签名时计算SM2的Z值
			SM2ContextConfig.setUseZValue(true);

			// setUseZValue is a static setting, so it applies beyond this call to the other SM2
			// operations in the process.
			PKCS7SignedData p7 = new PKCS7SignedData(session);
			Mechanism mechanism = new Mechanism("sm3WithSM2Encryption");

			byte[] signture = session.sign(mechanism, signerPrivatekey, message);
			
			signedMessage = Base64.encode(p7.packageSM2SignedData(attach, null, message, signture, chain));
		} catch (Exception e) {
			String errormsg = "SM2签名失败:\n";

			errormsg += "message:" + message + "\n";
			errormsg += "signerCertificate:"
					+ ((base64EncodedSignerCertificate == null) ? null : new String(base64EncodedSignerCertificate))
					+ "\n";
			errormsg += "attach:" + attach + "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		return signedMessage;
	}

	/**
	 * Needs setPrivateKey and setCertificate to have succeeded first; if either field is still
	 * null, it is handed to the library as null and any resulting exception is rewrapped.
	 */
	public byte[] signWithSM2Crt(byte[] message, boolean attach) throws PKCS7SignatureException {
		byte[] signedMessage = null;
		
		try {
			X509Cert[] chain = new X509Cert[1];
			chain[0] = certificate;

			// 签名时计算SM2的Z值
			SM2ContextConfig.setUseZValue(true);

			PKCS7SignedData p7 = new PKCS7SignedData(session);
			Mechanism mechanism = new Mechanism("sm3WithSM2Encryption");

			byte[] signture = session.sign(mechanism, privateKey, message);
			
			signedMessage = Base64.encode(p7.packageSM2SignedData(attach, null, message, signture, chain));
		} catch (Exception e) {
			String errormsg = "SM2签名失败:\n";

			errormsg += "message:" + message + "\n";
			errormsg += "attach:" + attach + "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		return signedMessage;
	}

	/**
	 * 验证带原文的消息签名，使用自带的证书或如果使用传入的公钥，则使用公钥进行验证
	 * 
	 * @param signedMessage  signedMessage 待验证带原文的消息签名的PKCS#7格式的消息
	 * @param signerPublickey 入参公钥，如果传入了公钥则使用公钥进行验签，否则使用证书进行验签
	 */
	public static void verifyAttachedSignature(byte[] signedMessage, PublicKey signerPublickey)
			throws PKCS7SignatureException {
		// A null package is rejected before the try, so this message is not wrapped. An empty
		// signer set, a failed check or an unsupported algorithm thrown inside is rewrapped by the
		// catch, with the package and key in Base64.
		if (signedMessage == null) {
			throw new PKCS7SignatureException("消息签名不能为空");
		}

		try {
			CMSSignedData cms = new CMSSignedData(signedMessage);

			Store certStore = cms.getCertificates();

			SignerInformationStore signerInfoStore = cms.getSignerInfos();
			if (0 == signerInfoStore.size()) {
				throw new PKCS7SignatureException("消息签名中没有签名者！");
			}

			Iterator<SignerInformation> signerIterator = signerInfoStore.getSigners().iterator();

			// Each signer must pass, and the first failure aborts the whole check, so the method
			// returns normally only when every signer verified.
			while (true == signerIterator.hasNext()) {
				SignerInformation signerInfo = signerIterator.next();
				
				//取出签名证书算法
				String encryptAlg = signerInfo.getEncryptionAlgOID();
				
				// This is the standard RSA encryption OID. With no key given, Bouncy Castle
				// verifies against the package certificate that matches the signer's identifier;
				// otherwise it verifies against signerPublickey alone.
				if("1.2.840.113549.1.1.1".equals(encryptAlg))
				{
					if (null == signerPublickey) {
						Iterator certificateItertor = certStore.getMatches(signerInfo.getSID()).iterator();
		
						if (true == certificateItertor.hasNext()) {
							X509CertificateHolder signcert = (X509CertificateHolder) certificateItertor.next();
		
							if (false == (signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC")
									.build(signcert)))) {
								throw new PKCS7SignatureException("使用消息签名中自带的证书链进行验签失败！");
							}
						} else {
							throw new PKCS7SignatureException("消息签名中没有包含签名证书！");
						}
					} else {
						boolean verifyResult = signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC")
								.build(signerPublickey));
		
						if (false == verifyResult) {
							throw new PKCS7SignatureException("使用传入的公钥验签失败");
						}
					}
				}else if("1.2.156.10197.1.301.1".equals(encryptAlg))
				{
					// SM2 signers are checked by the library over the whole package rather than
					// over this SignerInformation. Afterwards, a supplied key must equal the
					// encoded public key of the certificate the library reports as signer.
					Signature sigUtil = new Signature();
		
					if(false == sigUtil.p7VerifyMessageAttach(signedMessage, session))
					{
						throw new PKCS7SignatureException("调用p7VerifyMessageAttach接口返回FALSE.");
					}
					if(signerPublickey != null)
					{
						if(false == Arrays.equals(signerPublickey.getEncoded(),sigUtil.getSignerCert().getPublicKey().getEncoded()))
						{
							throw new PKCS7SignatureException("SM2验签失败，入参公钥和签名中的证书公钥签名证书不匹配");
						}
					}
				}else
				{
					throw new PKCS7SignatureException("不支持的签名算法：" + encryptAlg);
				}
			}
		} 
		catch (Exception e) {
			String errormsg = "验证带原文的消息签名失败:\n";

			errormsg += "signedMessage:" + new String(Base64.encode(signedMessage)) + "\n";
			errormsg += "signerCertificate:"
					+ ((signerPublickey == null) ? null : new String(Base64.encode(signerPublickey.getEncoded())))
					+ "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		return;
	}

	/**
	 * Returns true or throws, because a false library result and a certificate mismatch both throw
	 * and the catch rewraps them. The optional certificate is Base64-encoded and is compared by
	 * its DER encoding with the signer certificate the library found.
	 */
	public static boolean verifyAttachedSM2Signature(byte[] signedMessage, byte[] base64EncodedSignerCertificate)
			throws PKCS7SignatureException {
		boolean result = false;

		if (signedMessage == null) {
			throw new PKCS7SignatureException("消息签名不能为空");
		}
		
		try {
			Signature sigUtil = new Signature();

			result = sigUtil.p7VerifyMessageAttach(signedMessage, session);
			
			if(false == result)
			{
				throw new PKCS7SignatureException("调用p7VerifyMessageAttach接口返回FALSE.");
			}
			
			if(base64EncodedSignerCertificate != null)
			{
				if(!Arrays.equals(new X509Cert(Base64.decode(base64EncodedSignerCertificate)).getEncoded(),sigUtil.getSignerCert().getEncoded()))
				{
					result = false;
					throw new PKCS7SignatureException("签名证书不匹配");
				}
			}
		} catch (Exception e) {
			String errormsg = "验证带原文的SM2消息签名失败:\n";

			errormsg += "signedMessage:" + new String(signedMessage) + "\n";
			errormsg += "signerCertificate:"
					+ ((base64EncodedSignerCertificate == null) ? null : new String(base64EncodedSignerCertificate))
					+ "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		return result;
	}

	/**
	 * Detached SM2 check over sourceMessage that, like the attached form, returns true or throws.
	 * Here signerCertificate goes straight to X509Cert without Base64 decoding.
	 */
	public static boolean verifyDetachedSM2Signature(
			byte[] sourceMessage,
			byte[] signedMessage,
			byte[] signerCertificate) throws PKCS7SignatureException {
		boolean result = false;

		if (signedMessage == null) {
			throw new PKCS7SignatureException("消息签名不能为空");
		}
		
		try {
			Signature sigUtil = new Signature();

			result = sigUtil.p7VerifyMessageDetach(sourceMessage, signedMessage, session);
			
			if(false == result)
			{
				throw new PKCS7SignatureException("调用p7VerifyMessageDetach接口返回FALSE");
			}
			
			if(signerCertificate != null)
			{
				if(!Arrays.equals(new X509Cert(signerCertificate).getEncoded(),sigUtil.getSignerCert().getEncoded()))
				{
					result = false;
					throw new PKCS7SignatureException("签名证书不匹配");
				}
			}
		} catch (Exception e) {
			String errormsg = "验证带不带原文的SM2消息签名失败:\n";

			errormsg += "sourceMessage:" + new String(sourceMessage) + "\n";
			errormsg += "signedMessage:" + new String(signedMessage) + "\n";
			errormsg += "signerCertificate:"
					+ ((signerCertificate == null) ? null : new String(signerCertificate)) + "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		return result;
	}
	
	/**
	 * 验证不带原文的消息签名，使用自带的证书或如果使用传入的证书，则使用证书公钥进行验证
	 * 
	 * @param message             待验证的原文消息
	 * @param signedMessage       Base64编码的待验证不带原文的消息签名
	 * @param signerCertificate   Base64编码的入参证书
	 * @return True表示验证成功 False表示验证失败
	 */
	public static boolean verifyDetachedSignature(byte[] message, byte[] signedMessage, byte[] signerCertificate)
			throws PKCS7SignatureException {
		boolean result = false;
		PublicKey publickey = null;
		try {
			// Both inputs are Base64 here. The certificate is decoded down to its public key, and
			// signedMessage is decoded before delegating; a null certificate means the check uses
			// the certificate inside the package.
			if (null != signerCertificate) {
				java.security.cert.X509Certificate cert = CryptUtil
						.generateX509Certificate(Base64.decode(signerCertificate));
				publickey = cert.getPublicKey();
			}
		} catch (Exception e) {
			throw new PKCS7SignatureException("解析入参签名证书失败", e);
		}
		result = verifyDetachedSignature(message, Base64.decode(signedMessage), publickey);
		return result;
	}

	/**
	 * 验证不带原文的消息签名，使用自带的证书或如果使用传入的公钥，则使用公钥进行验证
	 * 
	 * @param message             待验证的原文消息
	 * @param signedMessage       PKCS#7格式的消息签名
	 * @param signerPublickey     入参公钥
	 * @return True表示验证成功 False表示原文或消息签名为空
	 */
	public static boolean verifyDetachedSignature(byte[] message, byte[] signedMessage, PublicKey signerPublickey)
			throws PKCS7SignatureException {
		// A null message or package yields false without throwing; any other failure throws and
		// success returns true, so false never reports a bad signature.
		boolean result = false;
		
		if (null == message) {
			return result;
		}
		
		if (null == signedMessage) {
			return result;
		}
		
		try {
			// The parser streams the supplied content, which must be drained before the signer
			// information is read so the digests over message get computed for verify to compare.
			CMSSignedDataParser parser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(), new CMSTypedStream(new ByteArrayInputStream(message)),
					signedMessage);
			parser.getSignedContent().drain();

			Store certStore = parser.getCertificates();

			SignerInformationStore signersStore = parser.getSignerInfos();
			if (0 == signersStore.size()) {
				throw new PKCS7SignatureException("消息签名中没有签名者");
			}

			Iterator<SignerInformation> signerIterator = signersStore.getSigners().iterator();
			while (signerIterator.hasNext()) {
				SignerInformation signerInfo = signerIterator.next();

				// 取出签名证书算法
				String encryptAlg = signerInfo.getEncryptionAlgOID();

				// Same per-signer dispatch as verifyAttachedSignature, except that a missing
				// matching certificate reports the same message as a failed check.
				if ("1.2.840.113549.1.1.1".equals(encryptAlg)) {
					if (null == signerPublickey) {
						Iterator certificateItertor = certStore.getMatches(signerInfo.getSID()).iterator();
						if (true == certificateItertor.hasNext()) {
							X509CertificateHolder signcert = (X509CertificateHolder) certificateItertor.next();

							if (false == (signerInfo
									.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signcert)))) {
								throw new PKCS7SignatureException("使用消息签名中自带的证书链进行验签失败");
							}
						} else {
							throw new PKCS7SignatureException("使用消息签名中自带的证书链进行验签失败");
						}
					} else {
						boolean verifyResult = signerInfo.verify(
								new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signerPublickey));

						if (false == verifyResult) {
							throw new PKCS7SignatureException("使用传入的公钥验签失败");
						}
					}
				} else if ("1.2.156.10197.1.301.1".equals(encryptAlg)) {
					Signature sigUtil = new Signature();

					// Called with the full package and message for every SM2 signer, not just this
					// one.
					if (false == sigUtil.p7VerifyMessageDetach(message, signedMessage, session)) {
						throw new PKCS7SignatureException("调用p7VerifyMessageDetach接口返回FALSE");
					}
					if (null != signerPublickey) {
						if (false == Arrays.equals(signerPublickey.getEncoded(),
								sigUtil.getSignerCert().getPublicKey().getEncoded())) {
							throw new PKCS7SignatureException("SM2验签失败，入参公钥和签名中的证书公钥签名证书不匹配");
						}
					}
				} else {
					throw new PKCS7SignatureException("不支持的签名算法：" + encryptAlg);
				}
			}
		} catch (Exception e) {
			String errormsg = "验证带不带原文的消息签名失败:\n";

			errormsg += "sourceMessage:" + new String(message) + "\n";
			errormsg += "signedMessage:" + new String(Base64.encode(signedMessage)) + "\n";
			errormsg += "signerCertificate:"
					+ ((signerPublickey == null) ? null : new String(Base64.encode(signerPublickey.getEncoded())))
					+ "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		result = true;
		return result;
	}

	/**
	 * 从消息签名中获取签名证书
	 * 
	 * @return 签名证书
	 */
	public static java.security.cert.X509Certificate getSingerCertificate(byte[] signedMessage) throws PKCS7SignatureException {
		java.security.cert.X509Certificate signerCertificate = null;
		
		try {
			CMSSignedData signedDataParser = new CMSSignedData(signedMessage);

			Store certStore = signedDataParser.getCertificates();

			SignerInformationStore signersStore = signedDataParser.getSignerInfos();
			
			// Only the first signer is examined; with no signer or no certificate matching its
			// identifier, the method returns null instead of throwing.
			Iterator<SignerInformation> signerIterator = signersStore.getSigners().iterator();
			if (signerIterator.hasNext()) {
				SignerInformation signerInfo = signerIterator.next();
				
				Iterator certificateItertor = certStore.getMatches(signerInfo.getSID()).iterator();

				if (true == certificateItertor.hasNext()) {
					signerCertificate = CryptUtil.generateX509Certificate(((X509CertificateHolder) certificateItertor.next()).getEncoded());
				}
			}
		} catch (Exception e) {
			throw new PKCS7SignatureException("从消息签名中获取证书失败", e);
		}
		
		return signerCertificate;
	}

	/**
	 * 从消息签名中获取签名证书，SM2证书返回null
	 * 
	 * @return 签名证书
	 */
	public static java.security.cert.X509Certificate getCertification(byte[] signedMessage)
			throws PKCS7SignatureException {
		X509Cert crt;
		java.security.cert.X509Certificate signcert = null;
		
		try {
			// getSignerCrt loads its input as Base64, so signedMessage must be Base64-encoded
			// here. A certificate whose algorithm name equals "SM3withSM2", ignoring case, yields
			// null; any other is converted by CryptUtil.
			crt = new X509Cert(getSignerCrt(signedMessage));
			if (!"SM3withSM2".equalsIgnoreCase(crt.getSignatureAlgName())) {
				signcert = CryptUtil.generateX509Certificate(crt.getEncoded());
			}

		} catch (Exception pse) {
			throw new PKCS7SignatureException("从消息签名中获取证书失败", pse);
		}

		return signcert;
	}

	/**
	 * 获取签名证书
	 * 
	 * @param base64SignedMessage Base64编码的消息签名
	 * @return 签名证书
	 */
	public static byte[] getSignerCrt(byte[] base64SignedMessage) throws PKCS7SignatureException {
		byte[] signerCertificate = null;
		
		try {
			// Loads the Base64 package through the shared session and returns the DER encoding of
			// the signer certificate.
			PKCS7SignedData p7 = new PKCS7SignedData(session);

			p7.loadBase64(base64SignedMessage);

			signerCertificate = p7.getSignerX509Cert().getEncoded();
		} catch (Exception e) {
			String errormsg = "从PKCS#7消息签名中获取证书失败:\n";

			errormsg += "signedMessage:" + new String(base64SignedMessage) + "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		return signerCertificate;
	}

	/**
	 * 获取带原文的消息签名中的原文
	 * 
	 * @param signedMessage 带原文的消息签名
	 * @return 消息原文
	 */
	public static byte[] getSourceMessage(byte[] signedMessage) throws PKCS7SignatureException {
		byte[] message = null;
		
		try {
			// Extracts the embedded content of an attached package. This method makes no verify
			// call of its own, so pair it with verifyAttachedSignature or
			// verifyAttachedSM2Signature when the signature matters.
			Signature sigUtil = new Signature();

			message = sigUtil.getContentFromP7SignData(signedMessage);
		} catch (Exception e) {
			String errormsg = "从SM2消息签名中获取消息原文失败:\n";

			errormsg += "signedMessage:" + new String(signedMessage) + "\n";

			throw new PKCS7SignatureException(errormsg, e);
		}

		return message;	
	}
}
