/*
 * Round-trips PKCS#7 signatures through PKCS7Signature with one RSA and two SM2 key/certificate
 * sets. Each test loads a private key and certificate from Base64 text, signs a fixed message in
 * attached or detached mode, and verifies it twice: once with a supplied key or certificate, and
 * once with null in its place. It then reads the certificate, serial number and algorithm back out
 * of the signature, plus the original message when that was embedded. The tests share no fields,
 * and the first three contain no assertions, so they pass whenever no call throws. Only
 * testSignWithSM2Crt asserts on verification results.
 */
package com.lanvelix.baselib.crypto.protocol;

import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.CryptUtil;
import com.lanvelix.baselib.crypto.util.HexUtil;
import com.lanvelix.baselib.crypto.util.SM2CrtUtil;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test prints begin and end markers so the output of several tests run together can be told
 * apart.
 */
public class PKCS7SignatureTest {

	/**
	 * Runs before each test but does nothing, so each test builds its own keys and certificates
	 * from string literals.
	 */
	@Before
	public void setUp() throws Exception {
	}
	
	/**
	 * Signs in attached mode, where the last sign argument is true. The embedded message is later
	 * read back with getSourceMessage.
	 */
	@Test
	public void testAttatchedSignatureWithRSACrt() throws Exception {
		System.out.println("-----testAttatchedSignatureWithRSACrt begin-----");
		
		String serverCrtString="MIIDJTCCAg2gAwIBAgIBMDANBgkqhkiG9w0BAQUFADAtMQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEPMA0GA1UEAwwGU0VSVkVSMB4XDTEwMDUwNzEwMzcxM1oXDTQwMDQyOTEwMzcxNFowLTELMAkGA1UEBhMCQ04xDTALBgNVBAsMBENOQ0IxDzANBgNVBAMMBlNFUlZFUjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALKuqUU+MUl1jR0pFqgWJ1pObBEW2D1tdnzTqRW/jPYATVTjI80QQ/LldE2+YD7WS8KRDO+Gs+AT/APxNrxfsLlliH4rofw4edcQX4l3rjOpsDuBw1NaVa5KlI8zPK8v7KkzSM5/6wG2s6MlOYCejBCwwCh1loWeRe7irzSgaxHpcJtzUwh6vIEvORBRDrrUyOqhpc13mjMEFSXqVEwK83P7MbnzJTIUFkEAwDk42vAYvUhJtg/rvq29aiBESAq7FKQEtEXI0fjSP6ZNv/7/hv3BTecATCVa+aebzGTr/6RtsoWDSdmHMsQCPdyFq93RCSmDkUKNI/L9p7glIJXMjKUCAwEAAaNQME4wHQYDVR0OBBYEFDr9AQi3d0gMba2lOUtpU81HHTvhMB8GA1UdIwQYMBaAFDr9AQi3d0gMba2lOUtpU81HHTvhMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBABqcgXuPocI8b1mkHuuFaHSBser9eNE5Gr0RABxwi1UMmoqZ0tjLMIEv7LzRAeGcnMiQ5++cmNfa8lHvp88v3kjDsLvkgzY2NZekxDAG8QmjthvElLGK0BRWrBwa77GbdieJydC+lqqglVA6Ix1Df0dHCG4AK3DC3Z9h8KxqjrcNZO4EKYmNbytYj8XWmzzfuw/mVPqEkgpAIVm/Q0O7XhM7lYm8GfZCpGNwQ44jmaea7QNWxvaIUpffqWC6spqz5SWwtcOGkSUTpOJ1YC2QHqhseQJMMmFpNY9+xOCPc79QjK0+qYf6zkfJmW6des+yy0V4uftCIsaULPAEOytCMo0=";
		// The key must be the private half of the public key in serverCrtString, because the
		// verify steps check against that certificate; replace both together.
		String serverKeyString="MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCyrqlFPjFJdY0dKRaoFidaTmwRFtg9bAJ147dBw5w0OQ7Y3nTDHMEk8GTFmkU+2bhIwOplloAlH/hV6Km6C8K6WQe+S6G5ROjOWY+Si94ebaW3ypCGLgFwNeTMRgksU+bhR0lMh+lCeaCcUQtFmjeZfPFmcSmFarCn9p34oYlX4TFwt2PJeeeGLxwVZU668KbmxpGFi0vcYMVn8xFXMdMl+eE38kStDPRRYTF1AFksDK4HEiVX350ioEhuCUsGgzXvOSCXnXN79f+pJg/+/1e0lL7nYCshTnhmv1fc6/+vukRWi4sYzyEDBf8natxk7Zbsp5YIzQXc/fl4WFGHnEofUlYCRADSrcDXAQlLNdL8Q1RG2k/mXZaCVVea7BPSFc4ji+PqAX364TC9hrKKKCa2wjJ12wexyGayXfJZNikhFEnJWkxiuFmcQmlxJtfxneA7fLRt3WLQgfrx4WXTVFVKmDRbYRyf0j53oi8j2qZXimd15n/BQbQJ2fqHSpLLCP8MDMRuQM5QBPm09eelw1FpAlgbb+wujlyTJp1XdHvco2OL+z6/zqNs+AR0DCd47RjqH2On8rAGG4/0JlzaAG9PUFihxCpvrZ8Ldth8tj0ssQ4ijilB4HbB7M+ha7uMwjM/f7U+BrH4AgIBm01rQZbCI+BYd2eqKpZoNB3ggJ2pRUeqSDzV8zTu0X7FmJSA8vl38Yp9eumwuTo4lO8IY8TXovJ0QXkOqx80gjkSz7Ly8/kP/1iGwU7hnqbOjcdhT1OXyJFFlDHm6Fj2uGpuavkP6Em2CHvMJ4ZWupu0H/gM4NFhCMsknPtUVKw+MOGRcab0RTwkgg5LtseS10ySAwTccl8dsTaFa2XZ3pJmI9ZRpBJVtc+bkR+CKW+kV8hUrpBlFIg321TsIMbI3Y9MnWQ5LmMqvFPG6BrMNa3MFaeidhrYmHuzoj56IsDXwqbxrvn9dkaK2SRScJXAM8YXYDp7Rc0we8ovsA8tOTaZuuR6YSzuLbga9LOOAh5Cr/USGEZt/d6M1Y4t7NnFC3/VtUnsItbAxGClso6T9yXPrfKuaTFjt3K+VZ5sRXcmZ8/5caNIOGsXZGsNF8YbmoPQy6D/w5yo5EnBmKjZino4k+vSSkKcv9VAHI5HzG/daraGrCtLzQ+FNpXCDNxMfiCMAEbmMy2ORYTqtz8majmoEcacPB3+MH7K+Ohs1KdKUQV6+VmkNJjT0QRZkQEudtkVwUrFcrIZZBfYiadNaX+p/FQjaWPOZGg8THSC2a1UyBWUHvhuPdDQdlSa2ndO5dtOxhb13kMvEOYao35DszPb9ypmh0hC5rj/ov5KzCP43Albvfgz5Xs6BuXU+LO6koW/rQ5dVvdhv5u8YRTwB3Iq5KU+djvxIgkDZ8RaloUYyNHUioD+Ri2L6XruCgZtSQ8M1Pwh218v7zbUjK6lKKlb5tuPU53lJqkDCPEWbCYTcH9FsA8trhjkYuGoBZpAtnl+1n4iN/exzBIEbvVjVvSZv3H+Iqqv3nuiHuQkdkFujhc+2lGqswQybR9HznFELtA8pQdphfB0xFjrB1NHoNOd";
		// getBytes() and new String(byte[]) use the platform default charset, so signing,
		// verifying and reading back must run in the same JVM. This text is 16 bytes in UTF-8 (7
		// ASCII plus 3 × 3) but 13 in GBK (7 plus 3 × 2).
		String message = "hello, 世界！";
		
		try{
			// Base64 text is plain ASCII, so getBytes here yields the same bytes under any
			// ASCII-compatible default charset. The "RSA" argument tells generatePrivateKey which
			// key type to build from the decoded bytes.
			PrivateKey serverKey = CryptUtil.generatePrivateKey(Base64.decode(serverKeyString.getBytes()), "RSA");
			X509Certificate serverCrt = CryptUtil.generateX509Certificate(Base64.decode(serverCrtString.getBytes()));
			
			//1）生成带原文签名
			String attatchedSignature = new String(Base64.encode(PKCS7Signature.sign(message.getBytes(), serverKey, serverCrt, new X509Certificate[]{serverCrt}, true)));
			// This counts Base64 characters, not raw signature bytes: every 3 raw bytes become 4
			// characters, so 300 DER bytes print as 400.
			System.out.println("签名数据大小（带原文）:" + attatchedSignature.getBytes().length);
			// The signature is kept as Base64 text and decoded again before each later call, so
			// every consumer below receives the raw DER bytes.
			System.out.println("密文数据（带原文）:" + attatchedSignature);
			
			//2）验证带原文签名（传入证书）
			PKCS7Signature.verifyAttachedSignature(Base64.decode(attatchedSignature.getBytes()), serverCrt.getPublicKey());
			// Reached only if the verify call above did not throw. Its return value, if it has
			// one, is discarded, so this step can fail only by exception.
			System.out.println("验证带原文签名成功（使用传入的证书公钥）");
			
			//3）验证带原文签名（使用自带证书）
			PKCS7Signature.verifyAttachedSignature(Base64.decode(attatchedSignature.getBytes()), null);
			// The same signature must also verify when null replaces the public key. sign received
			// serverCrt both as the signer certificate and inside the certificate array, which is
			// the certificate material the signature was built with.
			System.out.println("验证带原文签名成功（使用自带的证书公钥）");
			
			// The null initialiser is overwritten at once by getCertification, which reads from
			// the same decoded signature bytes as the verify calls.
			X509Certificate certificate = null;
			//4）从签名数据中取证书
			certificate = PKCS7Signature.getCertification(Base64.decode(attatchedSignature.getBytes()));
			if(null==certificate){
				System.out.println("从签名数据中取证书失败");
			}
			// getName() returns the RFC 2253 form, with the most specific RDN first.
			String crtDN = certificate.getSubjectX500Principal().getName(); 
			// BigInteger.toByteArray is two's complement, so a serial with its top bit set gains a
			// leading zero byte: serial 128 gives {0x00, 0x80}, and serial 0 gives the single byte
			// {0x00}.
			String crtSerial = HexUtil.binary2hex(certificate.getSerialNumber().toByteArray());
			
			//5) 取原文
			String content = new String(PKCS7Signature.getSourceMessage(Base64.decode(attatchedSignature.getBytes())));
			
			//6)获取算法
			String alg = certificate.getSigAlgName();
			
			System.out.println("证书DN\t\t：【"+crtDN+"】");
			System.out.println("证书序列号\t："+"【" + crtSerial+"】");
			// alg comes from the extracted certificate, so it is the algorithm the issuer used to
			// sign that certificate. It is not the algorithm of the PKCS#7 signature made above.
			System.out.println("签名算法\t\t："+"【" + alg+"】");
			System.out.println("明文数据\t\t："+"【" + content+"】");
		} catch (Exception e) {
			// Rethrowing unchanged keeps the original exception and stack trace, so JUnit reports
			// the step that actually failed.
			throw e;
		}
		// Printed only when no exception escaped, so a failed run shows a begin marker with no
		// matching end marker.
		System.out.println("-----testAttatchedSignatureWithRSACrt end-----");
	}
	
