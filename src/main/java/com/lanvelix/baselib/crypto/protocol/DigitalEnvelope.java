package com.lanvelix.baselib.crypto.protocol;

import com.lanvelix.baselib.crypto.exception.DigitalEnvelopeException;
import com.lanvelix.baselib.crypto.util.CryptUtil;

import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PKCS#7数字信封：RSA密钥传输，3DES-CBC加密内容
 */
public class DigitalEnvelope {

	private static final Provider PROVIDER = new BouncyCastleProvider();

	/**
	 * 生成数字信封
	 * 
	 * @param data 待加密数据
	 * @param receiverPublicKey 接收者公钥（X.509编码）
	 * @return PKCS#7 EnvelopedData
	 */
	public static byte[] encode(byte[] data, byte[] receiverPublicKey) throws DigitalEnvelopeException {
		try {
			PublicKey key = KeyFactory.getInstance("RSA", PROVIDER).generatePublic(new X509EncodedKeySpec(receiverPublicKey));
			byte[] keyId = new JcaX509ExtensionUtils()
					.createSubjectKeyIdentifier(SubjectPublicKeyInfo.getInstance(receiverPublicKey)).getKeyIdentifier();
			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(keyId, key).setProvider(PROVIDER));
			return generator.generate(new CMSProcessableByteArray(data),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(PROVIDER).build()).getEncoded();
		} catch (Exception e) {
			throw new DigitalEnvelopeException("fail to make digital envelope", e);
		}
	}

	/**
	 * 打开数字信封
	 * 
	 * @param envelope PKCS#7 EnvelopedData
	 * @param receiverPrivateKey 接收者私钥（PKCS#8编码）
	 * @return 数据原文
	 */
	public static byte[] decode(byte[] envelope, byte[] receiverPrivateKey) throws DigitalEnvelopeException {
		try {
			RecipientInformation recipient = (RecipientInformation) new CMSEnvelopedData(envelope).getRecipientInfos()
					.getRecipients().iterator().next();
			return recipient.getContent(new JceKeyTransEnvelopedRecipient(
					CryptUtil.generatePrivateKey(receiverPrivateKey, "RSA")).setProvider(PROVIDER));
		} catch (Exception e) {
			throw new DigitalEnvelopeException("fail to open digital envelope", e);
		}
	}
}
