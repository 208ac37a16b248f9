/*
 * Builds and opens signed-then-enveloped vouchers. encode decodes the Base64 sender private key,
 * decrypting it with the password when one is given and otherwise parsing it as an unencrypted RSA
 * key. It then signs the voucher as a PKCS#7 structure, wraps the signed bytes in a digital
 * envelope for the receiver's public key, and Base64-encodes the result. decode reverses the
 * steps: it Base64-decodes the voucher, opens the envelope with the receiver's private key, checks
 * the signature against the sender certificate and returns the embedded message.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.exception.VoucherCryptoProcessorException;
import com.lanvelix.baselib.crypto.protocol.DigitalEnvelope;
import com.lanvelix.baselib.crypto.protocol.PKCS7Signature;
import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.CryptUtil;

import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class VoucherCryptoProcessor {

	public static String SECURITY_PROVIDER = "BC";

	static {
	    // Runs once at class load and adds BouncyCastle only when no provider named "BC" is
	    // registered yet, so an existing registration is reused.
	    if (Security.getProvider(SECURITY_PROVIDER) == null){
	    	Security.addProvider(new BouncyCastleProvider());
	    }
	}
	
	public byte[] encode(byte[] voucher, byte[] base64EncodedSenderPrivatekey,
			char[] password, byte[] base64EncodedSenderCertificate,
			byte[] base64EncodedReceiverCertificate)
			throws VoucherCryptoProcessorException {
		byte[] encodedData = null;
		try {
			PrivateKey senderPrivatekey = null;
			// A non-null password means the key bytes are encrypted. Because the caller's array is
			// cleared afterward, the same char[] cannot be passed to a second call. A null
			// password means the bytes are read as a plain RSA key.
			if (password != null) {
				senderPrivatekey = CryptUtil.decryptPrivateKey(
						Base64.decode(base64EncodedSenderPrivatekey), password);
				// 将原私钥绕乱，即将password字符数组全置为0
				for (int i = 0; i < password.length; i++) {
					password[i] = 0;
				}
			} else {
				senderPrivatekey = CryptUtil.generatePrivateKey(Base64
						.decode(base64EncodedSenderPrivatekey), "RSA");
            }
			X509Certificate senderCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedSenderCertificate));
			X509Certificate receiverCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedReceiverCertificate));

			// The sender certificate is given both as the signing certificate and as the only
			// entry of the certificate array.
			byte[] signedData = PKCS7Signature.sign(voucher,
					senderPrivatekey, senderCertificate,
					new X509Certificate[] { senderCertificate }, true);

			encodedData = Base64.encode(DigitalEnvelope.encode(signedData,
					receiverCertificate.getPublicKey().getEncoded()));
		} catch (Exception e) {
			// Every failure, including a Base64, key or certificate parsing error, is wrapped here
			// with its cause kept.
			throw new VoucherCryptoProcessorException("fail to create voucher",
					e);
		}
		// Covers a helper that returns null without throwing, so callers never receive null.
		if (encodedData == null) {
			throw new VoucherCryptoProcessorException(
					"unknown error inside encode function");
		}
		return encodedData;
	}

	public byte[] decode(byte[] voucher,
			byte[] base64EncodedReceiverPrivatekey, char[] password,
			byte[] base64EncodedSenderCertificate)
			throws VoucherCryptoProcessorException {
		byte[] decodedData = null;
		try {
			PrivateKey receiverPrivatekey = null;
			if (password != null) {
				receiverPrivatekey = CryptUtil.decryptPrivateKey(
						Base64.decode(base64EncodedReceiverPrivatekey),
						password);
				// 将原私钥绕乱，即将password字符数组全置为0
				for (int i = 0; i < password.length; i++) {
					password[i] = 0;
				}
			} else {
				receiverPrivatekey = CryptUtil.generatePrivateKey(Base64
						.decode(base64EncodedReceiverPrivatekey), "RSA");
			}
			X509Certificate senderCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedSenderCertificate));

			// The envelope is opened before the signature is checked, so a wrong receiver key
			// fails at this step.
			byte[] signedData = DigitalEnvelope.decode(Base64.decode(voucher),
					receiverPrivatekey.getEncoded());

			PKCS7Signature.verifyAttachedSignature(signedData, senderCertificate
					.getPublicKey());

			decodedData = PKCS7Signature.getSourceMessage(signedData);
		} catch (Exception e) {
			// The message is kept so that signature and envelope errors can be told apart from
			// plain parsing errors by their cause.
			throw new VoucherCryptoProcessorException("fail to verify voucher",
					e);
		}
		if (decodedData == null) {
			throw new VoucherCryptoProcessorException(
					"unknown error inside decode function");
		}
		return decodedData;
	}
}