	/**
	 * Detached counterpart of the RSA test: sign gets false, and verification is given the message
	 * bytes separately because the signature does not carry them.
	 */
	@Test
	public void testDetatchedSignatureWithRSACrt() throws Exception {
		System.out.println("-----testDetatchedSignatureWithRSACrt begin-----");
		// The certificate and key literals are copied from the attached RSA test rather than
		// shared, so replacing the key pair means editing both tests.
		String serverCrtString="MIIDJTCCAg2gAwIBAgIBMDANBgkqhkiG9w0BAQUFADAtMQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEPMA0GA1UEAwwGU0VSVkVSMB4XDTEwMDUwNzEwMzcxM1oXDTQwMDQyOTEwMzcxNFowLTELMAkGA1UEBhMCQ04xDTALBgNVBAsMBENOQ0IxDzANBgNVBAMMBlNFUlZFUjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALKuqUU+MUl1jR0pFqgWJ1pObBEW2D1tdnzTqRW/jPYATVTjI80QQ/LldE2+YD7WS8KRDO+Gs+AT/APxNrxfsLlliH4rofw4edcQX4l3rjOpsDuBw1NaVa5KlI8zPK8v7KkzSM5/6wG2s6MlOYCejBCwwCh1loWeRe7irzSgaxHpcJtzUwh6vIEvORBRDrrUyOqhpc13mjMEFSXqVEwK83P7MbnzJTIUFkEAwDk42vAYvUhJtg/rvq29aiBESAq7FKQEtEXI0fjSP6ZNv/7/hv3BTecATCVa+aebzGTr/6RtsoWDSdmHMsQCPdyFq93RCSmDkUKNI/L9p7glIJXMjKUCAwEAAaNQME4wHQYDVR0OBBYEFDr9AQi3d0gMba2lOUtpU81HHTvhMB8GA1UdIwQYMBaAFDr9AQi3d0gMba2lOUtpU81HHTvhMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBABqcgXuPocI8b1mkHuuFaHSBser9eNE5Gr0RABxwi1UMmoqZ0tjLMIEv7LzRAeGcnMiQ5++cmNfa8lHvp88v3kjDsLvkgzY2NZekxDAG8QmjthvElLGK0BRWrBwa77GbdieJydC+lqqglVA6Ix1Df0dHCG4AK3DC3Z9h8KxqjrcNZO4EKYmNbytYj8XWmzzfuw/mVPqEkgpAIVm/Q0O7XhM7lYm8GfZCpGNwQ44jmaea7QNWxvaIUpffqWC6spqz5SWwtcOGkSUTpOJ1YC2QHqhseQJMMmFpNY9+xOCPc79QjK0+qYf6zkfJmW6des+yy0V4uftCIsaULPAEOytCMo0=";
		String serverKeyString="MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCyrqlFPjFJdY0dKRaoFidaTmwRFtg9bAJ147dBw5w0OQ7Y3nTDHMEk8GTFmkU+2bhIwOplloAlH/hV6Km6C8K6WQe+S6G5ROjOWY+Si94ebaW3ypCGLgFwNeTMRgksU+bhR0lMh+lCeaCcUQtFmjeZfPFmcSmFarCn9p34oYlX4TFwt2PJeeeGLxwVZU668KbmxpGFi0vcYMVn8xFXMdMl+eE38kStDPRRYTF1AFksDK4HEiVX350ioEhuCUsGgzXvOSCXnXN79f+pJg/+/1e0lL7nYCshTnhmv1fc6/+vukRWi4sYzyEDBf8natxk7Zbsp5YIzQXc/fl4WFGHnEofUlYCRADSrcDXAQlLNdL8Q1RG2k/mXZaCVVea7BPSFc4ji+PqAX364TC9hrKKKCa2wjJ12wexyGayXfJZNikhFEnJWkxiuFmcQmlxJtfxneA7fLRt3WLQgfrx4WXTVFVKmDRbYRyf0j53oi8j2qZXimd15n/BQbQJ2fqHSpLLCP8MDMRuQM5QBPm09eelw1FpAlgbb+wujlyTJp1XdHvco2OL+z6/zqNs+AR0DCd47RjqH2On8rAGG4/0JlzaAG9PUFihxCpvrZ8Ldth8tj0ssQ4ijilB4HbB7M+ha7uMwjM/f7U+BrH4AgIBm01rQZbCI+BYd2eqKpZoNB3ggJ2pRUeqSDzV8zTu0X7FmJSA8vl38Yp9eumwuTo4lO8IY8TXovJ0QXkOqx80gjkSz7Ly8/kP/1iGwU7hnqbOjcdhT1OXyJFFlDHm6Fj2uGpuavkP6Em2CHvMJ4ZWupu0H/gM4NFhCMsknPtUVKw+MOGRcab0RTwkgg5LtseS10ySAwTccl8dsTaFa2XZ3pJmI9ZRpBJVtc+bkR+CKW+kV8hUrpBlFIg321TsIMbI3Y9MnWQ5LmMqvFPG6BrMNa3MFaeidhrYmHuzoj56IsDXwqbxrvn9dkaK2SRScJXAM8YXYDp7Rc0we8ovsA8tOTaZuuR6YSzuLbga9LOOAh5Cr/USGEZt/d6M1Y4t7NnFC3/VtUnsItbAxGClso6T9yXPrfKuaTFjt3K+VZ5sRXcmZ8/5caNIOGsXZGsNF8YbmoPQy6D/w5yo5EnBmKjZino4k+vSSkKcv9VAHI5HzG/daraGrCtLzQ+FNpXCDNxMfiCMAEbmMy2ORYTqtz8majmoEcacPB3+MH7K+Ohs1KdKUQV6+VmkNJjT0QRZkQEudtkVwUrFcrIZZBfYiadNaX+p/FQjaWPOZGg8THSC2a1UyBWUHvhuPdDQdlSa2ndO5dtOxhb13kMvEOYao35DszPb9ypmh0hC5rj/ov5KzCP43Albvfgz5Xs6BuXU+LO6koW/rQ5dVvdhv5u8YRTwB3Iq5KU+djvxIgkDZ8RaloUYyNHUioD+Ri2L6XruCgZtSQ8M1Pwh218v7zbUjK6lKKlb5tuPU53lJqkDCPEWbCYTcH9FsA8trhjkYuGoBZpAtnl+1n4iN/exzBIEbvVjVvSZv3H+Iqqv3nuiHuQkdkFujhc+2lGqswQybR9HznFELtA8pQdphfB0xFjrB1NHoNOd";
		String message = "hello, 世界！";

		try{
			PrivateKey serverKey = CryptUtil.generatePrivateKey(Base64.decode(serverKeyString.getBytes()), "RSA");
			X509Certificate serverCrt = CryptUtil.generateX509Certificate(Base64.decode(serverCrtString.getBytes()));
			
			//1）生成不带原文签名
			String detatchedSignature =new String(Base64.encode(PKCS7Signature.sign(message.getBytes(), serverKey, serverCrt, new X509Certificate[]{serverCrt}, false)));
			// Compare with the attached test's size line: the only difference in the sign call is
			// the final false.
			System.out.println("签名数据大小（不带原文）:" + detatchedSignature.getBytes().length);
			System.out.println("密文数据（不带原文）:" + detatchedSignature);
			
			//2）验证不带原文签名（传入证书）
			PKCS7Signature.verifyDetachedSignature(message.getBytes(), detatchedSignature.getBytes(), serverCrtString.getBytes());
			// verifyDetachedSignature was handed the signature still as Base64 text, and the
			// certificate as Base64 text bytes. verifyAttachedSignature instead received decoded
			// DER and a PublicKey, so the two verify methods take different input forms.
			System.out.println("验证不带原文签名成功（使用传入的证书公钥）");
			
			//3）验证不带原文签名（使用自带证书）
			PKCS7Signature.verifyDetachedSignature(message.getBytes(), detatchedSignature.getBytes(), (byte[])null);
			// The (byte[]) cast gives the null argument a static type. If verifyDetachedSignature
			// has other overloads with a reference-typed third parameter, the cast selects this
			// one at compile time.
			System.out.println("验证不带原文签名成功（使用自带的证书公钥）");

			// getCertification receives Base64-decoded bytes here, unlike the verify calls just
			// above, which were given the Base64 text directly.
			X509Certificate certificate = null;
			//4）从签名数据中取证书
			certificate = PKCS7Signature.getCertification(Base64.decode(detatchedSignature.getBytes()));
			if(null==certificate){
				System.out.println("从签名数据中取证书失败");
			}
			String crtDN = certificate.getSubjectX500Principal().getName(); 
			String crtSerial = HexUtil.binary2hex(certificate.getSerialNumber().toByteArray());
			
			//5) 这里不会有原文
			
			//6）获取算法
			String alg = certificate.getSigAlgName();
			
			// No message line is printed, because a detached signature was built without the
			// content (step 5 notes there is none to extract).
			System.out.println("证书DN\t\t："+"【" + crtDN+"】");
			System.out.println("证书序列号\t："+"【" + crtSerial+"】");
			System.out.println("签名算法\t\t："+"【" + alg+"】");
		} catch (Exception e) {
			throw e;
		}
		System.out.println("-----testDetatchedSignatureWithRSACrt end-----");
	}
	
