/*
 * Generates a key pair, a certificate request and a password-encrypted private key on disk, and
 * later packs that key with an issued certificate into a PFX keystore. main takes "PKI REQUEST" or
 * "PKI CONVERT" and hands the remaining arguments to request or convert, each of which reads
 * -attribute=value pairs over client file defaults. By default convert reads back the key and
 * password files that request wrote, plus a certificate file that request does not produce. Before
 * any output file is written, an existing file of that name is renamed with a timestamp suffix.
 * Exceptions inside the main work print a stack trace and exit with status 1.
 */
package com.lanvelix.baselib.crypto.util;

import com.lanvelix.baselib.crypto.algorithm.SM2;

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
 * 客户端证书工具类
 */
public class ClientUtil {

	// 服务端私钥文件
	public static final String SERVER_PRIVATE_KEY_FILE_NAME = "server.key";

	// 服务端私钥密码文件
	public static final String SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME = "server.pwd";

	// 服务端证书申请文件
	public static final String SERVER_CERTIFICATE_REQUEST_FILE_NAME = "server.csq";

	// 服务端证书文件
	public static final String SERVER_CERTIFICATE_FILE_NAME = "server.cer";

	// 服务端PFX证书文件
	public static final String SERVER_CERTIFICATE_PFX_FILE_NAME = "server.pfx";

	// 服务端密钥存储密码
	public static final String SERVER_PRIVATE_KEY_STORE_PASSWORD = "cncbpwd";

	// 服务端密钥存储别名
	public static final String SERVER_PRIVATE_KEY_STORE_ALIAS = "server";

	// 客户端私钥文件
	public static final String CLIENT_PRIVATE_KEY_FILE_NAME = "client.key";

	// 客户端私钥密码文件
	public static final String CLIENT_PRIVATE_KEY_PASSWORD_FILE_NAME = "client.pwd";

	// 客户端证书申请文件
	public static final String CLIENT_CERTIFICATE_REQUEST_FILE_NAME = "client.csq";

	// 客户端证书文件
	public static final String CLIENT_CERTIFICATE_FILE_NAME = "client.cer";

	// 客户端PFX证书文件
	public static final String CLIENT_CERTIFICATE_PFX_FILE_NAME = "client.pfx";

	// 客户端密钥存储密码
	public static final String CLIENT_PRIVATE_KEY_STORE_PASSWORD = "cncbpwd";

	// 客户端密钥存储别名
	public static final String CLIENT_PRIVATE_KEY_STORE_ALIAS = "client";

	// 客户端证书存储BASE64编码格式
	public static final String CLIENT_CERTIFICATE_PFX_ENCODE_BASE64 = "BASE64";

	// 客户端证书存储DER编码格式
	public static final String CLIENT_CERTIFICATE_PFX_ENCODE_DER = "DER";

