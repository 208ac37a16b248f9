package com.lanvelix.baselib.crypto.protocol;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 以java.security.cert.X509Certificate形式使用的X509Cert证书（RSA及SM2证书），
 * SM2签名证书的签名算法名称为SM3withSM2
 */
public class X509Certificate extends java.security.cert.X509Certificate {

	private static final long serialVersionUID = 1L;

	private static final String SM3_WITH_SM2_OID = "1.2.156.10197.1.501";

	private static final Session SESSION = new BCSoftLib();

	private final X509Cert certificate;
	private final java.security.cert.X509Certificate jcaCertificate;

	public X509Certificate(X509Cert certificate) throws CertificateException {
		this.certificate = certificate;
		this.jcaCertificate = (java.security.cert.X509Certificate) CertificateFactory
				.getInstance("X.509", new BouncyCastleProvider())
				.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
	}

	public X509Cert getX509Certificate() {
		return certificate;
	}

	public String getSigAlgName() {
		return SM3_WITH_SM2_OID.equals(getSigAlgOID()) ? "SM3withSM2" : jcaCertificate.getSigAlgName();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return certificate.getEncoded();
	}

	/**
	 * SM2签名证书经由SM2会话验证，其它证书由JCA验证
	 */
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		if (SM3_WITH_SM2_OID.equals(getSigAlgOID())) {
			boolean verified;
			try {
				verified = SESSION.verify(new Mechanism("sm3WithSM2Encryption"), key, getTBSCertificate(), getSignature());
			} catch (Exception e) {
				throw new SignatureException("fail to verify SM2 certificate", e);
			}
			if (!verified) {
				throw new SignatureException("certificate does not verify with supplied key");
			}
		} else {
			jcaCertificate.verify(key);
		}
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		if (SM3_WITH_SM2_OID.equals(getSigAlgOID())) {
			verify(key);
		} else {
			jcaCertificate.verify(key, sigProvider);
		}
	}

	public String toString() {
		return jcaCertificate.toString();
	}

	public PublicKey getPublicKey() {
		return jcaCertificate.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return jcaCertificate.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return jcaCertificate.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return jcaCertificate.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return jcaCertificate.getExtensionValue(oid);
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		jcaCertificate.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		jcaCertificate.checkValidity(date);
	}

	public int getVersion() {
		return jcaCertificate.getVersion();
	}

	public BigInteger getSerialNumber() {
		return jcaCertificate.getSerialNumber();
	}

	public Principal getIssuerDN() {
		return jcaCertificate.getIssuerDN();
	}

	public Principal getSubjectDN() {
		return jcaCertificate.getSubjectDN();
	}

	public X500Principal getIssuerX500Principal() {
		return jcaCertificate.getIssuerX500Principal();
	}

	public X500Principal getSubjectX500Principal() {
		return jcaCertificate.getSubjectX500Principal();
	}

	public Date getNotBefore() {
		return jcaCertificate.getNotBefore();
	}

	public Date getNotAfter() {
		return jcaCertificate.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return jcaCertificate.getTBSCertificate();
	}

	public byte[] getSignature() {
		return jcaCertificate.getSignature();
	}

	public String getSigAlgOID() {
		return jcaCertificate.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return jcaCertificate.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return jcaCertificate.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return jcaCertificate.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return jcaCertificate.getKeyUsage();
	}

	public int getBasicConstraints() {
		return jcaCertificate.getBasicConstraints();
	}
}