	/**
	 * Repeats the attached RSA steps with an SM2 key pair to check that the same static sign and
	 * verify entry points accept SM2 keys.
	 */
	@Test
	public void testAttatchedSignatureWithSM2Crt() throws Exception {
		System.out.println("-----testAttatchedSignatureWithSM2Crt begin-----");
		// Like the RSA certificate, this one is Base64 DER and is loaded with the same
		// CryptUtil.generateX509Certificate call. testSignWithSM2Crt loads extracted SM2
		// certificates through SM2CrtUtil instead.
		String base64SM2Crt="MIIB5TCCAZCgAwIBAgIBADAMBggqgRzPVQGDdQUAMDIxDzANBgNVBAMMBlNFUlZFUjESMBAGA1UECwwJQ0lUSUNCQU5LMQswCQYDVQQGEwJDTjAgFw0xNTAyMDMxMjQwNDZaGA8yMTE1MDExMDEyNDA0NlowMjEPMA0GA1UEAwwGU0VSVkVSMRIwEAYDVQQLDAlDSVRJQ0JBTksxCzAJBgNVBAYTAkNOMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEEk1j9mdP7M4KXwANJjZl88qcTERBz4M8B8iGDiXPsjN6OA3WEiPQgbJ0tWcCIbQkMN0vB0g01O9iU6uPC4YC4qOBkjCBjzBeBgNVHSMEVzBVgBQ2T3aRz8you6PBCaJJEFNrqgh0UaE6pDgwNjELMAkGA1UEAwwCQVUxFjAUBgNVBAoMDUJvdW5jeSBDYXN0bGUxDzANBgNVBAsMBlRlc3QgMoIBAjAOBgNVHQ8BAf8EBAMCBBAwHQYDVR0OBBYEFDZPdpHPzKi7o8EJokkQU2uqCHRRMAwGCCqBHM9VAYN1BQADQQC5e1zzl2Waykc+kpLk2+QvC82XFIf9zXErDCiCwOcoJywDTRoMeZRl1MAHzOWG3xhifk0roGB6J1nOeLlu3e5R";
		String base64SM2Prk="A1NNMvKIHS1HRq/wtajcVRSRzujn31e2daZhmugem/wdH3DCHLnTeuNTInvoAHfOfF4QcYe6LezcIu8QUC70EvlPZHsQzzFvBKzrboD/cmkbgfNq1HPOSJpn95w8dCJiIlUbSWWBH8NpdFltS6c25x8cn8w=";
		// Key and certificate belong together; the verify steps below use this certificate's
		// public key against signatures made with base64SM2Prk.
		String password="4ASdQXl7SiknxjGF";
		// The message is identical in every test except testSignWithSM2Crt, so the printed
		// signature sizes can be compared across key types.
		String message = "hello, 世界！";
		
		try{
			// The RSA key is loaded from plain bytes with an algorithm name, while this SM2 key is
			// first decrypted with password, which must be the one the blob was encrypted with.
			PrivateKey sm2Prk = CryptUtil.decryptPrivateKey(Base64.decode(base64SM2Prk.getBytes()), password.toCharArray());
			X509Certificate sm2Crt = CryptUtil.generateX509Certificate(Base64.decode(base64SM2Crt.getBytes()));
			
			//1）生成带原文签名
			byte[] signData = PKCS7Signature.sign(message.getBytes(), sm2Prk, sm2Crt, new X509Certificate[]{sm2Crt}, true);
			
			String attatchedSignature = new String(Base64.encode(signData));
			System.out.println("签名数据大小（带原文）:" + attatchedSignature.getBytes().length);
			System.out.println("密文数据（带原文）:" + attatchedSignature);
			
			//2）验证带原文签名（传入证书）
			PKCS7Signature.verifyAttachedSignature(Base64.decode(attatchedSignature.getBytes()), sm2Crt.getPublicKey());
			// Same verifyAttachedSignature call as in the RSA test, now given an SM2 public key
			// taken from sm2Crt.
			System.out.println("验证带原文签名成功（使用传入的证书公钥）");
			
			//3）验证带原文签名（使用自带证书）
			PKCS7Signature.verifyAttachedSignature(Base64.decode(attatchedSignature.getBytes()), null);
			System.out.println("验证带原文签名成功（使用自带的证书公钥）");

			X509Certificate certificate = null;
			//4）从签名数据中取证书
			certificate = PKCS7Signature.getCertification(Base64.decode(attatchedSignature.getBytes()));
			if(null==certificate){
				System.out.println("从签名数据中取证书失败");
			}
			String crtDN = certificate.getSubjectX500Principal().getName(); 
			String crtSerial = HexUtil.binary2hex(certificate.getSerialNumber().toByteArray());
			
			//5) 取原文
			String content = new String(PKCS7Signature.getSourceMessage(Base64.decode(attatchedSignature.getBytes())));
			
			//6)获取算法
			String alg = certificate.getSigAlgName();
			
			System.out.println("证书DN\t\t："+"【" + crtDN+"】");
			System.out.println("证书序列号\t："+"【" + crtSerial+"】");
			System.out.println("签名算法\t\t："+"【" + alg+"】");
			System.out.println("明文数据\t\t："+"【" + content+"】");
		} catch (Exception e) {
			throw e;
		}
		System.out.println("-----testAttatchedSignatureWithSM2Crt end-----");
	}
	