	static {
		// Registers Bouncy Castle once per JVM under the name "BC", so the
		// BouncyCastleProvider.PROVIDER_NAME lookups in request and convert find a provider.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * 主控方法
	 */
	public static void main(String[] args) throws Exception {

		// 命令解析定义
		HashMap<String, Integer> hmSwitch = new HashMap<String, Integer>();
		// Keys are lower case because each argument is lower-cased before lookup, so "PKI", "pki"
		// and "Pki" all match; an unknown word maps to 0 and falls to usage.
		hmSwitch.put("pki", 1);
		hmSwitch.put("request", 11);
		hmSwitch.put("convert", 12);

		Vector<String> requestParameters;
		Vector<String> convertParameters;
		if (args.length > 0) {
			// The codes are checked by position: only "pki" is valid first and only "request" or
			// "convert" second, so "request pki" gets code 11 in the outer switch and shows help.
			switch (hmSwitch.getOrDefault(args[0].toLowerCase(), 0)) {
			case 1:
				if (args.length > 1) {
					switch (hmSwitch.getOrDefault(args[1].toLowerCase(), 0)) {
					case 11:
						requestParameters = new Vector<String>();
						// Skips the two command words, so "PKI REQUEST -strength=2048" passes just
						// ["-strength=2048"].
						for (int i = 2; i < args.length; ++i)
							requestParameters.add(args[i]);
						request(requestParameters);
						break;
					case 12:
						convertParameters = new Vector<String>();
						for (int i = 2; i < args.length; ++i)
							convertParameters.add(args[i]);
						convert(convertParameters);
						break;
					default:
						usage();
					}
				} else {
					usage();
				}
				break;
			default:
				usage();
			}
		} else {
			usage();
		}
	}

	/**
	 * 程序帮助
	 */
	public static void usage() {

		System.out.println("Usage: （证书工具）");
		System.out.println("    ClientUtil PKI REQUEST [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
		System.out.println("	01、keyAlgorithm: 密钥算法。默认值为\"RSA\"。");
		System.out.println("	02、strength: 密钥强度。默认值为1024位。");
		System.out.println("	03、signatureAlgorithm: 签名算法。默认值为\"SHA1ithRSAEncryption\"。");
		System.out.println("	04、privatekeyFile: 私钥文件。默认值为\"server.key\"。");
		System.out.println("	05、crtrequestFile: 证书请求文件。默认值为\"server.csq\"。");
		System.out.println("	06、passwordFile: 私钥加密密码文件。默认值为\"server.pwd\"。");
		System.out.println("\n");
		System.out.println("	Example: CNCB PKI REQUEST -strength=2048");

		System.out.println("    ClientUtil PKI CONVERT [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
		System.out.println("	01、privatekeyFile: 私钥文件。默认值为\"server.key\"。");
		System.out.println("	02、certificateFile: 证书文件。默认值为\"server.cer\"。");
		System.out.println("	03、passwordFile: 私钥加密密码文件。默认值为\"server.pwd\"。");
		System.out.println("	04、pfxFile: PFX证书文件。默认值为\"ecserver.pfx\"。");
		System.out.println("	05、encodeType: PFX证书文件编码格式，包括BASE64和DER两种格式。默认值为BASE64编码。");
		System.out.println("\n");
		System.out.println("	Example: CNCB PKI CONVERT");

		// Exits the JVM with status 0, so a caller such as the parse loops in request and convert
		// never resumes after calling usage.
		System.exit(0);
	}

	/**
	 * 生成密钥对、证书请求文件及加密私钥文件
	 */
	public static void request(Vector<String> parameters) {

		// Can be overridden with -subject, which the help text does not list.
		String subject = "CN=ECSERVER";
		// 参数初始化
		String keyAlgorithm = "RSA";
		String strength = "1024";
		String signatureAlgorithm = "SHA1WithRSAEncryption";

		String privatekeyFile = CLIENT_PRIVATE_KEY_FILE_NAME;
		String crtrequestFile = CLIENT_CERTIFICATE_REQUEST_FILE_NAME;
		String passwordFile = CLIENT_PRIVATE_KEY_PASSWORD_FILE_NAME;
		String pfxAlias = CLIENT_PRIVATE_KEY_STORE_ALIAS;
		String storePassword = CLIENT_PRIVATE_KEY_STORE_PASSWORD;

		// 解析参数
		HashMap<String, String> hmParameters = new HashMap<String, String>();
		for (int i = 0; i < parameters.size(); ++i) {
			String parameter = parameters.get(i);
			// The '=' must sit at index 2 or later so the attribute name is not empty:
			// "-strength=2048" gives attribute "strength" and value "2048", while "-=x" or
			// "strength=2048" shows usage. An empty argument makes charAt(0) throw before the try
			// block is reached.
			if ((parameter.charAt(0) == '-')
					&& (parameter.indexOf("=") > 1)) {
				String attribute = parameter.substring(1,
						parameter.indexOf("=")).toLowerCase();
				String value = parameter.substring(parameter.indexOf("=") + 1);
				hmParameters.put(attribute, value);
				// Names match regardless of case, a repeated attribute keeps its last value, and
				// unknown attributes are ignored without error.
				if ("subject".equalsIgnoreCase(attribute)) {
					subject = value;
				} else if ("keyAlgorithm".equalsIgnoreCase(attribute)) {
					keyAlgorithm = value;
				} else if ("strength".equalsIgnoreCase(attribute)) {
					strength = value;
				} else if ("signatureAlgorithm".equalsIgnoreCase(attribute)) {
					signatureAlgorithm = value;
				} else if ("privatekeyFile".equalsIgnoreCase(attribute)) {
					privatekeyFile = value;
				} else if ("crtrequestFile".equalsIgnoreCase(attribute)) {
					crtrequestFile = value;
				} else if ("passwordFile".equalsIgnoreCase(attribute)) {
					passwordFile = value;
				} else if ("pfxAlias".equalsIgnoreCase(attribute)) {
					pfxAlias = value;
				}
			} else {
				usage();
			}
		}

		// Printed without a newline so that "ok" completes the same line on success.
		System.out.print("Operating ...");

		try {
			// Only RSA and SM2 are accepted; any other value shows usage, which exits. The
			// strength and signatureAlgorithm settings are used only in the RSA branch.
			if ("RSA".equalsIgnoreCase(keyAlgorithm)) {
				// 创建密钥对
				KeyPair kp = CryptUtil.generateKeyPair(keyAlgorithm,
						strength, BouncyCastleProvider.PROVIDER_NAME);

				// 创建证书请求文件
				PKCS10CertificationRequest request = CryptUtil
						.generatePKCS10CertificateRequest(kp, subject,
								signatureAlgorithm,
								BouncyCastleProvider.PROVIDER_NAME);

				// 生成私钥密码
				Random r = new SecureRandom();
				// Seven characters from this 62-character set give about 7 × 5.95 ≈ 41.7 bits; the
				// SM2 branch uses 16 characters, about 95.3 bits.
				String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
				String pwd = "";
				for (int j = 0; j < 7; j++)
					pwd += chars.charAt(r.nextInt(chars.length()));

				// 加密私钥
				byte[] encryptedPrivatekey = CryptUtil.encryptPrivateKey(
						kp.getPrivate(), pwd.toCharArray());

				// 备份文件，防止覆盖
				String datetime = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				// One timestamp serves all three backups, so a rerun leaves client.pwd, client.csq
				// and client.key with the same yyyyMMddHHmmss suffix. The password file is written
				// first, before the request and the key.
				File oldFile = new File(passwordFile);
				File newFile = new File(passwordFile + "." + datetime);
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
				}

				// 保存私钥密码
				FileUtil.save2file(pwd.getBytes(), passwordFile);

				// 备份文件，防止覆盖
				oldFile = new File(crtrequestFile);
				// The RSA request is stored as Base64 text of its encoded form, unlike the SM2
				// branch, which stores the bytes from SM2CrtUtil as they are.
				newFile = new File(crtrequestFile + "." + datetime);
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
				}
				// 保存证书请求文件
				FileUtil.save2file(
						Base64.encode(request.getEncoded()),
						crtrequestFile);

				// 备份文件，防止覆盖
				oldFile = new File(privatekeyFile);
				// The encrypted key is Base64 in both branches, which is the form convert decodes.
				newFile = new File(privatekeyFile + "." + datetime);
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
				}
				// 保存加密私钥文件
				FileUtil.save2file(Base64.encode(encryptedPrivatekey),
						privatekeyFile);
			} else if ("SM2".equalsIgnoreCase(keyAlgorithm)) {
				// 创建密钥对
				KeyPair kp = SM2.generateKeyPair();

				// 创建证书请求文件
				byte[] request = SM2CrtUtil.generateSM2PKCS10Request(kp,
						subject);

				// 生成私钥密码
				Random r = new SecureRandom();
				// Same alphabet as the RSA branch, but here the loop draws 16 characters.
				String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
				String pwd = "";
				for (int j = 0; j < 16; j++)
					pwd += chars.charAt(r.nextInt(chars.length()));

				// 加密私钥
				byte[] encryptedPrivatekey = CryptUtil.encryptPrivateKey(
						kp.getPrivate(), pwd.toCharArray());

				// 备份文件，防止覆盖
				String datetime = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				File oldFile = new File(passwordFile);
				File newFile = new File(passwordFile + "." + datetime);
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
				}

				// 保存私钥密码
				FileUtil.save2file(pwd.getBytes(), passwordFile);

				// 备份文件，防止覆盖
				oldFile = new File(crtrequestFile);
				newFile = new File(crtrequestFile + "." + datetime);
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
				}
				// 保存证书请求文件
				FileUtil.save2file(request, crtrequestFile);

				// 备份文件，防止覆盖
				oldFile = new File(privatekeyFile);
				newFile = new File(privatekeyFile + "." + datetime);
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
				}
				// 保存加密私钥文件
				FileUtil.save2file(Base64.encode(encryptedPrivatekey),
						privatekeyFile);
			} else {
				usage();
				return;
			}
		} catch (Exception e) {
			// Files already written before the failure are kept; only the remaining steps are
			// skipped.
			e.printStackTrace();
			System.exit(1);
		}

		// Reached only if both parsing and file generation succeed.
		System.out.println("ok");
	}

	/**
	 * 将私钥与证书转换为PFX证书文件
	 */
	public static void convert(Vector<String> parameters) {

		// 参数初始化
		String privatekeyFile = CLIENT_PRIVATE_KEY_FILE_NAME;
		// These defaults match request's defaults, so running request and then convert with no
		// arguments reads the same key and password files, as long as client.cer has been placed
		// alongside them.
		String certificateFile = CLIENT_CERTIFICATE_FILE_NAME;
		String passwordFile = CLIENT_PRIVATE_KEY_PASSWORD_FILE_NAME;
		String pfxAlias = CLIENT_PRIVATE_KEY_STORE_ALIAS;
		String pfxFile = CLIENT_CERTIFICATE_PFX_FILE_NAME;
		String encodeType = CLIENT_CERTIFICATE_PFX_ENCODE_BASE64;
		// Defaults to RSA independently of how request was run, so keys made with
		// -keyAlgorithm=SM2 need -keyAlgorithm=SM2 here as well.
		String keyAlgorithm = "RSA";

		// 解析参数
		HashMap<String, String> hmParameters = new HashMap<String, String>();
		for (int i = 0; i < parameters.size(); ++i) {
			String parameter = parameters.get(i);
			if ((parameter.charAt(0) == '-')
					&& (parameter.indexOf("=") > 1)) {
				String attribute = parameter.substring(1,
						parameter.indexOf("=")).toLowerCase();
				String value = parameter.substring(parameter.indexOf("=") + 1);
				hmParameters.put(attribute, value);
				if ("privatekeyFile".equalsIgnoreCase(attribute)) {
					privatekeyFile = value;
				} else if ("certificateFile".equalsIgnoreCase(attribute)) {
					certificateFile = value;
				} else if ("passwordFile".equalsIgnoreCase(attribute)) {
					passwordFile = value;
				} else if ("pfxFile".equalsIgnoreCase(attribute)) {
					pfxFile = value;
				} else if ("encodeType".equalsIgnoreCase(attribute)) {
					encodeType = value;
					// An encodeType other than BASE64 or DER is rejected as soon as it is parsed,
					// and usage exits, so the save step below always gets one of the two values.
					if (!CLIENT_CERTIFICATE_PFX_ENCODE_BASE64.equalsIgnoreCase(value) && !CLIENT_CERTIFICATE_PFX_ENCODE_DER.equalsIgnoreCase(value))
						usage();
				} else if ("keyAlgorithm".equalsIgnoreCase(attribute)) {
					keyAlgorithm = value;
				}
			} else {
				usage();
			}
		}

		System.out.print("Operating ...");

		try{
			// 读取相关文件内容
			byte[] privatekeyBytes = FileUtil.read4file(privatekeyFile);
			// The whole file content, read back as a String, becomes the password; request wrote
			// only alphanumeric characters, so the bytes round-trip under any common default
			// charset.
			byte[] privatekeyPwd = FileUtil.read4file(passwordFile);
			byte[] certificateBytes = FileUtil.read4file(certificateFile);
			// Stays null only in the else branch, where usage exits before the save step is
			// reached.
			byte[] pfxStoreBytes = null;
			// keyAlgorithm must name the algorithm the key was created with. Both read the key as
			// Base64, as request wrote it; RSA decodes the certificate from Base64, while SM2 passes
			// the certificate on as Base64 text. The password file's content is used both to
			// decrypt the key and as the PFX password.
			if("RSA".equalsIgnoreCase(keyAlgorithm)){
				// 读取私钥
				PrivateKey privatekey = CryptUtil.decryptPrivateKey(Base64.decode(privatekeyBytes), new String(privatekeyPwd).toCharArray());
				// 读取证书
				X509Certificate certificate = CryptUtil.generateX509Certificate(Base64.decode(certificateBytes));
	
				// 创建KeyStore
				pfxStoreBytes = StoreUtil.create(
						new X509Certificate[] { certificate }, privatekey,
						pfxAlias, new String(privatekeyPwd).toCharArray(), new String(
								privatekeyPwd).toCharArray(), "PKCS12",
						BouncyCastleProvider.PROVIDER_NAME);
			}else if("SM2".equalsIgnoreCase(keyAlgorithm)){
				// 读取私钥
				PrivateKey privatekey = CryptUtil.decryptPrivateKey(Base64.decode(privatekeyBytes), new String(privatekeyPwd).toCharArray());
				// 读取证书
				X509Certificate certificate = SM2CrtUtil.generateSM2Certificate(new String(certificateBytes));
	
				// 创建SM2 KeyStore
				pfxStoreBytes = SM2CrtUtil.saveToSM2PFX(certificate, privatekey, new String(privatekeyPwd));
			}else{
				// Exits the JVM, so an unknown keyAlgorithm never reaches the backup and save
				// steps.
				usage();
			}
			// 备份文件，防止覆盖
			String datetime = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// Renamed with the same timestamp pattern as in request, so an earlier client.pfx
			// becomes client.pfx.<yyyyMMddHHmmss> instead of being overwritten.
			File oldFile = new File(pfxFile);
			File newFile = new File(pfxFile + "." + datetime);
			if (oldFile.exists()) {
				oldFile.renameTo(newFile);
			}
			// 保存PFX证书文件
			if(CLIENT_CERTIFICATE_PFX_ENCODE_BASE64.equalsIgnoreCase(encodeType))
				FileUtil.save2file(Base64.encode(pfxStoreBytes), pfxFile);
			else if(CLIENT_CERTIFICATE_PFX_ENCODE_DER.equalsIgnoreCase(encodeType))
				FileUtil.save2file(pfxStoreBytes, pfxFile);
		}catch(Exception e){
			// Any failure to read, decrypt, parse or store exits with status 1 before the PFX file
			// is written.
			e.printStackTrace();
			System.exit(1);
		}

		// Printed only after the PFX file has been saved in the chosen encoding.
		System.out.println("ok");
	}
}
