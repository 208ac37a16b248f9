/*
 * Command-line tool that creates client key material with the Bouncy Castle provider and the
 * helpers CryptUtil, StoreUtil, FileUtil and Base64. main sends "PKI REQUEST" to request, which
 * makes a key pair, a random password, a PKCS#10 request and a password-encrypted private key,
 * then writes each to its own file. main sends "PKI CONVERT" to convert, which reads those files
 * back with a certificate and writes a PKCS#12 store. Both commands take -attribute=value options,
 * move any existing output file aside under a timestamped name before writing it, and end the
 * process with status 1 on any exception. Bad input calls usage, which prints help and exits with
 * status 0.
 */
package com.lanvelix.baselib.crypto.util;

import java.io.File;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 
 *	机要电商项目规划证书生成工具类。<br>
 *		1、生成密钥对、PKCS10证书请求文件和PFX证书文件。
 *
 */
public class ECClientUtil {

	static{
		// Every crypto call below names the provider "BC", so it has to be registered in this JVM
		// before any command runs; the null check stops a second instance being added when "BC" is
		// already present.
		if(Security.getProvider("BC")==null){
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	public static void main(String[] args) throws Exception{

		// Maps the first two arguments, lowercased, to case numbers so the nested switches can
		// work on ints; an unknown word maps to 0 and falls through to usage. For example, "PKI
		// Request -strength=2048" reaches case 1, then case 11, and request receives only
		// "-strength=2048".
		HashMap<String, Integer> hmSwitch = new HashMap<String, Integer>();
		
		hmSwitch.put("pki", 1);
		hmSwitch.put("request", 11);
		hmSwitch.put("convert", 12);

		if(args.length>0){
		
			switch(hmSwitch.getOrDefault(args[0].toLowerCase(), 0)){
				case 1:
					if(args.length>1){
						switch(hmSwitch.getOrDefault(args[1].toLowerCase(), 0)){
							case 11:
								Vector<String> requestParameters = new Vector<String>();
								// Options start at the third argument; the two command words are
								// not passed on.
								for(int i=2;i<args.length;i++){
									requestParameters.add(args[i]);
								}
								request(requestParameters);
								break;
							case 12:
								Vector<String> convertParameters = new Vector<String>();
								for(int i=2;i<args.length;i++){
									convertParameters.add(args[i]);
								}
								convert(convertParameters);
								break;
							default:
								usage();
						}
						
					}else{
						usage();
					}
					break;
				default:
					usage();
			}
		
		}else{
			usage();
		}
		
	}
	
	/**
	 * Prints help for both commands and ends the JVM with status 0, so any caller that reaches it
	 * stops here, including the option parsing inside request and convert.
	 */
	public static void usage(){

        System.out.println("Usage: （证书工具）");
		
		System.out.println("    com.cncb.crypto.utils.ECUserUtil PKI REQUEST [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
        System.out.println("	01、keyAlgorithm: 密钥算法。默认值为\"RSA\"。");
        System.out.println("	02、strength: 密钥强度。默认值为1024位。");
        System.out.println("	03、signatureAlgorithm: 签名算法。默认值为\"SHA1ithRSAEncryption\"。");
        System.out.println("	04、privatekeyFile: 私钥文件。默认值为\"ecserver.key\"。");
        System.out.println("	05、crtrequestFile: 证书请求文件。默认值为\"ecserver.csq\"。");
        System.out.println("	06、passwordFile: 私钥加密密码文件。默认值为\"ecserver.pwd\"。");

        System.out.println("\n");
        
        System.out.println("	Example: ACME PKI REQUEST -strength=2048");
		
        System.out.println("    com.cncb.crypto.utils.ECUserUtil PKI CONVERT [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
        System.out.println("	01、privatekeyFile: 私钥文件。默认值为\"ecserver.key\"。");
        System.out.println("	02、certificateFile: 证书文件。默认值为\"ecserver.cer\"。");
        System.out.println("	03、passwordFile: 私钥加密密码文件。默认值为\"ecserver.pwd\"。");
        System.out.println("	04、pfxFile: PFX证书文件。默认值为\"ecserver.pfx\"。");
        System.out.println("	05、encodeType: PFX证书文件编码格式，包括BASE64和DER两种格式。默认值为BASE64编码。");
        
        System.out.println("\n");

        System.out.println("	Example: ACME PKI CONVERT");
        
        System.exit(0);
		
	}
	
	/**
	 * Builds the key pair, certificate request, random password and encrypted private key from the
	 * parsed options, then writes the password, request and key files in that order. Options are
	 * read left to right, so a later duplicate overwrites an earlier one. Names match without
	 * regard to case, and unknown names are stored in hmParameters with no other effect.
	 */
	public static void request(Vector<String> parameters){
		
		String subject = "CN=ECSERVER";
		String keyAlgorithm = "RSA";
		String strength = "1024";
		String signatureAlgorithm = "SHA1WithRSAEncryption";
		
		String privatekeyFile = "ecclient.key";
		String crtrequestFile = "ecclient.csq";
		String passwordFile = "ecclient.pwd";
		String pfxAlias = "ecclient";
		String storePassword = "<store-password>";
		
		HashMap<String, String> hmParameters = new HashMap<String, String>();
		
        for ( int i = 0; i < parameters.size(); i++ ) {
        	String parameter = parameters.get(i);
            
        	// An option must start with '-' and have at least one character before its first '=';
        	// anything else ends the run through usage.
        	if(parameter.charAt(0)=='-' && parameter.indexOf("=")>1){
        		String attribute = parameter.substring(1, parameter.indexOf("=")).toLowerCase();
        		// Only the first '=' splits the option, so "-subject=CN=client,O=X" gives
        		// attribute "subject" and value "CN=client,O=X".
        		String value = parameter.substring(parameter.indexOf("=")+1);
        		
        		hmParameters.put(attribute, value);
        		
        		if("subject".equalsIgnoreCase(attribute)){
        			subject = value;
        		}else if("keyAlgorithm".equalsIgnoreCase(attribute)){
        			keyAlgorithm = value;
        		}else if("strength".equalsIgnoreCase(attribute)){
        			strength = value;
        		}else if("signatureAlgorithm".equalsIgnoreCase(attribute)){
        			signatureAlgorithm = value;
        		}else if("privatekeyFile".equalsIgnoreCase(attribute)){
        			privatekeyFile = value;
        		}else if("crtrequestFile".equalsIgnoreCase(attribute)){
        			crtrequestFile = value;
        		}else if("passwordFile".equalsIgnoreCase(attribute)){
        			passwordFile = value;
        		}else if("pfxAlias".equalsIgnoreCase(attribute)){
        			pfxAlias = value;
        		}
        	}else{
        		usage();
        	}
        	
        }
        
        System.out.print("Operating ...");
			
        try{
			// Key algorithm and strength are passed on as strings; a value CryptUtil rejects fails
			// here and lands in the catch below.
			KeyPair kp = CryptUtil.generateKeyPair(keyAlgorithm, strength, "BC");
			CryptUtil.generateSelfSignedCertificate(kp, subject, "0".getBytes(), signatureAlgorithm, "365", "BC");
			
			PKCS10CertificationRequest request = CryptUtil.generatePKCS10CertificateRequest(kp, subject, signatureAlgorithm, "BC");
			
			//产生一个随机口令
			Random r = new SecureRandom();
			// Builds a password of 7 characters, each drawn by SecureRandom from these 62 letters
			// and digits; it encrypts the private key, and convert later reads it back from the
			// password file.
			String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			String pwd = "";
			for(int j=0;j<7;j++){
				pwd += chars.charAt(r.nextInt(chars.length()));
			}
			// The key is saved only in this encrypted form, so the key file cannot be used without
			// the matching password file.
			byte[] encryptedPrivatekey = CryptUtil.encryptPrivateKey(kp.getPrivate(), pwd.toCharArray());
			
			// The timestamp is taken once and used as the backup suffix for every file in this
			// run, so ecclient.key becomes ecclient.key plus '.' and 14 digits, and the other
			// files of the same run get the same suffix.
			String datetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			
			File oldFile = new File(passwordFile);
			File newFile = new File(passwordFile + "." + datetime);
			// Moving the old file aside first keeps the previous password, request or key instead
			// of overwriting it.
			if(oldFile.exists()){
				oldFile.renameTo(newFile);
			}
			// The password is written as plain bytes in the platform charset, while the request
			// and the key are written as Base64 text.
			FileUtil.save2file(pwd.getBytes(), passwordFile);
			
			oldFile = new File(crtrequestFile);
			newFile = new File(crtrequestFile + "." + datetime);
			if(oldFile.exists()){
				oldFile.renameTo(newFile);
			}
			FileUtil.save2file(Base64.encode(request.getEncoded()), crtrequestFile);
			
			oldFile = new File(privatekeyFile);
			newFile = new File(privatekeyFile + "." + datetime);
			if(oldFile.exists()){
				oldFile.renameTo(newFile);
			}
			FileUtil.save2file(Base64.encode(encryptedPrivatekey), privatekeyFile);
			
		}catch (Exception ex){
			ex.printStackTrace();
			System.exit(1);
		}	
        	// A failure has ended the run with exit status 1 above, so this is printed only after
        	// success.
        	System.out.println("ok");
	}

	/**
	 * Reads the encrypted private key, its password file and a certificate, decrypts the key, and
	 * writes the key and certificate into a PKCS#12 store under alias "ecclient". The store is
	 * saved as Base64 text or raw DER, as encodeType selects. The key and certificate files must
	 * hold Base64 text, and the key file is read in the form request writes it.
	 */
	public static void convert(Vector<String> parameters){
		
		String privatekeyFile = "ecclient.key";
		String certificateFile = "ecclient.cer";
		String passwordFile = "ecclient.pwd";
		String pfxAlias = "ecclient";
		String pfxFile = "ecclient.pfx";
		String encodeType = "BASE64";
		
		HashMap<String, String> hmParameters = new HashMap<String, String>();
		
        for ( int i = 0; i < parameters.size(); i++ ) {
        	String parameter = parameters.get(i);
            
        	if(parameter.charAt(0)=='-' && parameter.indexOf("=")>1){
        		String attribute = parameter.substring(1, parameter.indexOf("=")).toLowerCase();
        		String value = parameter.substring(parameter.indexOf("=")+1);
        		
        		hmParameters.put(attribute, value);
        		
        		if("privatekeyFile".equalsIgnoreCase(attribute)){
        			privatekeyFile = value;
        		}else if("certificateFile".equalsIgnoreCase(attribute)){
        			certificateFile = value;
        		}else if("passwordFile".equalsIgnoreCase(attribute)){
        			passwordFile = value;
        		}else if("pfxFile".equalsIgnoreCase(attribute)){
        			pfxFile = value;
        		}else if("encodeType".equalsIgnoreCase(attribute)){
        			encodeType = value;
        			// An encodeType other than BASE64 or DER, in any letter case, ends the run
        			// through usage, so the code below only ever sees those two.
        			if(!"BASE64".equalsIgnoreCase(value) && !"DER".equalsIgnoreCase(value)){
        				usage();
        			}
        		}
        	}else{
        		usage();
        	}
        	
        }
        
        System.out.print("Operating ...");
			
        try{
			byte[] privatekeyBytes = FileUtil.read4file(privatekeyFile);
			byte[] privatekeyPwd = FileUtil.read4file(passwordFile);
			byte[] certificateBytes = FileUtil.read4file(certificateFile);
			
			// The content of the one password file both decrypts the key here and becomes the key
			// and store password of the PKCS#12 output below.
			PrivateKey privatekey = CryptUtil.decryptPrivateKey(Base64.decode(privatekeyBytes), new String(privatekeyPwd).toCharArray());
			X509Certificate certificate = CryptUtil.generateX509Certificate(Base64.decode(certificateBytes));
			
			// The chain holds only the single certificate read from certificateFile.
			byte[] pfxStoreBytes = StoreUtil.create(new X509Certificate[]{certificate}, privatekey, pfxAlias, new String(privatekeyPwd).toCharArray(), new String(privatekeyPwd).toCharArray(), "PKCS12", "BC");
			
			String datetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			
			File oldFile = new File(pfxFile);
			File newFile = new File(pfxFile + "." + datetime);
			if(oldFile.exists()){
				oldFile.renameTo(newFile);
			}
			
			// DER writes the store bytes unchanged; BASE64 writes them as Base64 text, which a
			// reader must decode before loading it as PKCS#12.
			if("BASE64".equalsIgnoreCase(encodeType)){
				FileUtil.save2file(Base64.encode(pfxStoreBytes), pfxFile);
			}else if("DER".equalsIgnoreCase(encodeType)){
				FileUtil.save2file(pfxStoreBytes, pfxFile);
			}
			
		}catch (Exception ex){
			ex.printStackTrace();
			System.exit(1);
		}	
        	System.out.println("ok");
	}
	
}
