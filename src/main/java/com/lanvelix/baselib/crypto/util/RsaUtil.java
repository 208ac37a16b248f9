/*
 * Signs a string and encrypts the signed result, using key material embedded as Base64 string
 * constants, and also holds a reverse path for the receiving side. encode parses a server
 * certificate and private key, plus a second certificate whose public key is the encryption
 * target. It then produces a PKCS#7 signature over the input, Base64-encodes it, RSA-encrypts
 * those Base64 bytes and Base64-encodes the result again. decode runs the same layers in reverse
 * order: Base64 decode, RSA decrypt, Base64 decode, verify, then extract the signed content.
 */
package com.lanvelix.baselib.crypto.util;

import com.lanvelix.baselib.crypto.algorithm.RSA;
import com.lanvelix.baselib.crypto.exception.TimeStampException;
import com.lanvelix.baselib.crypto.protocol.PKCS7Signature;
import com.lanvelix.baselib.crypto.protocol.TimeStamp;

import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.xml.sax.InputSource;

public class RsaUtil {
	/**
	 * Runs encode once on a fixed sample and discards the returned string, so only what encode
	 * prints is visible.
	 */
	public static void main(String[] args) throws Exception{
		encode("hello");

	}
	
	/**
	 * Returns the Base64 text of the RSA-encrypted, Base64-encoded PKCS#7 signature of orginData,
	 * or null if any step throws; the exception is printed and not passed to the caller. Strings
	 * become bytes through getBytes() with the platform default charset, so the signed bytes
	 * depend on that charset.
	 */
	public static String encode(String orginData){
        String serverCrtString ="MIIDJTCCAg2gAwIBAgIBMDANBgkqhkiG9w0BAQUFADAtMQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEPMA0GA1UEAwwGU0VSVkVSMB4XDTEwMDUwNzEwMzcxM1oXDTQwMDQyOTEwMzcxNFowLTELMAkGA1UEBhMCQ04xDTALBgNVBAsMBENOQ0IxDzANBgNVBAMMBlNFUlZFUjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALKuqUU+MUl1jR0pFqgWJ1pObBEW2D1tdnzTqRW/jPYATVTjI80QQ/LldE2+YD7WS8KRDO+Gs+AT/APxNrxfsLlliH4rofw4edcQX4l3rjOpsDuBw1NaVa5KlI8zPK8v7KkzSM5/6wG2s6MlOYCejBCwwCh1loWeRe7irzSgaxHpcJtzUwh6vIEvORBRDrrUyOqhpc13mjMEFSXqVEwK83P7MbnzJTIUFkEAwDk42vAYvUhJtg/rvq29aiBESAq7FKQEtEXI0fjSP6ZNv/7/hv3BTecATCVa+aebzGTr/6RtsoWDSdmHMsQCPdyFq93RCSmDkUKNI/L9p7glIJXMjKUCAwEAAaNQME4wHQYDVR0OBBYEFDr9AQi3d0gMba2lOUtpU81HHTvhMB8GA1UdIwQYMBaAFDr9AQi3d0gMba2lOUtpU81HHTvhMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBABqcgXuPocI8b1mkHuuFaHSBser9eNE5Gr0RABxwi1UMmoqZ0tjLMIEv7LzRAeGcnMiQ5++cmNfa8lHvp88v3kjDsLvkgzY2NZekxDAG8QmjthvElLGK0BRWrBwa77GbdieJydC+lqqglVA6Ix1Df0dHCG4AK3DC3Z9h8KxqjrcNZO4EKYmNbytYj8XWmzzfuw/mVPqEkgpAIVm/Q0O7XhM7lYm8GfZCpGNwQ44jmaea7QNWxvaIUpffqWC6spqz5SWwtcOGkSUTpOJ1YC2QHqhseQJMMmFpNY9+xOCPc79QjK0+qYf6zkfJmW6des+yy0V4uftCIsaULPAEOytCMo0=";
        String serverKeyString = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCyrqlFPjFJdY0dKRaoFidaTmwRFtg9bAJ147dBw5w0OQ7Y3nTDHMEk8GTFmkU+2bhIwOplloAlH/hV6Km6C8K6WQe+S6G5ROjOWY+Si94ebaW3ypCGLgFwNeTMRgksU+bhR0lMh+lCeaCcUQtFmjeZfPFmcSmFarCn9p34oYlX4TFwt2PJeeeGLxwVZU668KbmxpGFi0vcYMVn8xFXMdMl+eE38kStDPRRYTF1AFksDK4HEiVX350ioEhuCUsGgzXvOSCXnXN79f+pJg/+/1e0lL7nYCshTnhmv1fc6/+vukRWi4sYzyEDBf8natxk7Zbsp5YIzQXc/fl4WFGHnEofUlYCRADSrcDXAQlLNdL8Q1RG2k/mXZaCVVea7BPSFc4ji+PqAX364TC9hrKKKCa2wjJ12wexyGayXfJZNikhFEnJWkxiuFmcQmlxJtfxneA7fLRt3WLQgfrx4WXTVFVKmDRbYRyf0j53oi8j2qZXimd15n/BQbQJ2fqHSpLLCP8MDMRuQM5QBPm09eelw1FpAlgbb+wujlyTJp1XdHvco2OL+z6/zqNs+AR0DCd47RjqH2On8rAGG4/0JlzaAG9PUFihxCpvrZ8Ldth8tj0ssQ4ijilB4HbB7M+ha7uMwjM/f7U+BrH4AgIBm01rQZbCI+BYd2eqKpZoNB3ggJ2pRUeqSDzV8zTu0X7FmJSA8vl38Yp9eumwuTo4lO8IY8TXovJ0QXkOqx80gjkSz7Ly8/kP/1iGwU7hnqbOjcdhT1OXyJFFlDHm6Fj2uGpuavkP6Em2CHvMJ4ZWupu0H/gM4NFhCMsknPtUVKw+MOGRcab0RTwkgg5LtseS10ySAwTccl8dsTaFa2XZ3pJmI9ZRpBJVtc+bkR+CKW+kV8hUrpBlFIg321TsIMbI3Y9MnWQ5LmMqvFPG6BrMNa3MFaeidhrYmHuzoj56IsDXwqbxrvn9dkaK2SRScJXAM8YXYDp7Rc0we8ovsA8tOTaZuuR6YSzuLbga9LOOAh5Cr/USGEZt/d6M1Y4t7NnFC3/VtUnsItbAxGClso6T9yXPrfKuaTFjt3K+VZ5sRXcmZ8/5caNIOGsXZGsNF8YbmoPQy6D/w5yo5EnBmKjZino4k+vSSkKcv9VAHI5HzG/daraGrCtLzQ+FNpXCDNxMfiCMAEbmMy2ORYTqtz8majmoEcacPB3+MH7K+Ohs1KdKUQV6+VmkNJjT0QRZkQEudtkVwUrFcrIZZBfYiadNaX+p/FQjaWPOZGg8THSC2a1UyBWUHvhuPdDQdlSa2ndO5dtOxhb13kMvEOYao35DszPb9ypmh0hC5rj/ov5KzCP43Albvfgz5Xs6BuXU+LO6koW/rQ5dVvdhv5u8YRTwB3Iq5KU+djvxIgkDZ8RaloUYyNHUioD+Ri2L6XruCgZtSQ8M1Pwh218v7zbUjK6lKKlb5tuPU53lJqkDCPEWbCYTcH9FsA8trhjkYuGoBZpAtnl+1n4iN/exzBIEbvVjVvSZv3H+Iqqv3nuiHuQkdkFujhc+2lGqswQybR9HznFELtA8pQdphfB0xFjrB1NHoNOd";
        String clientCrtString = "MIIDtDCCAx2gAwIBAgIQJCsz+kYB9xdN7YB3oFjVkTANBgkqhkiG9w0BAQUFADAqMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMB4XDTEwMDcxNDA2MzcyMloXDTEzMDcxNDA2MzcyMlowgYQxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIxDTALBgNVBAsTBENOQ0IxFDASBgNVBAsTC0VudGVycHJpc2VzMTMwMQYDVQQDFCowNDFAMDMzMDIyNjE5NjIxMjA4MjQwNkBsdnBlaXJvbmdAMDAwMDAwMDIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAM3h3fQiejlEW0DxXKEN6UpA4K7JUN8uNTknxgFacxB110hMzn9zuCANuYGMUcbPO4vvUYKEc2sUP/BfrmrSSCIFiv/RfCWbCNoINGDc2exSOba4oJoLS6A228TDfH1H7C8vs48tPtkWyZHV+2Cg7ZxX5buVNDeNf+0UpWWsca/JAgMBAAGjggF+MIIBejAfBgNVHSMEGDAWgBTwje2zQbv77wgeVQLDMTfvPBROzTAdBgNVHQ4EFgQU8utHCOlYsNfO4xz4rP6FOMXpiUgwCwYDVR0PBAQDAgXgMAwGA1UdEwQFMAMBAQAwHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMIH9BgNVHR8EgfUwgfIwVqBUoFKkUDBOMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMQwwCgYDVQQLEwNDUkwxFDASBgNVBAMTC2NybDEwNF8xOTkxMIGXoIGUoIGRhoGObGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwNF8xOTkxLE9VPUNSTCxPPUNGQ0EgT3BlcmF0aW9uIENBMixDPUNOP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludDANBgkqhkiG9w0BAQUFAAOBgQCMGHfpOF0XerT59eajpFrktU83dJuD96a2GI6GGqPoQWs7stw5lJqDwNS+gx2cmge5xGPlh/Nn0UUYNz6UA2grRjo49Ch49luMmhAhfvBlY9MghfM9M5frtQIi2GIRAcd8a6iHMADjjkUjISgCqAvewBX1pIVZItYoG9hkT3NfEg==";
       //非对称加密
        X509Certificate serverCrt = null;
        PrivateKey serverKey =null;
        PublicKey imserverpuk = null;
		try{
			// The constants are Base64 text and are decoded before parsing, and the key is parsed
			// as an RSA private key; a verifier accepts the signature only if this key matches the
			// server certificate's public key.
			serverCrt = CryptUtil.generateX509Certificate(Base64.decode(serverCrtString.getBytes()));
			serverKey =
	                CryptUtil.generatePrivateKey(Base64.decode(serverKeyString
	                                               .getBytes()),"RSA");
			
	        // Only the public key of the second certificate is kept; it is the encryption target,
	        // so only the holder of the matching private key can remove the RSA layer.
	        imserverpuk = CryptUtil.generateX509Certificate(Base64.decode(clientCrtString.getBytes())).getPublicKey();
			// The timestamp is made over the SHA-1 digest of the input and signed with the server
			// key; a TimeStampException here aborts encode before signing, so encode returns null.
			TimeStamp.makeTimeStamp(CryptUtil.digest(orginData.getBytes(), "SHA-1"), serverCrt, serverKey);
				
					System.out.println("hee");
			
			// Signs the raw input bytes with the server key and certificate and passes the server
			// certificate as the only chain entry; the signature is Base64-encoded before
			// encryption, so decode must Base64-decode again after decrypting.
			byte[] signedMessage =
                Base64.encode(PKCS7Signature.sign(orginData.getBytes(), serverKey,
                                                  serverCrt,
                                                 new X509Certificate[] { serverCrt },
                                                 true));
			
			 // RSA.encrypt takes the key in encoded form; for a key taken from an X.509
			 // certificate this is the DER SubjectPublicKeyInfo.
			 byte[] encryptedData = Base64.encode(RSA.encrypt(signedMessage, imserverpuk.getEncoded()));
			 return new String(encryptedData);
		} catch (TimeStampException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a step above has thrown, because the success path returns inside the
		// try.
		return null;
	}
	
	/**
	 * Undoes encode: Base64-decodes and RSA-decrypts the input, Base64-decodes the result into the
	 * PKCS#7 structure, checks the attached signature against the server certificate's public key,
	 * and reads the signed content back as a string. Any exception is printed and null is
	 * returned.
	 */
	public static String decode(String base64TimeStamp){
		X509Certificate serverCrt = null;
		PrivateKey serverKey =null;
		PrivateKey imserverKey =null;
		try{
			// The decryption key must be the private counterpart of the public key that encode
			// encrypted with, given in encoded form.
			byte[] message = RSA.decrypt(Base64.decode(base64TimeStamp.getBytes()), imserverKey.getEncoded());
			PKCS7Signature.verifyAttachedSignature(Base64.decode(message),
            	    serverCrt.getPublicKey());
            // The signed content becomes a String with the platform default charset, matching how
            // encode turned the input into bytes.
            String str = new String(PKCS7Signature.getSourceMessage(Base64.decode(message)));
            InputSource inputSource = new InputSource(new StringReader(str));
            String returnstr = null;
            return returnstr;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
