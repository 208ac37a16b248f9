/*
 * Command-line tool that creates a self-signed certificate and its key pair. main accepts only
 * "PKI SELFSIGN" and hands the remaining -attribute=value options to sign. sign applies the
 * options over built-in defaults, generates the key pair and certificate through CryptUtil, packs
 * both into a PKCS#12 store through StoreUtil, and writes the password, certificate, private key
 * and store files. Before each file is written, any existing file of that name is moved aside
 * under a timestamped name. The password option decides whether the key and the store are
 * protected; the calls name the "BC" provider, which this class does not register itself.
 */
package com.lanvelix.baselib.crypto.util;

import java.io.File;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

/**
 * 
 *	机要电商项目规划证书生成工具类。<br>
 *		生成CA证书（自签名证书）。
 *
 */
public class ECServerUtil {
	
	public static void main(String[] args){

		// The same dispatch as the client tool: "pki" then "selfsign", in any case, reach sign;
		// anything else, or a missing second word, prints usage and exits with status 0.
		HashMap<String, Integer> hmSwitch = new HashMap<String, Integer>();
		
		hmSwitch.put("pki", 1);
		hmSwitch.put("selfsign", 11);

		if(args.length>0){
		
			switch(hmSwitch.getOrDefault(args[0].toLowerCase(), 0)){
				case 1:
					if(args.length>1){
						switch(hmSwitch.getOrDefault(args[1].toLowerCase(), 0)){
							case 11:
								Vector<String> parameters = new Vector<String>();
								for(int i=2;i<args.length;i++){
									parameters.add(args[i]);
								}
								sign(parameters);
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

	public static void usage(){

		System.out.println("Usage: （证书生成工具）");
		
		System.out.println("     com.cncb.crypto.utils.ECServerUtil PKI SELFSIGN [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
        System.out.println("	01、subject: 证书主题。默认值为\"CN=ACME\"。");
        System.out.println("	02、keyAlgorithm: 密钥算法。默认值为\"RSA\"。");
        System.out.println("	03、strength: 密钥强度。默认值为1024位。");
        System.out.println("	04、signatureAlgorithm: 签名算法。默认值为\"SHA1WithRSAEncryption\"。");
        System.out.println("	05、validity: 证书有效期。默认值为7300天（20年）。");
        System.out.println("	06、serial: 证书序列号。默认值为0。");
        System.out.println("	07、privatekeyFile: 私钥文件。默认值为\"ecserver.key\"。");
        System.out.println("	08、certificateFile: 证书文件。默认值为\"ecserver.cer\"。");
        System.out.println("	09、passwordFile: 私钥加密密码文件。默认值为\"ecserver.pwd\"。");
        System.out.println("	10、password:设置私钥加密密码，若为空串则使用随机密码。");
        System.out.println("	11、pfxfile:PFX格式证书文件。默认值为\"ecserver.pfx\"。");
        
        System.out.println("\n");

        System.out.println("	Example: ACME PKI SELFSIGN -subject=\"CN=jdoe,OU=ACME,C=CN\" -validity=36500");
        
        System.exit(0);
		
	}
	
	/**
	 * Options override the defaults left to right, with names matched regardless of case. A
	 * missing -password leaves password null: the private key is saved unencrypted, the store gets
	 * a null key password and an empty store password, and no password file is written. An empty
	 * "-password=" selects a random password. Any other value is used as given for key encryption
	 * and for both store passwords.
	 */
	public static void sign(Vector<String> parameters){
		

		String subject = "CN=ACME EC SERVER, O=ACME HOLDINGS";
		String keyAlgorithm = "RSA";
		String strength = "2048";
		String signatureAlgorithm = "SHA1WithRSAEncryption";
		String validity = "7300";
		String serial = "0";
		
		String privatekeyFile = "ecserver.key";
		String certificateFile = "ecserver.cer";
		String passwordFile = "ecserver.pwd";
		String password = null;
		String pfxfile = "ecserver.pfx";
		String pfxAlias = "ecserver";
		
		HashMap<String, String> hmParameters = new HashMap<String, String>();
		
        for ( int i = 0; i < parameters.size(); i++ ) {
        	String parameter = parameters.get(i);
            
        	// An option needs '-' and a name of at least one character before its first '=';
        	// otherwise usage ends the run.
        	if(parameter.charAt(0)=='-' && parameter.indexOf("=")>1){
        		String attribute = parameter.substring(1, parameter.indexOf("=")).toLowerCase();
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
        		}else if("validity".equalsIgnoreCase(attribute)){
        			validity = value;
        		}else if("serial".equalsIgnoreCase(attribute)){
        			serial = value;
        		}else if("privatekeyFile".equalsIgnoreCase(attribute)){
        			privatekeyFile = value;
        		}else if("certificateFile".equalsIgnoreCase(attribute)){
        			certificateFile = value;
        		}else if("passwordFile".equalsIgnoreCase(attribute)){
        			passwordFile = value;
        		}else if("password".equalsIgnoreCase(attribute)){
        			password = value;
        		}else if("pfxfile".equalsIgnoreCase(attribute)){
        			pfxfile = value;
        		}
        	}else{
        		usage();
        	}
        	
        }
        
        System.out.print("Operating ...");
			
        // Keys in hmParameters are lowercased, so a -signer option in any letter case skips all
        // generation and file writing.
        if(!hmParameters.containsKey("signer")){
	        try{
	        	
	        	//获得CA证书
				KeyPair cakp = CryptUtil.generateKeyPair(keyAlgorithm, strength, "BC");
				// The serial string's bytes are passed, not a parsed number; with the default "0"
				// that is a single byte holding the character '0'.
				X509Certificate cacert = CryptUtil.generateSelfSignedCertificate(cakp, subject, serial.getBytes(), signatureAlgorithm, validity, "BC");
				
				//产生一个随机口令
				Random r = new SecureRandom();
				// A 7-character password drawn by SecureRandom from these 62 letters and digits;
				// it replaces password only when -password was given empty.
				String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
				String pwd = "";
				for(int j=0;j<7;j++){
					pwd += chars.charAt(r.nextInt(chars.length()));
				}
				
				if("".equals(password)){
					password = pwd;
				}
				
		    	// The store bytes and the key bytes below test the same null check, so either both
		    	// are protected by the password or neither is.
		    	byte[]bytePfxStore = password==null?StoreUtil.create(new X509Certificate[]{cacert}, cakp.getPrivate(),pfxAlias,null,"".toCharArray(),"PKCS12","BC"):StoreUtil.create(new X509Certificate[]{cacert}, cakp.getPrivate(),pfxAlias,password.toCharArray(),password.toCharArray(),"PKCS12","BC");
				// With no password, the key's own encoding is written, wrapped only in Base64, so
				// the key file can be read without any secret.
				byte[]bytesPrivatekey = password==null?cakp.getPrivate().getEncoded():CryptUtil.encryptPrivateKey(cakp.getPrivate(), password.toCharArray());
				
				String datetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				
				// When password is null, no password file is written and no old one is moved
				// aside.
				if(password!=null){
					File oldFile = new File(passwordFile);
					File newFile = new File(passwordFile + "." + datetime);
					if(oldFile.exists()){
						oldFile.renameTo(newFile);
					}
					FileUtil.save2file(password.getBytes(), passwordFile);
				}
		    	
				File oldFile = new File(certificateFile);
				File newFile = new File(certificateFile + "." + datetime);
				if(oldFile.exists()){
					oldFile.renameTo(newFile);
				}
				// The certificate and key files hold Base64 text, while the PFX file below
				// receives the raw PKCS#12 bytes.
				FileUtil.save2file(Base64.encode(cacert.getEncoded()), certificateFile);
				
				oldFile = new File(privatekeyFile);
				newFile = new File(privatekeyFile + "." + datetime);
				if(oldFile.exists()){
					oldFile.renameTo(newFile);
				}
				FileUtil.save2file(Base64.encode(bytesPrivatekey), privatekeyFile);
				
				oldFile = new File(pfxfile);
				newFile = new File(pfxfile + "." + datetime);
				if(oldFile.exists()){
					oldFile.renameTo(newFile);
				}
				FileUtil.save2file(bytePfxStore, pfxfile);
				
			}catch (Exception ex){
				ex.printStackTrace();
				System.exit(1);
			}
        }

			
        	// A failure has ended the run with exit status 1 above; this is also printed when
        	// signer skipped generation.
        	System.out.println("ok");
	}


}