	/**
	 * Uses the instance API instead of the static sign method. The signer object stores the
	 * certificate and key from the two setters, then signs the same bytes in both modes. Both
	 * results are checked with assertions, the only ones in this class.
	 */
	@Test
	public void testSignWithSM2Crt() throws Exception {
		System.out.println("-----testSignWithSM2Crt begin-----");
		// The try also covers the literal assignments, though only the setters and the later calls
		// can throw.
		try {
			String base64SM2Crt="MIIB5TCCAZCgAwIBAgIBADAMBggqgRzPVQGDdQUAMDIxDzANBgNVBAMMBlNFUlZFUjESMBAGA1UECwwJQ0lUSUNCQU5LMQswCQYDVQQGEwJDTjAgFw0xNTA5MTAwODE3NTZaGA8yMTE1MDgxNzA4MTc1NlowMjEPMA0GA1UEAwwGU0VSVkVSMRIwEAYDVQQLDAlDSVRJQ0JBTksxCzAJBgNVBAYTAkNOMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEULUFHle1/0P1fTLVHiuyERD2xtw5FShdxdKsfEoxcrKh2tksxqm1C4a50PsSuG8zBvkDlnKIcypfydifiOqlA6OBkjCBjzBeBgNVHSMEVzBVgBQ2T3aRz8you6PBCaJJEFNrqgh0UaE6pDgwNjELMAkGA1UEAwwCQVUxFjAUBgNVBAoMDUJvdW5jeSBDYXN0bGUxDzANBgNVBAsMBlRlc3QgMoIBAjAOBgNVHQ8BAf8EBAMCBBAwHQYDVR0OBBYEFDZPdpHPzKi7o8EJokkQU2uqCHRRMAwGCCqBHM9VAYN1BQADQQCZdj+HUwltaLl0i2zTRf6wWJDRziFRaMjq5BHvDhBKDVs93kkaIOGC31XMEEWM4nA5+/+AAV5xPWauzBCdy+ia";
			// This key, password and certificate form a set separate from the one in
			// testAttatchedSignatureWithSM2Crt and cannot be mixed with it.
			String base64SM2Prk="A1NNMlpRoFE+1qDPaBza5LP5dBham9NbROTU+PBVeBGziQey2Mt2zBiSR0DgJzdk2CvkQ9eovotjAnKg/V4OTG6wNhuRADpY52nJy7xafVTlVuV1Ah5VpICOCmqpPEIqqseeZucrrXMjm3qimKwVhzDK4II=";
			String password="YvQ8FOFajODkbm29";
			
			// signWithSM2Crt receives no key or certificate, so it can only use what
			// setCertificate and setPrivateKey stored. Both setters therefore run before the first
			// sign call.
			PKCS7Signature signer = new PKCS7Signature();
			
			// setCertificate and setPrivateKey take the Base64 text directly, unlike the static
			// sign call, which takes decoded key and certificate objects.
			signer.setCertificate(base64SM2Crt);
			// Like decryptPrivateKey in the previous test, the setter takes the password alongside
			// the encrypted key blob. The password must be the one that blob was encrypted with.
			signer.setPrivateKey(base64SM2Prk, password);
			
			// bsMsg is encoded once, and the same array is passed to both sign calls and to
			// verifyDetachedSM2Signature, so signing and verifying see identical bytes whatever
			// the default charset.
			byte[] bsMsg = "HELLO,爱在每一天".getBytes();
			// true embeds the message in the signature; the false call below signs the same bytes
			// without embedding them.
			byte[] attachedSignature = signer.signWithSM2Crt(bsMsg, true);
			byte[] detachedSignature = signer.signWithSM2Crt(bsMsg, false);
			
			System.out.println("AttachedSignature:[" + new String(attachedSignature) + "]");
			System.out.println("DetachedSignature:[" + new String(detachedSignature) + "]");
			
			// The signature is passed as returned, with no Base64.decode, while the certificate is
			// passed as its Base64 text bytes.
			Assert.assertTrue(PKCS7Signature.verifyAttachedSM2Signature(attachedSignature, base64SM2Crt.getBytes()));
			// These SM2 verify methods return a boolean that assertTrue checks. A false result
			// fails the test even though no exception is thrown.
			Assert.assertTrue(PKCS7Signature.verifyDetachedSM2Signature(bsMsg, detachedSignature, base64SM2Crt.getBytes()));
			
			//2）从带原文签名中取原文
			String content = new String(PKCS7Signature.getSourceMessage(attachedSignature));
			
			//3）从带原文签名中取签名证书
			java.security.cert.X509Certificate singerAt = SM2CrtUtil.generateSM2Certificate(PKCS7Signature.getSignerCrt(attachedSignature));
			
			SM2CrtUtil.generateSM2Certificate(PKCS7Signature.getSignerCrt(attachedSignature));
			
			System.out.println("签名证书(从带原名的签名中提取):["+singerAt.getSubjectDN()+"]["+singerAt.getSigAlgName()+"]");
			System.out.println("签名证书(从不带原名的签名中提取):["+singerAt.getSubjectDN()+"]["+singerAt.getSigAlgName()+"]");
			// getSourceMessage receives signWithSM2Crt's output unchanged here, whereas the
			// earlier tests gave it the Base64-decoded output of the static sign.
			System.out.println("签名原文消息:["+content+"]");
		} catch (Exception e) {
			throw e;
		}
		// As in the other tests, this end marker appears only if nothing in the try block threw.
		System.out.println("-----testSignWithSM2Crt end-----");
	}
}
