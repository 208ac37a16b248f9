/*
 * Produces Base64-encoded PKCS#7 signatures over order messages with one signer's private key and
 * X.509 certificate, and checks such signatures. The key and certificate are filled either from
 * Base64 bytes through the setters or from files in a certificate directory, and both must be set
 * before sign is called. Trusted certificates are handed to the TrustManager held by the
 * processor, which verify consults only when the caller passes no certificate. main walks through
 * setting the signer, signing, adding a trusted certificate, verifying and extracting the content,
 * printing elapsed times along the way.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.exception.EBCryptoProcessorException;
import com.lanvelix.baselib.crypto.exception.PKCS7SignatureException;
import com.lanvelix.baselib.crypto.exception.TrustManagerException;
import com.lanvelix.baselib.crypto.manager.TrustManager;
import com.lanvelix.baselib.crypto.protocol.PKCS7Signature;
import com.lanvelix.baselib.crypto.util.Base64;
import com.lanvelix.baselib.crypto.util.CryptUtil;
import com.lanvelix.baselib.crypto.util.FileUtil;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

public class EBCryptoProcessor {
	
	/**
	 * Of these names, only the server key, password and certificate files are read here;
	 * setCertificateDirectory joins each to the directory with File.separator.
	 */
	public final static String SERVER_PRIVATE_KEY_FILE_NAME = "ecserver.key";	    
	public final static String SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecserver.pwd";    
	public final static String SERVER_CERTIFICATE_REQUEST_FILE_NAME = "ecserver.csq";
	public final static String SERVER_CERTIFICATE_FILE_NAME = "ecserver.cer";
	public final static String SERVER_CERTIFICATE_PFX_FILE_NAME = "ecserver.pfx";
	public final static String SERVER_PRIVATE_KEY_STORE_PASSWORD = "cncbpwd";
	public final static String SERVER_PRIVATE_KEY_STORE_ALIAS = "ecserver";
	    
	public final static String CLIENT_PRIVATE_KEY_FILE_NAME = "ecclient.key";
	public final static String CLIENT_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecclient.pwd";
	public final static String CLIENT_CERTIFICATE_REQUEST_FILE_NAME = "ecclient.csq";
	public final static String CLIENT_CERTIFICATE_FILE_NAME = "ecclient.cer";
	public final static String CLIENT_CERTIFICATE_PFX_FILE_NAME = "ecclient.pfx";
	public final static String CLIENT_PRIVATE_KEY_STORE_PASSWORD = "cncbpwd";
	public final static String CLIENT_PRIVATE_KEY_STORE_ALIAS = "ecclient";

	public final static String CLIENT_CERTIFICATE_PFX_ENCODE_BASE64 = "BASE64";
	public final static String CLIENT_CERTIFICATE_PFX_ENCODE_DER = "DER";
	
	/**
	 * Signer state used by sign; both fields stay null until a setter or setCertificateDirectory
	 * fills them, and sign passes them to PKCS7Signature as they are.
	 */
	private PrivateKey signerPrivatekey = null;
	private X509Certificate signerCertificate = null;
	/**
	 * Set once in the constructor from TrustManager.getInstance(); addTrustedCertificate,
	 * setCertificateDirectory and verify all work through this reference.
	 */
	private TrustManager manager = null;
	
	/**
	 * 签名私钥加密密码
	 * 用明文表示，进程完成后从内存中销毁
	 */
	private char[] keyPassword = null;

	public EBCryptoProcessor(){
		manager = TrustManager.getInstance();
	}
	/**
	 * 设置订单签名私钥
	 * @param base64EncodedPrivatekey     base64编码的私钥（加密）字符
	 * @param keyPassword  私钥密码
	 * @throws EBCryptoProcessorException
	 */
	public void setSignerPrivatekey(byte[] base64EncodedPrivatekey, String keyPassword) throws EBCryptoProcessorException{
		try {
			// The input is Base64-decoded before CryptUtil decrypts the key with the password
			// characters; a null password throws inside the try and is wrapped like any other
			// failure. The keyPassword field is not touched here.
			signerPrivatekey = CryptUtil.decryptPrivateKey(Base64.decode(base64EncodedPrivatekey), keyPassword.toCharArray());
		} catch (Exception e) {
			throw new EBCryptoProcessorException("设置签名私钥失败", e);
		}	
	}
	/**
	 * 设置私钥解密密码
	 * @param keyPassword  私钥密码
	 * @throws EBCryptoProcessorException
	 */
	public void setPrivatekeyPassword(String keyPassword) throws EBCryptoProcessorException{
		// The stored password takes precedence over the password file in setCertificateDirectory.
		if(keyPassword == null) throw new EBCryptoProcessorException("设置私钥解密密码失败");
		this.keyPassword = keyPassword.toCharArray();
	}
	/**
	 * 设置订单签名证书
	 * @param base64EncodedCertificate   base64编码的订单签名证书
	 * @throws EBCryptoProcessorException
	 */
	public void setSignerCertificate(byte[] base64EncodedCertificate) throws EBCryptoProcessorException{
		try {
			// The field is assigned only after decoding and parsing succeed, so on failure the
			// previous certificate stays in place.
			signerCertificate = CryptUtil.generateX509Certificate(Base64.decode(base64EncodedCertificate));
		} catch (Exception e) {
			throw new EBCryptoProcessorException("设置签名证书失败", e);
		}	
	}
	/**
	 * 设置银行证书信任链
	 * @param base64EncodedCertificate  添加银行证书信任链
	 * @throws EBCryptoProcessorException
	 */
	public void addTrustedCertificate(byte[] base64EncodedCertificate) throws EBCryptoProcessorException {
		try {
			// The certificate is passed still Base64-encoded, so decoding is left to the manager;
			// only TrustManagerException is wrapped.
			manager.addTrustedCertificate(base64EncodedCertificate);
		} catch (TrustManagerException tme) {
			throw new EBCryptoProcessorException("添加信任证书失败", tme);
		}
	}
	/**
	 * 从证书目录读取私钥、证书，设置验证、签名客户身份
	 * 证书目录中应包含：
	 * ecserver.cer 服务器证书
	 * ecserver.key 服务器私钥
	 * ecserver.pwd 服务器私钥解密口令字
	 * @param certificateDirectory
	 * @throws EBCryptoProcessorException
	 */
	public void setCertificateDirectory(String certificateDirectory) throws EBCryptoProcessorException {
		// A null or empty directory is rejected before any file is read.
		if(certificateDirectory == null || "".equals(certificateDirectory)){
			throw new EBCryptoProcessorException("无效的证书目录参数");
		}else{
			try{
				// The password file is read only when setPrivatekeyPassword has not supplied one,
				// and its bytes become characters through the platform default charset.
				if(this.keyPassword == null){
					this.keyPassword = new String(FileUtil.read4file(certificateDirectory + File.separator + SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME)).toCharArray();
				}
				byte[] base64EncodedPrivatekey = FileUtil.read4file(certificateDirectory + File.separator + SERVER_PRIVATE_KEY_FILE_NAME);
				// Paths are built as directory + separator + file name, for example "certs" + "/"
				// + "ecserver.key" on Unix.
				signerPrivatekey = CryptUtil.decryptPrivateKey(Base64.decode(base64EncodedPrivatekey), this.keyPassword);
				//内存清零覆盖
				for(int i=0;i<this.keyPassword.length;i++){
					// Overwrites the password characters with zero once decryption has succeeded;
					// if decryption throws, control jumps to the catch and this loop does not run.
					this.keyPassword[i] = 0;
				}
			}catch(Exception e){				
				// A key or certificate that cannot be loaded is reported as EBCryptoProcessorException;
				// a trust directory that cannot be loaded is only reported on stderr.
				throw new EBCryptoProcessorException("读取签名私钥失败", e);
			}
			try{
				// The private key has already been replaced at this point, so a failure here
				// leaves the new key paired with the earlier certificate.
				byte[] base64EncodedCertificate = FileUtil.read4file(certificateDirectory + File.separator + SERVER_CERTIFICATE_FILE_NAME);
				signerCertificate = CryptUtil.generateX509Certificate(Base64.decode(base64EncodedCertificate));				
			}catch(Exception e){
				throw new EBCryptoProcessorException("读取签名证书失败", e);
			}

			try{
				// Runs only after the key and certificate have both loaded, since either failure
				// above throws first.
				manager.addTrustedDirectory(certificateDirectory);				
			}catch(Exception e){
				System.err.println("读取信任证书链失败");
				e.printStackTrace();	
			}
		}
	}
	
	/**
	 * 对订单原文进行签名
	 * @param orderMessage  订单原文
	 * @param attachCertificatChain   签名是否带证书链
	 * @param attachSourceMessage     签名是否带订单原文
	 * @return                        base64编码的订单签名
	 * @throws EBCryptoProcessorException
	 */
	public byte[] sign(byte[] orderMessage, boolean attachCertificatChain, boolean attachSourceMessage) throws EBCryptoProcessorException  {
		byte[] base64EncodedOrderSignature = null;
		try {
			byte[] orderSignature = null;
			// The chain flag decides whether an array holding only signerCertificate or null is
			// passed as the chain, and the content flag is passed as the last argument. For
			// example, sign(msg, false, true) passes a null chain and true, which embeds the
			// message.
			if(attachCertificatChain ){
				if (attachSourceMessage){
					orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate, new X509Certificate[] {     
							signerCertificate		
					}, true);
				}else{
					orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate, new X509Certificate[] {     
							signerCertificate		
					}, false);
				}				
			}else{
				if (attachSourceMessage){
					orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate, null, true);
				}else{
					orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate, null, false);
				}
			}			
			// The caller receives the bytes of Base64 text, which verify, getOrderMessage and
			// getSignerCertificate decode again. Only PKCS7SignatureException is caught here, so
			// other runtime exceptions reach the caller unwrapped.
			base64EncodedOrderSignature = Base64.encode(orderSignature);			
		} catch (PKCS7SignatureException se) {
			throw new EBCryptoProcessorException("订单签名失败", se);
		}
		return base64EncodedOrderSignature;
	}
	
	
	/**
	 * 对订单签名进行验证
	 * @param base64EncodedOrderSignature     base64编码的订单签名
	 * @param message                         订单原文，为null时验证包含原文的签名
	 * @param base64EncodedCertificate        签名证书
	 * @return                                始终为null
	 * @throws EBCryptoProcessorException
	 */
	public byte[] verify(byte[] base64EncodedOrderSignature, byte[] message, byte[] base64EncodedCertificate) throws EBCryptoProcessorException {		
		byte[] orderMessage = null;
		PublicKey publickey = null;
		
		try{
			// The certificate is parsed only to take its public key; a parse failure is reported
			// separately from a bad signature.
			if(base64EncodedCertificate != null){
				X509Certificate cert = CryptUtil.generateX509Certificate(Base64.decode(base64EncodedCertificate));
				publickey = cert.getPublicKey();				
			}
		}catch(Exception e){
			throw new EBCryptoProcessorException("无效的验证证书", e);		
		}
		try {
			// A null message selects attached verification, where the content is inside the
			// signature; a non-null message selects detached verification against those bytes.
			if(message == null){
				if(base64EncodedCertificate == null){
//					如果没有定义证书，则从签名中获取证书进行签名验证
					PKCS7Signature.verifyAttachedSignature(Base64.decode(base64EncodedOrderSignature), null);
				}else{
					PKCS7Signature.verifyAttachedSignature(Base64.decode(base64EncodedOrderSignature), publickey);
				}				
			}else{
				// The (byte[]) cast below picks that overload of verifyDetachedSignature, which takes
				// the signature Base64 encoded; a bare null would match both it and the PublicKey
				// overload used in the other branch.
				if(base64EncodedCertificate == null ){
//					如果没有定义证书，则从签名中获取证书进行签名验证
					PKCS7Signature.verifyDetachedSignature(message, base64EncodedOrderSignature, (byte[])null);
				}else{
					// Unlike the branch above, the signature is decoded here before the call.
					PKCS7Signature.verifyDetachedSignature(message, Base64.decode(base64EncodedOrderSignature), publickey);
				}
			}			
		} catch (Exception pe) {
			throw new EBCryptoProcessorException("无效的订单签名", pe);		
		}
				
		try {
			// The trust-chain check runs only when the caller gave no certificate. With a
			// certificate, only the signature over the content is checked against that key; main
			// passes one, so this step is skipped there.
			if(base64EncodedCertificate == null ){
//				如果没有定义证书，则从签名中获取证书进行签名验证证书
				manager.verify(PKCS7Signature.getSingerCertificate(Base64.decode(base64EncodedOrderSignature)));			
			}
		} catch (Exception e) {
			throw new EBCryptoProcessorException("无效的订单签名证书", e);
		}
		
		// Content is not returned from here; getOrderMessage extracts it from the same signature
		// bytes.
		return orderMessage;
	}
		
	
	
	/**
	 * 从签名中获取订单原文
	 * @param orderSignature    签名格式 （PKCS7）
	 * @return                  订单原文
	 * @throws EBCryptoProcessorException
	 */
	public byte[] getOrderMessage(byte[] orderSignature) throws EBCryptoProcessorException {
		byte[] orderMessage = null;
		try {
			// Accepts sign's output directly, because it decodes the Base64 itself.
			orderMessage = PKCS7Signature.getSourceMessage(Base64.decode(orderSignature));
		} catch (PKCS7SignatureException pe) {
			throw new EBCryptoProcessorException("从订单签名中获取订单原文失败", pe);
		}
		return orderMessage;
	}
	
	
	/**
	 * 从订单签名内获取订单签名证书
	 * @param orderSignature   订单签名 （PKCS7编码）
	 * @return                 订单签名证书
	 * @throws EBCryptoProcessorException
	 */
	public X509Certificate getSignerCertificate(byte[] orderSignature) throws EBCryptoProcessorException {
		X509Certificate singerCertificate = null;
		try {
			// The Base64 text is decoded first and the certificate is then read from the PKCS#7
			// structure.
			singerCertificate = PKCS7Signature.getSingerCertificate(Base64.decode(orderSignature));
		} catch (PKCS7SignatureException pe) {
			throw new EBCryptoProcessorException("从订单签名中获取签名证书失败", pe);		
		}
		return singerCertificate;
	}
	

	/**
	 * Runs one pass through the processor with inline Base64 data, printing the milliseconds
	 * elapsed since startime after each stage.
	 */
	public static void main(String[] args) throws Exception {
		try {
			Date startime  = new Date();
			EBCryptoProcessor processor = new EBCryptoProcessor();
				
			// Measures only the processor construction, including the TrustManager lookup.
			System.out.println("【" + (new Date().getTime()-startime.getTime()) +" ms" + "】");
//签名帮助类参数设置
			String signercrt = "MIIDrDCCAxWgAwIBAgIQE/tf6esqTcS2jfVMlOzz4DANBgkqhkiG9w0BAQUFADAk"
							+"MQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBURVNUIENBMB4XDTA5MDUy"
							+"MTAwMjIwMVoXDTEwMDUyMTAwMjIwMVowfTELMAkGA1UEBhMCQ04xFTATBgNV"
							+"BAoTDENGQ0EgVEVTVCBDQTENMAsGA1UECxMEdGNjYjEUMBIGA1UECxMLRW50"
							+"ZXJwcmlzZXMxMjAwBgNVBAMUKTA0MUAwMzUwNTgyMTk3OTA1MzEyMDExQGVj"
							+"Y2xpZW50QDAwMDAwMDE4MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCD"
							+"NlCOg097j3E/V7LHqtkKhs2FH8EHTz2mZPLw+wJnhg+DudOyermP9yeqe29u"
							+"XwfLQgkT8NSNf82AnXEUGQP/nYvIXj8hbtIhtjB+XLdaoRwZoCQxyFFxiueT"
							+"ztx0JQFKiLFCMv3YuHaep6ymwawNC3nfZpUSebGAdUt5UwC6sQIDAQABo4IB"
							+"hDCCAYAwHwYDVR0jBBgwFoAURnLcJXKfAk5Vg7WA+Qvb6ZOz9EUwHQYDVR0O"
							+"BBYEFP8Lm9Whc3ALnXIyuJZqmSYWAVkDMAsGA1UdDwQEAwIFoDAMBgNVHRME"
							+"BTADAQEAMDsGA1UdJQQ0MDIGCCsGAQUFBwMBBggrBgEFBQcDAgYIKwYBBQUH"
							+"AwMGCCsGAQUFBwMEBggrBgEFBQcDCDCB5QYDVR0fBIHdMIHaME6gTKBKpEgw"
							+"RjELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgVEVTVCBDQTEMMAoGA1UE"
							+"CxMDQ1JMMRIwEAYDVQQDEwljcmwxMjdfNDEwgYeggYSggYGGf2xkYXA6Ly8y"
							+"MTAuNzQuNDEuODc6Mzg5L0NOPWNybDEyN180MSxPVT1DUkwsTz1DRkNBIFRF"
							+"U1QgQ0EsQz1DTj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0P2Jhc2U/b2Jq"
							+"ZWN0Y2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwDQYJKoZIhvcNAQEFBQAD"
							+"gYEAb3W+O3FA9tckuzcLSX6vJTN7rYlPWB/nOkR0Svs56GaU4YaW2MQzIMCi"
							+"wS0SCR3dyRMtVAMMa39n8IiJYCW34j5oPtk0Gh6kXslcNu/OCMR/+o7M9YDC"
							+"w95IMm2nNa+/6q2otL51CNZzuurx878trIZGMOWZ3fovn1SAf4I4dV8=";


			String signerkey = "A1JTQY0y/p3ns1bYN0lYRhs3SJfwvzljJRMy0RxGmJup05Rimy/ijMZ8GahHF/a0"
					+"pZaG/PcfONODA836mAbLqg1AjrlTOHucoOzFXvQ3m11yvJ9+v17P45w8sMBeaatB"
					+"dBqJ6x12+X+Nk9Vqi5hPBsup+Qdaz886SkprdeknvqR+MsBVp8tE65okUnGG9fB2"
					+"b7exd/hVFNQSPA1a4tS5GPCdR/leITpA8W1ojlSWgU9blJWnHMZ4snHRyC1qowMJ"
					+"g8c+4twRKsSPXmwsqkJ6vTUPixdYFYKZ28rrMFVtFGt2lC3FDPo93A5SkdS3Jszy"
					+"K4B90VVRi0FJmLB/XzCMwn2UImdSlG3SaRHEmFm++3RSTkfpllG+OmNxFoih5phc"
					+"f0XLHn2QdwqTYtVXjJNH3X4RlcMrWPBNS7UVQVv6EZhXd5xOrNvmAW3BC/7R13SK"
					+"PUY0TzJcg4OeU2Lba0gzivKodA8my1/NXCeM6avmPFdf72SwwpG0/v5FiTxsJ81v"
					+"PQ5jXOg4fkiMBrPGd/EPqCUf7/CMDVJwIzH3v9AzEhSbJCCxFAgTEFmE98iDsz7J"
					+"7LbzRPvdr7VkOdipzGYD+tIrzSwzsKpbGNa9yOypv3VNhb0VaB8I0XHAyKBlqWAI"
					+"EAw3t2s+BZcwzRp3ZdlnJLOi5N6ezt33Va0xqWqOBjNjTEDf61CFkOWeuUX2QdEY"
					+"Ihv9W81Pl7Dq+25s674FgWLNOO2abvXo3fKgn0M5XPq1T2RxFYeHCYhMh4j+UIci"
					+"7FBz5ZhXN+EG2AFz/GL45OIFXYPgsmMxP0O+CU48tVokaD/x0P9/dxQQ2Fn6tWEp"
					+"RGO207C2ZA4M3W7DCZ1Tlerc47ONVARi6AU19g==";
			
			
			
			String keypasswd="KEY_PASSWORD_PLACEHOLDER";
					

			// The certificate and key are both set before sign, which needs each of them.
			processor.setSignerCertificate(signercrt.getBytes());
			processor.setSignerPrivatekey(signerkey.getBytes(), keypasswd );
			
// 签名参数设置完成
			System.out.println("【" + (new Date().getTime()-startime.getTime()) +" ms" + "】");

			String message= "hello, 世界!";
			
			System.out.println(message);
			
// 测试 sign
			byte[] signedMessage = processor.sign(message.getBytes(), false, true);
			
			System.out.println("【" + (new Date().getTime()-startime.getTime()) +" ms" + "】");
						
			System.out.println("signed messge size:"+signedMessage.length);
			
			System.out.println("signed messge:\n"+new String(signedMessage));
			
			// 测试verify

			String trustedcrt = "MIICezCCAeSgAwIBAgIEPPyMXjANBgkqhkiG9w0BAQUFADAgMQswCQYDVQQGEwJD"
					+"TjERMA8GA1UEChMIQ0ZDQSBSQ0EwHhcNMDQwODEwMDgzNjM3WhcNMTQwNzI1"
					+"MTYwMDAwWjAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBURVNUIENB"
					+"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYrs50M7hq8y0LzFjfN3UP"
					+"QzGiBg1kLinPqJcSx7oRXey15WpLLMLthcfp9Gn/7uXmtNL6athr91YXzrB3"
					+"Rcp53U3zqScGE9h2ktFQ3SNdZP6c/VSQ+27pAVxWRUC+F6pmUsno+jd1mftY"
					+"jhKRV8yvCRpSV6HDzhLK83xbkoCfiQIDAQABo4G9MIG6MEIGA1UdHwQ7MDkw"
					+"N6A1oDOkMTAvMQswCQYDVQQGEwJDTjERMA8GA1UEChMIQ0ZDQSBSQ0ExDTAL"
					+"BgNVBAMTBENSTDEwCwYDVR0PBAQDAgEGMB8GA1UdIwQYMBaAFACaNPJR+VMU"
					+"YXRucqEG3seBcBu8MB0GA1UdDgQWBBRGctwlcp8CTlWDtYD5C9vpk7P0RTAM"
					+"BgNVHRMEBTADAQH/MBkGCSqGSIb2fQdBAAQMMAobBFY2LjADAgSQMA0GCSqG"
					+"SIb3DQEBBQUAA4GBAJ69l0Y1K+ayEvojzBHfzozMf0a0aQMaEbiil+RJQ8lv"
					+"wWHZOeaRTcJOxyiPoQ5DZqhEusXavFPX4J/mE3H5PCnV5tF7tSO7vEguhs8m"
					+"2IXxrOZCpKmCJVevNdV9x0m9eD629NVJGf683raMx39Ft4HQFaLT+EXbnSAW"
					+"vYemPyOW";

			// This certificate is added to the manager, but verify below consults the manager only
			// when no certificate is passed, and one is passed here.
			processor.addTrustedCertificate(trustedcrt.getBytes());
			
			// The return value is discarded; success is shown by the absence of an exception.
			processor.verify(signedMessage, null, signercrt.getBytes());
						
			System.out.println("verify signed messge ok");
		
			// Reads the embedded content from the same Base64 signature that was just verified.
			System.out.println("source messge:\n"+new String(processor.getOrderMessage(signedMessage)));
						
			

		} catch (Exception e) {

			// Any failure from the steps above is printed here instead of leaving main, so the
			// throws clause is never exercised by this block.
			e.printStackTrace();
		}

	}

}
