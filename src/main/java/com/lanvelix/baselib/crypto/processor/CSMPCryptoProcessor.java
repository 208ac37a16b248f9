/*
 * Stores DES/3DES and SM4 keys in a properties key file and uses them to build and parse PIN
 * blocks, encrypt data under the zone key (ZMK) and compute ANSI9.9/ANSI9.19 MACs. Keys are loaded
 * in one of two ways: importPlainKey and importPlainKeyWithLMK XOR two hex components, and
 * importEncryptedKey stores a ciphertext and checks its check value. writeProperties upper-cases
 * each key name before storing it. The six *PlainData fields cache clear keys; each operation
 * loads its key on first use through getWorkkeyPainData, which rereads the file, and keeps it
 * until an import replaces it. Overloads without a keyAlg argument take the algorithm from the
 * file's ALG_KEY entry and fall back to DES. main is a console menu for loading keys.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.algorithm.DESede;
import com.lanvelix.baselib.crypto.algorithm.SM4;
import com.lanvelix.baselib.crypto.exception.CSMPCryptoProcessorException;
import com.lanvelix.baselib.crypto.util.CryptUtil;
import com.lanvelix.baselib.crypto.util.HexUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

/**  
 * pin加解密处理对象（支持通过密钥文件进行DES/SM4加解密）<br/>
 * 关于工作密钥(ZMK、PIK、MAK)：<br/>
 * 密钥使用明文分量手工加载(importPlainKey方法)或密文方式加载(importEncryptedKey方法)
 * 密钥加载后缓存在对象内部，未缓存时才从密钥文件读取，所以
 * 一个对象在某一时间范围内，内部只能使用一组密钥(ZMK、PIK、MAK)<br/>
 */
public class CSMPCryptoProcessor {
	/**
	 * MAC mode names are looked up by exact, case-sensitive match in the HashMap built by
	 * generateDESMac. Only ANSI9.9 and ANSI9.19 produce a MAC; the three CBC names are valid map
	 * keys but reach the switch's default and are rejected.
	 */
	public static final String MAC_ANSI99 = "ANSI9.9";
	public static final String MAC_ANSI919 = "ANSI9.19";
	public static final String MAC_CBC80PADDING = "CBC80PADDING";
	public static final String MAC_CBC00PADDING = "CBC00PADDING";
	public static final String MAC_CBCNOPADDING = "CBCNOPADDING";
	//des算法
	public static final String ALG_DES="DES";
	//sm4算法
	public static final String ALG_SM4="SM4";
	/**
	 * Hex of a block of zero bytes: 8 bytes for DES here and 16 for SM4 on the next line. It
	 * serves as the CBC IV for padded DES data, as the default MAC IV, and as the plaintext that
	 * is encrypted to derive key check values.
	 */
	public static final String  IV_DES = "0000000000000000";
	public static final String  IV_SM4 = "00000000000000000000000000000000";
	
	/**
	 * The path is relative, so it resolves against the process working directory. Every readValue
	 * and writeProperties call reopens the file.
	 */
	private String keyFile = "store.key"; //默认密钥密文文件
	/**
	 * The default password is the decimal string of the class name's hash code. Its MD5 digest is
	 * the key that protects the entries written by importPlainKey.
	 */
	private String password = String.valueOf(CSMPCryptoProcessor.class.getName().hashCode()); //默认存储密钥加密口令
	
	/**
	 * Clear hex keys, cached per key type and algorithm. Null means not yet loaded, so the next
	 * operation that needs the key reads and decrypts it from keyFile. setKeyFile and setPassword
	 * do not reset these fields, so keys cached earlier stay in use after either is changed.
	 */
	private String desPikPlainData = null;
	private String sm4PikPlainData = null;
	private String desZmkPlainData = null;
	private String sm4ZmkPlainData = null;
	private String desMakPlainData = null;
	private String sm4MakPlainData = null;
	
	//用作LMK的保护密钥
	private String lmkKey="1234567890123456";
	//用于解密密钥库口令的保护串
	private String PWD_PRO_STR = "CHANGE_ME_KEY_16";
	/**
	 * 默认构造函数  
	 */  
	public CSMPCryptoProcessor(){
		
	}
	
	/**  
	 * 构造函数  
	 * @param keyFile 密钥文件
	 * @param password 存储密钥加密口令
	 */  
	public CSMPCryptoProcessor(String keyFile,String password){
		// A null argument keeps its default, so new CSMPCryptoProcessor(null, "pw") uses store.key
		// with password pw.
		if(keyFile != null){
			this.keyFile = keyFile;
		}
		if(password != null){
			this.password = password;
		}
	}

	public String getKeyFile() {
		return keyFile;
	}

	public String getPassword() {
		return password;
	}

	public void setKeyFile(String keyFile) {
		this.keyFile = keyFile;
	}

	/**
	 * The new password takes effect only on later reads and writes. Entries already in the file
	 * remain encrypted under the digest of the old password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**  
	 * 密钥分量合成明文密钥  
	 * @param hexFirstKey 十六进制明文密钥分量1
	 * @param hexSecondKey 十六进制明文密钥分量2
	 * @return 十六进制明文密钥 
	 * @throws CSMPCryptoProcessorException
	 */  
	private String merge(String hexFirstKey,String hexSecondKey) throws CSMPCryptoProcessorException{
		// Both components must be non-null and the same length. Otherwise the XOR below would run
		// past the shorter array.
		if(hexFirstKey == null || hexSecondKey == null){
			throw new CSMPCryptoProcessorException("密钥分量不能为空");
		}
		if(hexFirstKey.length() != hexSecondKey.length()){
			throw new CSMPCryptoProcessorException("密钥分量长度不一致");
		}
		byte []first = HexUtil.hex2binary(hexFirstKey);
		byte []second = HexUtil.hex2binary(hexSecondKey);
		// The result has as many bytes as the first component, each the XOR of the two input
		// bytes. For example, "0F0F" and "FF00" give "F00F". The same XOR also overlays PIN fields
		// with account fields.
		byte[] deskey = new byte[first.length];
		for(int i = 0;i < deskey.length;i++){
			deskey[i] = (byte)(first[i]^second[i]);
		}
		return HexUtil.binary2hex(deskey);
	}
	
	/**  
	 * 合成并保存密钥分量，合成密钥用加密口令保护后存储
	 * @param keyType 密钥类型(zmk_des/pik_des/mak_des/zmk_sm4/pik_sm4/mak_sm4)
	 * @param hexFirstKey 十六进制明文密钥分量1
	 * @param hexSecondKey 十六进制明文密钥分量2
	 * @param desc 描述信息
	 * @throws CSMPCryptoProcessorException
	 */  
	public void importPlainKey(String keyType,String hexFirstKey,String hexSecondKey,String desc) throws CSMPCryptoProcessorException {
		// Every failure, including the length check below, is rewrapped with keyType in the
		// message.
		try {
			//合成明文密钥
			String keyPlainData = merge(hexFirstKey, hexSecondKey);
			//保存合成密钥
			if(keyPlainData.length() != 16 && keyPlainData.length() != 32 && keyPlainData.length() != 48){
				// Only 16, 32 or 48 hex digits are accepted, that is 8-, 16- or 24-byte keys. Two
				// 32-digit components give a 16-byte key.
				throw new CSMPCryptoProcessorException("合成密钥长度错误");
			}
			
			// The merged key is encrypted with ECB and no padding under the MD5 digest of
			// password, whatever algorithm the key type names. SM4 keys are therefore also stored
			// DESede-encrypted, and getWorkkeyPainData reverses this.
			byte[] keyCipherData = DESede.encrypt(HexUtil.hex2binary(keyPlainData),
						CryptUtil.digest(password.getBytes(),"MD5"), "DESede/ECB/NoPadding", null);
			//加密存储
			writeProperties(keyType,HexUtil.binary2hex(keyCipherData), desc);
			//标记为密钥已加载
			if("zmk_des".equalsIgnoreCase(keyType)){
				// The cache is updated only after writeProperties has succeeded, so a failed write
				// leaves the old cached key. A keyType outside the six names is still written to
				// the file but is not cached.
				desZmkPlainData = keyPlainData;
			}else if("pik_des".equalsIgnoreCase(keyType)){
				desPikPlainData = keyPlainData;
			}else if("mak_des".equalsIgnoreCase(keyType)){
				desMakPlainData = keyPlainData;
			}else if("zmk_sm4".equalsIgnoreCase(keyType)){
				sm4ZmkPlainData = keyPlainData;
			}else if("pik_sm4".equalsIgnoreCase(keyType)){
				sm4PikPlainData = keyPlainData;
			}else if("mak_sm4".equalsIgnoreCase(keyType)){
				sm4MakPlainData = keyPlainData;
			}
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("导入"+keyType+"失败",e);
		}
	}
	
	/**
	 * 合成明文密钥并用LMK对其保护
	 * @param algFlag 密钥算法（DES,SM4）
	 * @param keyType
	 * @param hexFirstKey
	 * @param hexSecondKey
	 * @param keyKCV 密钥校验值，为空时不校验
	 * @param desc
	 * @throws CSMPCryptoProcessorException<br/>
	 */
	public void importPlainKeyWithLMK(String algFlag,String keyType,String hexFirstKey,String hexSecondKey,String keyKCV,String desc) throws CSMPCryptoProcessorException {
		// A null algFlag causes a NullPointerException, which the catch below wraps like any other
		// failure.
		try {
			//合成明文密钥
			String keyPlainData = merge(hexFirstKey, hexSecondKey);
			//保存合成密钥
			if(keyPlainData.length() != 16 && keyPlainData.length() != 32 && keyPlainData.length() != 48){
				throw new CSMPCryptoProcessorException("合成密钥长度错误");
			}
			byte[] keyCipherData = null;
			// The cipher is chosen by algFlag alone, independent of the suffix of keyType.
			if(algFlag.equalsIgnoreCase(ALG_DES)){
				// A null or empty KCV skips the check.
				if(keyKCV != null && keyKCV.length() != 0){
					//计算密钥校验值
					byte[] encryptedKCV = DESede.encrypt(HexUtil.hex2binary(IV_DES), HexUtil.hex2binary(keyPlainData), "DESede/ECB/NoPadding", null);
					String desKeyKCV = HexUtil.binary2hex(encryptedKCV);
					//密钥检验
					if (!desKeyKCV.equalsIgnoreCase(keyKCV)) {
						throw new CSMPCryptoProcessorException(
								"校验密钥校验值失败！" + "输入的密钥校验值: " + keyKCV	+ ",计算出来的密钥校验值: " + desKeyKCV);
					}
				}
				// The key is stored under lmkKey's bytes, converted to hex and back, not under the
				// password digest that importPlainKey uses.
				keyCipherData = DESede.encrypt(HexUtil.hex2binary(keyPlainData),HexUtil.hex2binary(HexUtil.bytes2hexStr(this.lmkKey.getBytes())), "DESede/ECB/NoPadding", null);
			}else if(algFlag.equalsIgnoreCase(ALG_SM4)){
				if(keyKCV != null && keyKCV.length() != 0){
					//计算密钥校验值
					byte[] encryptedKCV = SM4.encrypt(HexUtil.hex2binary(IV_SM4), HexUtil.hex2binary(keyPlainData), "SM4/ECB/NOPadding", null);
					String sm4KeyKCV = HexUtil.binary2hex(encryptedKCV);
					//密钥检验
					if (!sm4KeyKCV.substring(0,keyKCV.length()).equalsIgnoreCase(keyKCV)) {
						throw new CSMPCryptoProcessorException(
								"校验密钥校验值失败！" + "输入的密钥校验值: " + keyKCV	+ ",计算出来的密钥校验值: " + sm4KeyKCV);
					}
				}
				keyCipherData = SM4.encrypt(HexUtil.hex2binary(keyPlainData),HexUtil.hex2binary(HexUtil.bytes2hexStr(this.lmkKey.getBytes())), "SM4/ECB/NOPadding", null);
			}else{
				// Any algFlag other than DES or SM4 is rejected before anything is written.
				throw new CSMPCryptoProcessorException(
				"importPlainKey："+"parameter algFlag is invalid");
			}
			//加密存储
			writeProperties(keyType,HexUtil.binary2hex(keyCipherData), desc);
			//标记为密钥已加载
			if("zmk_des".equalsIgnoreCase(keyType)){
				// The same cache update as in importPlainKey, done only after the file write has
				// succeeded.
				desZmkPlainData = keyPlainData;
			}else if("pik_des".equalsIgnoreCase(keyType)){
				desPikPlainData = keyPlainData;
			}else if("mak_des".equalsIgnoreCase(keyType)){
				desMakPlainData = keyPlainData;
			}else if("zmk_sm4".equalsIgnoreCase(keyType)){
				sm4ZmkPlainData = keyPlainData;
			}else if("pik_sm4".equalsIgnoreCase(keyType)){
				sm4PikPlainData = keyPlainData;
			}else if("mak_sm4".equalsIgnoreCase(keyType)){
				sm4MakPlainData = keyPlainData;
			}
		} catch (Exception e) {
			// Unlike importPlainKey, the cause's message is appended to the text.
			throw new CSMPCryptoProcessorException("导入"+keyType+"失败!"+e.getMessage(),e);
		}
	}
	
	/**  
	 * 导入并保存工作密钥(PIK/MAK)密文，校验失败时清空已写入的密钥
	 * @param keyType 密钥类型(pik_des/mak_des/pik_sm4/mak_sm4)
	 * @param keyValue 密钥密文
	 * @param checkValue 密钥校验值，为null时不校验
	 * @param desc 备注
	 * @throws CSMPCryptoProcessorException
	 */
	public void importEncryptedKey(String keyType,String keyValue,String checkValue,String desc) throws CSMPCryptoProcessorException {
		try {
			// The ciphertext is written first and then read back through getWorkkeyPainData. The
			// check value is therefore computed on the key exactly as later reads will decrypt it:
			// under the stored ZMK if one exists, otherwise under the password digest.
			writeProperties(keyType, keyValue, desc);
		
			// Only the four PIK/MAK names are decrypted and checked. Any other keyType, such as a
			// ZMK name, is just written to the file.
			if("pik_des".equalsIgnoreCase(keyType)){
				desPikPlainData = getWorkkeyPainData("PIK_DES");
				// Only null skips the check. An empty string still runs it and can never equal the
				// 16-digit result.
				if(checkValue != null){
					byte [] pikcheckvalue = DESede.encrypt(HexUtil.hex2binary(IV_DES), 
							HexUtil.hex2binary(desPikPlainData), "DESede/ECB/NoPadding", null);
					//检查密钥
					if(!checkValue.equalsIgnoreCase(HexUtil.binary2hex(pikcheckvalue))){
						// On a mismatch the entry is blanked. The throw then lands in the catch
						// below, which blanks it again and clears the caches.
						writeProperties(keyType, "", desc);
						throw new CSMPCryptoProcessorException("PIK密钥检验值验证失败");
					}
				}
			}else if("mak_des".equalsIgnoreCase(keyType)){
				desMakPlainData = getWorkkeyPainData("MAK_DES");
				if(checkValue != null){
					byte [] makcheckvalue = DESede.encrypt(HexUtil.hex2binary(IV_DES), 
							HexUtil.hex2binary(desMakPlainData), "DESede/ECB/NoPadding", null);
					//检查密钥
					if(!checkValue.equalsIgnoreCase(HexUtil.binary2hex(makcheckvalue))){
						writeProperties(keyType, "", desc);
						throw new CSMPCryptoProcessorException("MAK密钥检验值验证失败");
					}
				}
				
			}
			
			// This if chain is separate from the DES chain above, but a given keyType matches at
			// most one branch overall.
			if("pik_sm4".equalsIgnoreCase(keyType)){
				sm4PikPlainData = getWorkkeyPainData("PIK_SM4");
				if(checkValue != null){
					// Here all 32 SM4 digits are compared, unlike the prefix comparison in
					// importPlainKeyWithLMK.
					byte [] pikcheckvalue = SM4.encrypt(HexUtil.hex2binary(IV_SM4), HexUtil.hex2binary(sm4PikPlainData), "SM4/ECB/NOPadding", null);
					//检查密钥
					if(!checkValue.equalsIgnoreCase(HexUtil.binary2hex(pikcheckvalue))){
						writeProperties(keyType, "", desc);
						throw new CSMPCryptoProcessorException("PIK密钥检验值验证失败");
					}
				}
			}else if("mak_sm4".equalsIgnoreCase(keyType)){
				sm4MakPlainData = getWorkkeyPainData("MAK_SM4");
				if(checkValue != null){
					byte [] makcheckvalue = SM4.encrypt(HexUtil.hex2binary(IV_SM4), HexUtil.hex2binary(sm4MakPlainData), "SM4/ECB/NOPadding", null);
					//检查密钥
					if(!checkValue.equalsIgnoreCase(HexUtil.binary2hex(makcheckvalue))){
						writeProperties(keyType, "", desc);
						throw new CSMPCryptoProcessorException("MAK密钥检验值验证失败");
					}
				}
			}
		} catch (Exception e) {
			// On any failure the entry is overwritten with an empty value. All four cached PIK/MAK
			// keys of both algorithms are nulled, while the ZMK caches are kept. If this write
			// itself fails, its exception propagates instead of the wrapped one.
			writeProperties(keyType, "", desc);
			desPikPlainData = desMakPlainData = sm4PikPlainData = sm4MakPlainData = null;
			throw new CSMPCryptoProcessorException("导入"+keyType+"失败："+e.getMessage(), e);
		}
	}
	
	/**  
	 * 将pin明文转换成pinblock密文（使用默认密钥算法）
	 * @param pin pin明文(4-12位)
	 * @param accountNumber 账号(13-19位)
	 * @return pinblock密文
	 * @throws CSMPCryptoProcessorException
	 */  
	public String encryptPinblock(String pin,String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		try {
			// ALG_KEY is read from the file on every call. A missing entry falls back to DES,
			// while a missing key file makes getDefaultKeyAlgorithm throw, and that is wrapped
			// here.
			String alg = getDefaultKeyAlgorithm();
			if(alg == null){//没有默认密钥算法时使用DES算法
				alg=CSMPCryptoProcessor.ALG_DES;
			}
			result = encryptPinblock(pin, accountNumber, alg);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("encryptPinblock："+e.getMessage(),e);
		}
		return result;
	}
	
	/**  
	 * 将pin明文转换成pinblock密文
	 * @param pin pin明文(4-12位)
	 * @param accountNumber 账号(13-19位)
	 * @param keyAlg 密钥算法（DES，SM4）
	 * @return pinblock密文
	 * @throws CSMPCryptoProcessorException
	 */  
	public String encryptPinblock(String pin,String accountNumber,String keyAlg) throws CSMPCryptoProcessorException{
		String result = null;
		// keyAlg is validated outside the try, so this exception reaches the caller unwrapped.
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("parameter keyAlg="+keyAlg+" is invalid");
		}
		try {
			byte[] pinblockCipherData = null;
			
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				// The PIK is loaded on first use only; later calls reuse the cached value until an
				// import replaces it.
				if(desPikPlainData == null){
					desPikPlainData = getWorkkeyPainData("PIK_DES");
				}
				//拼装PINBLOCK
				String pinblock = generatePinblock(pin, accountNumber);

				// The PIN block is 16 hex digits, exactly one 8-byte DES block, so ECB without
				// padding applies.
				pinblockCipherData = DESede.encrypt(HexUtil.hex2binary(pinblock), 
						HexUtil.hex2binary(desPikPlainData), "DESede/ECB/NoPadding", null);
			}else{
				if(sm4PikPlainData == null){
					sm4PikPlainData = getWorkkeyPainData("PIK_SM4");
				}
				//拼装PINBLOCK
				String pinblock = generateSM4Pinblock(pin, accountNumber);
				// The SM4 PIN block is 32 hex digits, exactly one 16-byte SM4 block.
				pinblockCipherData = SM4.encrypt(HexUtil.hex2binary(pinblock), 
						HexUtil.hex2binary(sm4PikPlainData), "SM4/ECB/NOPadding", null);
			}
			
			
			result = HexUtil.binary2hex(pinblockCipherData);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("加密PINBLOCK失败->"+e.getMessage(),e);
		}
		return result;
	}
	
	/**  
	 * 将pinblock密文转换成pin明文（使用默认密钥算法）
	 * @param pinblockCipherData pinblock密文
	 * @param accountNumber 账号(13-19位)
	 * @return pin明文
	 * @throws CSMPCryptoProcessorException
	 */  
	public String decryptPinblock(String pinblockCipherData,String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		try {
			String alg = getDefaultKeyAlgorithm();
			if(alg == null){//没有默认密钥算法时使用DES算法
				alg=CSMPCryptoProcessor.ALG_DES;
			}
			result = decryptPinblock(pinblockCipherData, accountNumber, alg);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("decryptPinblock:"+e.getMessage(), e);
		}
		return result;
	}
	
	/**  
	 * 将pinblock密文转换成pin明文
	 * @param pinblockCipherData pinblock密文
	 * @param accountNumber 账号(13-19位)
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return pin明文
	 * @throws CSMPCryptoProcessorException
	 */  
	public String decryptPinblock(String pinblockCipherData,String accountNumber,String keyAlg) throws CSMPCryptoProcessorException{
		String result = null;
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("decryptPinblock："+"parameter keyAlg is invalid");
		}
		try {
			byte[] pinblockPlainData = null;
			
			// The account must be the one used for encryption. Otherwise the XOR in the parser
			// changes the PIN or padding digits, and the result is either wrong digits or a format
			// error.
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				if(desPikPlainData == null){
					desPikPlainData = getWorkkeyPainData("PIK_DES");
				}
				//解密PINBLOCK
				pinblockPlainData = DESede.decrypt(HexUtil.hex2binary(pinblockCipherData), 
						HexUtil.hex2binary(desPikPlainData), "DESede/ECB/NoPadding", null);
				//解析PINBLOCK
				result = parsePinblock(HexUtil.binary2hex(pinblockPlainData), accountNumber);
			}else{
				if(sm4PikPlainData == null){
					sm4PikPlainData = getWorkkeyPainData("PIK_SM4");
				}
				//解密PINBLOCK
				pinblockPlainData = SM4.decrypt(HexUtil.hex2binary(pinblockCipherData), 
						HexUtil.hex2binary(sm4PikPlainData), "SM4/ECB/NOPadding", null);
				//解析PINBLOCK
				result = parseSM4Pinblock(HexUtil.binary2hex(pinblockPlainData), accountNumber);
			}
			
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("解密PINBLOCK失败->"+e.getMessage(), e);
		}
		return result;
	}
	
	/**  
	 * 用ZMK密钥加密数据
	 * @param message 明文数据
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return 密文数据
	 * @throws CSMPCryptoProcessorException
	 */  
	public byte[] CSSS_EncryptData(byte[] message,String keyAlg) throws CSMPCryptoProcessorException {
		byte[] data = null;
		// A null message is rejected before the key is loaded.
		if (message == null)  throw new CSMPCryptoProcessorException("parameter message=" + message + " is not null");
		// There is no padding, so the caller must supply whole 8-byte blocks. The same 8-byte
		// check is applied for SM4 as well.
		if (message.length % 8 != 0) throw new CSMPCryptoProcessorException("parameter message length is must 8 doubles");
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("parameter keyAlg=" + keyAlg + " is invalid");
		}
		try {
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				// ZMK_ names are always decrypted directly with the password digest in
				// getWorkkeyPainData, never with another key.
				if(desZmkPlainData == null){
					desZmkPlainData = getWorkkeyPainData("ZMK_DES");
				}

				// ECB without padding: the output has the same length as the input, and equal
				// input blocks give equal output blocks.
				data = DESede.encrypt(message, HexUtil.hex2binary(desZmkPlainData), "DESede/ECB/NoPadding", null);
			}else{
				if(sm4ZmkPlainData == null){
					sm4ZmkPlainData = getWorkkeyPainData("ZMK_SM4");
				}

				data = SM4.encrypt(message, HexUtil.hex2binary(sm4ZmkPlainData), "SM4/ECB/NOPadding", null);
			}	
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("加密数据失败->"+e.getMessage(), e);
		}
		return data;
	}
	
	/**  
	 * 用ZMK密钥解密数据
	 * @param encryptedMessage 密文数据
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return 明文数据
	 * @throws CSMPCryptoProcessorException
	 */  
	public byte[] CSSS_DecryptData(byte[] encryptedMessage,String keyAlg) throws CSMPCryptoProcessorException {
		byte[] data = null;
		// The same null and 8-byte-multiple checks as in encryption, combined in one condition.
		if ((encryptedMessage == null) || (encryptedMessage.length % 8 != 0))  throw new CSMPCryptoProcessorException("parameter message=" + encryptedMessage + " is not null  or message length is must 8 doubles");
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("parameter keyAlg=" + keyAlg + " is invalid");
		}
		try {
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				if(desZmkPlainData == null){
					desZmkPlainData = getWorkkeyPainData("ZMK_DES");
				}

				data = DESede.decrypt(encryptedMessage, HexUtil.hex2binary(desZmkPlainData), "DESede/ECB/NoPadding", null);
			}else{
				if(sm4ZmkPlainData == null){
					sm4ZmkPlainData = getWorkkeyPainData("ZMK_SM4");
				}

				data = SM4.decrypt(encryptedMessage, HexUtil.hex2binary(sm4ZmkPlainData), "SM4/ECB/NOPadding", null);
			}

		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("解密数据失败->"+e.getMessage(), e);
		}
		return data;
	}
	
	/**  
	 * 用ZMK密钥加密数据，数据填充后加密（DES:PKCS5,SM4:PKCS7）
	 * @param message 明文数据
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return 密文数据
	 * @throws CSMPCryptoProcessorException
	 */  
	public byte[] CSSS_EncryptData_Padding(byte[] message,String keyAlg) throws CSMPCryptoProcessorException {
		byte[] data = null;
		// There is no length check here, since padding makes any length valid, including an empty
		// array.
		if (message == null)  throw new CSMPCryptoProcessorException("parameter message=" + message + " is not null");
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("parameter keyAlg=" + keyAlg + " is invalid");
		}
		try {
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				if(desZmkPlainData == null){
					desZmkPlainData = getWorkkeyPainData("ZMK_DES");
				}

				// DES uses CBC with the zero IV and PKCS5 padding, so an 8-byte message grows by a
				// full padding block to 16 bytes. CSSS_DecryptData_padding must use the same
				// transformation and IV.
				data = DESede.encrypt(message, HexUtil.hex2binary(desZmkPlainData), "DESede/CBC/PKCS5Padding", HexUtil.hex2binary(IV_DES));
			}else{
				if(sm4ZmkPlainData == null){
					sm4ZmkPlainData = getWorkkeyPainData("ZMK_SM4");
				}

				// SM4 uses ECB with PKCS7 padding and no IV, which differs from the DES mode
				// above.
				data = SM4.encrypt(message, HexUtil.hex2binary(sm4ZmkPlainData), "SM4/ECB/PKCS7Padding", null);
			}	
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("加密数据失败->"+e.getMessage(), e);
		}
		return data;
	}
	
	/**  
	 * 用ZMK密钥解密数据，数据解密并去除填充数据（DES:PKCS5,SM4:PKCS7）
	 * @param encryptedMessage 密文数据
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return 明文数据
	 * @throws CSMPCryptoProcessorException
	 */  
	public byte[] CSSS_DecryptData_padding(byte[] encryptedMessage,String keyAlg) throws CSMPCryptoProcessorException {
		byte[] data = null;
		// Ciphertext length must be a multiple of 8 for either algorithm before decryption is
		// tried.
		if ((encryptedMessage == null) || (encryptedMessage.length % 8 != 0))  throw new CSMPCryptoProcessorException("parameter message=" + encryptedMessage + " is not null  or message length is must 8 doubles");
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("parameter keyAlg=" + keyAlg + " is invalid");
		}
		try {
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				if(desZmkPlainData == null){
					desZmkPlainData = getWorkkeyPainData("ZMK_DES");
				}

				// This mirrors the DES transformation and zero IV used by
				// CSSS_EncryptData_Padding.
				data = DESede.decrypt(encryptedMessage, HexUtil.hex2binary(desZmkPlainData), "DESede/CBC/PKCS5Padding", HexUtil.hex2binary(IV_DES));
			}else{
				if(sm4ZmkPlainData == null){
					sm4ZmkPlainData = getWorkkeyPainData("ZMK_SM4");
				}

				data = SM4.decrypt(encryptedMessage, HexUtil.hex2binary(sm4ZmkPlainData), "SM4/ECB/PKCS7Padding", null);
			}

		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("解密数据失败->"+e.getMessage(), e);
		}
		return data;
	}

	/**  
	 * 将长PIN明文转换成加密的LONGPIN密文（SM4算法时只加载密钥，不生成密文）
	 * @param longpin 长PIN明文(6-20位)
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return LONGPINBLOCK密文
	 * @throws CSMPCryptoProcessorException
	 */
	public String encryptLongpin(String longpin, String keyAlg) throws CSMPCryptoProcessorException {
		String result = null;
		// Both checks run before the try, so their messages are not wrapped.
		if (keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg) || CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))) {
			throw new CSMPCryptoProcessorException("encryptLongpin："+"parameter keyAlg is invalid");
		}
		// The 6 to 20 character limit applies to both algorithms in this overload, so longer SM4
		// PINs are rejected here.
		if ((longpin == null) || (longpin.length() < 6) || (longpin.length() > 20)) {
			throw new CSMPCryptoProcessorException("encryptLongpin："+"LONG PIN须为6~20位可见字符");
		}
		try {
			byte[] pinblockCipherData = null;
			if (CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)) {
				if (this.desPikPlainData == null) {
					this.desPikPlainData = getWorkkeyPainData("PIK_DES");
				}
				// A null account is passed, so the block is built against the default all-zero
				// account field.
				String pinblock = generate3DesLongpinblock(longpin, null);

				// The long PIN block is 48 hex digits, 24 bytes, encrypted as three independent
				// ECB blocks.
				pinblockCipherData = DESede.encrypt(HexUtil.hex2binary(pinblock), 
						HexUtil.hex2binary(this.desPikPlainData), "DESede/ECB/NoPadding", null);
			} else {
				// The SM4 branch only caches PIK_SM4; no block is built, so pinblockCipherData
				// stays null.
				if (this.sm4PikPlainData == null) {
					this.sm4PikPlainData = getWorkkeyPainData("PIK_SM4");
				}
			}

			result = HexUtil.binary2hex(pinblockCipherData);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("加密PINBLOCK失败->"+e.getMessage(),e);
		}
		return result;
	}
	
	/**  
	 * 将长PIN明文转换成密文LONGPIN密文
	 * @param longpin 长PIN明文
	 * @param keyAlg 密钥算法（DES或者SM4）
	 * 注意：DES算法支持6-20位长PIN,SM4算法支持6~28位长PIN
	 * @param accountNumber 账号
	 * 使用DES算法加密时，该值可为null
	 * 使用SM4算法加密时，该值长度必须为64（不足64需要左边补0）
	 * @return LONGPINBLOCK密文
	 * @throws CSMPCryptoProcessorException
	 */  
	public String encryptLongpin(String longpin,String keyAlg, String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("encryptLongpin："+"parameter keyAlg is invalid");
		}
		// PIN length limits depend on the algorithm: 6 to 20 characters for DES and 6 to 28 for
		// SM4.
		if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
			if(longpin==null || longpin.length()<6 || longpin.length()>20){
				throw new CSMPCryptoProcessorException("encryptLongpin："+"LONG PIN须为6~20位可见字符");
			}
		}else if(CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg)){
			if(longpin==null || longpin.length()<6 || longpin.length()>28){
				throw new CSMPCryptoProcessorException("encryptLongpin SM4："+"LONG PIN须为6~28位可见字符");
			}
		}
		try {
			byte[] pinblockCipherData = null;
			
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				if(desPikPlainData == null){
					desPikPlainData = getWorkkeyPainData("PIK_DES");
				}
				//拼装PINBLOCK
				String pinblock = generate3DesLongpinblock(longpin, null);

				pinblockCipherData = DESede.encrypt(HexUtil.hex2binary(pinblock), 
						HexUtil.hex2binary(desPikPlainData), "DESede/ECB/NoPadding", null);
			}else{
				if(sm4PikPlainData == null){
					sm4PikPlainData = getWorkkeyPainData("PIK_SM4");
				}
				//拼装PINBLOCK
				String pinblock = generateSM4Longpinblock(longpin, accountNumber);
				// The SM4 long block is 64 hex digits, 32 bytes, which ECB encrypts as two
				// separate SM4 blocks.
				pinblockCipherData = SM4.encrypt(HexUtil.hex2binary(pinblock.trim()), 
						HexUtil.hex2binary(sm4PikPlainData), "SM4/ECB/NOPadding", null);
			}
			
			
			result = HexUtil.binary2hex(pinblockCipherData);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("加密PINBLOCK失败->"+e.getMessage(),e);
		}
		return result;
	}
	
	/**  
	 * 将长PIN明文转换成密文LONGPIN密文(工作密钥以LMK加密保护)
	 * @param longpin 长PIN明文(DES:6-20位,SM4:6-28位)
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @param accountNumber 账号
	 * 使用DES算法加密时，该值可为null
	 * 使用SM4算法加密时，该值长度必须为64（不足64需要左边补0）
	 * @param cipherKey 用LMK保护的待转换LONGPIN密文密钥
	 * @return LONGPINBLOCK密文
	 * @throws CSMPCryptoProcessorException
	 */  
	public String encryptLongpinWithLMK(String longpin,String keyAlg,String accountNumber,String cipherKey) throws CSMPCryptoProcessorException {
		String result = null;
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("encryptLongpin："+"parameter keyAlg is invalid");
		}
		if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
			if(longpin==null || longpin.length()<6 || longpin.length()>20){
				throw new CSMPCryptoProcessorException("encryptLongpin DES："+"LONG PIN须为6~20位可见字符");
			}
		}else if(CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg)){
			if(longpin==null || longpin.length()<6 || longpin.length()>28){
				throw new CSMPCryptoProcessorException("encryptLongpin SM4："+"LONG PIN须为6~28位可见字符");
			}
		}
		// The LMK-protected key must be supplied, since this method never reads the key file.
		if((cipherKey == null) || (cipherKey.length() == 0))
		{
			throw new CSMPCryptoProcessorException("encryptLongpin："+"parameter cipherKey in invalid");
		}
		try {
			byte[] pinblockCipherData = null;
			
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				// cipherKey is decrypted under lmkKey's bytes, the same wrapping
				// importPlainKeyWithLMK applies.
				byte[] decryptedData = DESede.decrypt(HexUtil.hex2binary(cipherKey), HexUtil.hex2binary(HexUtil.bytes2hexStr(this.lmkKey.getBytes())), "DESede/ECB/NoPadding", null);
				// This local shadows the field of the same name, so the cached PIK is neither used
				// nor changed by this method.
				String desPikPlainData = HexUtil.binary2hex(decryptedData);
				//拼装PINBLOCK
				String pinblock = generate3DesLongpinblock(longpin, null);

				pinblockCipherData = DESede.encrypt(HexUtil.hex2binary(pinblock), 
						HexUtil.hex2binary(desPikPlainData), "DESede/ECB/NoPadding", null);
			}else{
				// The SM4 key is unwrapped with SM4 under the same lmkKey bytes, matching
				// importPlainKeyWithLMK.
				byte[] decryptedData = SM4.decrypt(HexUtil.hex2binary(cipherKey), HexUtil.hex2binary(HexUtil.bytes2hexStr(this.lmkKey.getBytes())), "SM4/ECB/NOPadding", null);
				String sm4PikPlainData = HexUtil.binary2hex(decryptedData);
				//拼装PINBLOCK
				String pinblock = generateSM4Longpinblock(longpin, accountNumber);
				pinblockCipherData = SM4.encrypt(HexUtil.hex2binary(pinblock.trim()), 
						HexUtil.hex2binary(sm4PikPlainData), "SM4/ECB/NOPadding", null);
			}
			
			
			result = HexUtil.binary2hex(pinblockCipherData);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("加密PINBLOCK失败->"+e.getMessage(),e);
		}
		return result;
	}

	/**
	 * 将LONGPINBLOCK密文转换成长PIN明文
	 * 使用SM4算法时只加载PIK_SM4密钥，返回null
	 * @param cipherpin LONGPINBLOCK密文
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return 长PIN明文
	 * @throws CSMPCryptoProcessorException<br/>
	 */
	public String decryptLongpin(String cipherpin,String keyAlg) throws CSMPCryptoProcessorException{
		String result = null;
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("decryptLongpin："+"parameter keyAlg is invalid");
		}
		try {
			byte[] pinblockPlainData = null;
			
			// DES blocks are parsed against the default zero account, matching how encryptLongpin
			// builds them.
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				if(desPikPlainData == null){
					desPikPlainData = getWorkkeyPainData("PIK_DES");
				}
				//解密PINBLOCK
				pinblockPlainData = DESede.decrypt(HexUtil.hex2binary(cipherpin), 
						HexUtil.hex2binary(desPikPlainData), "DESede/ECB/NoPadding", null);
				//解析PINBLOCK
				result = parse3DesLongpinblock(HexUtil.binary2hex(pinblockPlainData), null);
			}else{
				// For SM4 only the key is cached, and result stays null.
				if(sm4PikPlainData == null){
					sm4PikPlainData = getWorkkeyPainData("PIK_SM4");
				}
			}
			
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("解密PINBLOCK失败->"+e.getMessage(), e);
		}
		return result;
	}
	
	/**  
	 * 生成MAC（使用默认密钥算法）
	 * @param sourceData 待计算数据
	 * @param macMode mac算法(ANSI9.9/ANSI9.19)
	 * @param iv 初始向量（为null时，取8字节"0"数据）
	 * @return MAC
	 * @throws CSMPCryptoProcessorException
	 */  
	public String generateMac(byte[] sourceData,String macMode,byte[] iv) throws CSMPCryptoProcessorException {
		String result = null;
		try {
			// ALG_KEY decides the algorithm, with DES as the fallback, as in encryptPinblock.
			String alg = getDefaultKeyAlgorithm();
			if(alg == null){//没有默认密钥算法时使用DES算法
				alg=CSMPCryptoProcessor.ALG_DES;
			}
			result = generateMac(sourceData, macMode, iv, alg);
		} catch (Exception e) {
			// Only the cause is kept; the message carries no detail of it.
			throw new CSMPCryptoProcessorException("generateMac调用失败", e);
		}
		return result;
	}
	
	/**  
	 * 生成MAC
	 * @param sourceData 待计算数据
	 * @param macMode mac算法(ANSI9.9/ANSI9.19)
	 * @param iv 初始向量（为null时，DES算法取8字节"0"数据）
	 * @param keyAlg 算法(DES/SM4)，SM4算法暂未实现，返回null
	 * @return MAC
	 * @throws CSMPCryptoProcessorException
	 */  
	public String generateMac(byte[] sourceData,String macMode,byte[] iv,String keyAlg) throws CSMPCryptoProcessorException{
		String result = null;
		if (sourceData == null)  throw new CSMPCryptoProcessorException("generateMac："+"参数sourceData不能为空");
		if(macMode == null) throw new CSMPCryptoProcessorException("generateMac："+"参数macMode不能为空");
		//iv可为null，使用默认向量
		if(iv != null && iv.length != 8  && iv.length != 16){
			throw new CSMPCryptoProcessorException("generateMac："+"参数iv长度错误");
		}
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
					|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))) {
			throw new CSMPCryptoProcessorException("generateMac："+"parameter keyAlg is invalid");
		}

		if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
			result = generateDESMac(sourceData, macMode, iv);
		}else{
			// generateSM4Mac always returns null, so for SM4 this method returns null.
			result = generateSM4Mac(sourceData, macMode, iv);
		}

		return result;
	}
	
	/**  
	 * 验证MAC（使用默认密钥算法）
	 * @param sourceData 待计算数据
	 * @param macMode mac算法(ANSI9.9/ANSI9.19)
	 * @param iv 初始向量（为null时，取8字节"0"数据）
	 * @param hexMac 十六进制MAC
	 * @return 验证结果
	 * @throws CSMPCryptoProcessorException
	 */  
	public boolean verifyMac(byte[] sourceData,String macMode,byte[] iv,String hexMac) throws CSMPCryptoProcessorException{
		boolean result = false;
		try {
			String alg = getDefaultKeyAlgorithm();
			if(alg == null){//没有默认密钥算法时使用DES算法
				alg=CSMPCryptoProcessor.ALG_DES;
			}
			result = verifyMac(sourceData, macMode, iv, hexMac, alg);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("verifyMac失败:"+e.getMessage(),e);
		}
		return result;
	}
	
	/**  
	 * 验证MAC
	 * @param sourceData 待计算数据
	 * @param macMode mac算法(ANSI9.9/ANSI9.19)
	 * @param iv 初始向量（为null时，取8字节"0"数据）
	 * @param hexMac 十六进制MAC
	 * @param keyAlg 密钥算法（DES,SM4）
	 * @return 验证结果
	 * @throws CSMPCryptoProcessorException
	 */  
	public boolean verifyMac(byte[] sourceData,String macMode,byte[] iv,String hexMac,String keyAlg) throws CSMPCryptoProcessorException{
		boolean result = false;
		if(hexMac == null) throw new CSMPCryptoProcessorException("verifyMac："+"参数hexMac不能为空");
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("verifyMac："+ "parameter keyAlg is invalid");
		}
		
		
		if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
			result = verifyDESMac(sourceData, macMode, iv, hexMac);
		}else{
			// verifySM4Mac always returns false, so any SM4 verification fails.
			result = verifySM4Mac(sourceData, macMode, iv, hexMac);
		}	

		return result;
	}
	
	/**  
	 * 验证MAC（使用DES算法）
	 * @param sourceData 待计算数据
	 * @param macMode mac算法(ANSI9.9/ANSI9.19)
	 * @param iv 初始向量（为null时，取8字节"0"数据）
	 * @param hexMac 十六进制MAC
	 * @return 验证结果
	 * @throws CSMPCryptoProcessorException
	 */
	private boolean verifyDESMac(byte[] sourceData,String macMode,byte[] iv,String hexMac) throws CSMPCryptoProcessorException{
		boolean result = false;
		if(hexMac == null) throw new CSMPCryptoProcessorException("verifyDESMac："+"参数hexMac不能为空");
		try {
			// The MAC is recomputed through the public generateMac, which checks the arguments
			// again. The comparison ignores hex case.
			String sRet = generateMac(sourceData, macMode, iv,CSMPCryptoProcessor.ALG_DES);
			result = hexMac.equalsIgnoreCase(sRet);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("verifyDESMac失败:"+e.getMessage(),e);
		}
		return result;
	}
	
	/**  
	 * 验证MAC（使用SM4算法），暂未实现，始终返回false
	 * @param sourceData 待计算数据
	 * @param macMode mac算法
	 * @param iv 初始向量
	 * @param hexMac 十六进制MAC
	 * @return 验证结果
	 * @throws CSMPCryptoProcessorException
	 */
	private boolean verifySM4Mac(byte[] sourceData,String macMode,byte[] iv,String hexMac) throws CSMPCryptoProcessorException{
		return false;
	}
	
	/**  
	 * 获取指定类型密钥明文
	 * @param keyType 密钥类型(如PIK_DES/MAK_DES/PIK_SM4/MAK_SM4)
	 * @throws CSMPCryptoProcessorException
	 */
	private String getWorkkeyPainData(String keyType) throws CSMPCryptoProcessorException{
		String result = null;
		if(keyType == null){
			throw new CSMPCryptoProcessorException("getWorkkeyPainData："+"parameter keyType cannt be null");
		}
		try {
			// The algorithm comes from the case-sensitive suffix, so names must be upper case as
			// writeProperties stores them; "pik_des" would be rejected.
			if(keyType.endsWith("_DES")){ 
				// ZMK_DES is read even when keyType is ZMK_DES itself; the startsWith test below
				// then sends that case to the password branch.
				String desZmkCipherData = readValue(keyFile, "ZMK_DES");
				// When a ZMK is stored and a work key is requested, the ZMK is unwrapped with the
				// password digest and the work key is decrypted under the clear ZMK. Otherwise the
				// entry is decrypted directly with the password digest.
				if(desZmkCipherData != null && !keyType.startsWith("ZMK")){
					//解密ZMK
					byte[] desZmkPainData = DESede.decrypt(HexUtil.hex2binary(desZmkCipherData), 
							CryptUtil.digest(password.getBytes(), "MD5"), "DESede/ECB/NoPadding", null);
					//用ZMK解密工作密钥
					String workkeyCipherData = readValue(keyFile, keyType);
					byte[] workkeyPainData = DESede.decrypt(HexUtil.hex2binary(workkeyCipherData), desZmkPainData, "DESede/ECB/NoPadding", null);
					result = HexUtil.binary2hex(workkeyPainData);
				}else{
					//用加密口令解密工作密钥
					String workkeyCipherData = readValue(keyFile, keyType);
					byte[] workkeyPainData = DESede.decrypt(HexUtil.hex2binary(workkeyCipherData), 
							CryptUtil.digest(password.getBytes(), "MD5"), "DESede/ECB/NoPadding", null);
					result = HexUtil.binary2hex(workkeyPainData);
				}
			}else if(keyType.endsWith("_SM4")){
				
				// ZMK_SM4 is stored DESede-encrypted by importPlainKey, so it is unwrapped with
				// DESede below before serving as the SM4 key for the work key.
				String sm4ZmkCipherData = readValue(keyFile, "ZMK_SM4");
				if(sm4ZmkCipherData != null && !keyType.startsWith("ZMK")){
					//解密ZMK
					byte[] sm4ZmkPainData = DESede.decrypt(HexUtil.hex2binary(sm4ZmkCipherData), 
							CryptUtil.digest(password.getBytes(), "MD5"), "DESede/ECB/NoPadding", null);
					//用ZMK解密工作密钥
					String workkeyCipherData = readValue(keyFile, keyType);
					byte[] workkeyPainData = SM4.decrypt(HexUtil.hex2binary(workkeyCipherData), sm4ZmkPainData, "SM4/ECB/NOPadding", null);
					result = HexUtil.binary2hex(workkeyPainData);
				}else{
					//用加密口令解密工作密钥
					String workkeyCipherData = readValue(keyFile, keyType);
					// Without a ZMK, SM4 keys are unwrapped with DESede under the password digest,
					// matching how importPlainKey stores them.
					byte[] workkeyPainData = DESede.decrypt(HexUtil.hex2binary(workkeyCipherData), 
							CryptUtil.digest(password.getBytes(), "MD5"), "DESede/ECB/NoPadding", null);
					result = HexUtil.binary2hex(workkeyPainData);
				}
				
			}else{
				// A name with neither suffix is rejected; the catch below adds the file name to
				// the message.
				throw new CSMPCryptoProcessorException(
				"getWorkkeyPainData："+"parameter keyType is invalid");
			}
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("从文件" + keyFile + "获取" + keyType + "失败:"
					+ e.getMessage(), e);
		}
		return result;
	}
	
	/**  
	 * 获取默认密钥算法
	 * @return 默认密钥算法
	 * @throws CSMPCryptoProcessorException
	 */
	private String getDefaultKeyAlgorithm() throws CSMPCryptoProcessorException{
		String result = null;
		
		try {
			// Returns null when ALG_KEY is absent; callers then use DES.
			String keyAlg = readValue(keyFile,"ALG_KEY");
			// A value other than DES or SM4, in any case, is rejected instead of being passed on.
			if(keyAlg != null && !ALG_DES.equalsIgnoreCase(keyAlg) 
					&& !ALG_SM4.equalsIgnoreCase(keyAlg)){
				throw new CSMPCryptoProcessorException(
				"ALG_KEY键值无效，必须为DES或SM4");
			}
			result = keyAlg;
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("从文件" + keyFile + "获取默认密钥算法失败:"
					+ e.getMessage(), e);
		}
		
		return result;
	}
	
	/**  
	 * 获取指定文件的指定键值
	 * @param filePath 文件路径
	 * @param key 键
	 * @return 值
	 * @throws CSMPCryptoProcessorException
	 */
	private String readValue(String filePath, String key) throws CSMPCryptoProcessorException {
		// A new Properties object is loaded on every call, so changes to the file are seen
		// immediately and nothing is cached.
		Properties props = new Properties();
		InputStream in =null;
		FileInputStream fis = null;
		try {
			// A missing file raises FileNotFoundException, which is wrapped, so callers get an
			// exception rather than null.
			fis = new FileInputStream(filePath);
			in = new BufferedInputStream(fis);
			props.load(in);
			// Properties.getProperty returns null for an absent key; the lookup is case-sensitive.
			return props.getProperty(key);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("从" + filePath + "中读取"
					+ key + "失败", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**  
	 * 覆盖或增加密钥文件中的Key/Value
	 * @param parameterName 键
	 * @param parameterValue 值
	 * @param desc 描述信息
	 * @throws CSMPCryptoProcessorException
	 */
	private void writeProperties(String parameterName, String parameterValue,String desc) throws CSMPCryptoProcessorException {
		Properties prop = new Properties();
		InputStream fis  =null;
		OutputStream fos = null;
		try {
			//如果没有目录，则先创建
			if(keyFile.lastIndexOf(File.separator) > 0){
				String dir = keyFile.substring(0,keyFile.lastIndexOf(File.separator));
				File dirFile = new File(dir); 
				if  (!dirFile .exists()  && !dirFile .isDirectory()) {
					dirFile.mkdirs();
				}
			}
			File file = new File(keyFile);
			// An empty file is created so the load below succeeds on the first write.
			if(!file.exists()){
				file.createNewFile();
			}
			// All entries are loaded before the output stream is opened, because FileOutputStream
			// truncates the file; reversing the order would lose every other key. The name is then
			// stored upper-cased, and store rewrites the whole file with desc as a header comment.
			fis = new FileInputStream(file);
			// 从输入流中读取属性列表（键和元素对）
			prop.load(fis);
			// 写入属性文件
			fos = new FileOutputStream(file);
			// 调用 Hashtable 的方法 put。使用 getProperty 方法提供并行性。
			// 强制要求为属性的键和值使用字符串。返回值是 Hashtable 调用 put 的结果。
			prop.setProperty(parameterName.toUpperCase(), parameterValue);
			// 以适合使用 load 方法加载到 Properties 表中的格式，
			// 将此 Properties 表中的属性列表（键和元素对）写入输出流
			prop.store(fos, desc);
		} catch (Exception e) {
			// The message includes the value being written, which may be key ciphertext.
			throw new CSMPCryptoProcessorException("往" + keyFile + "写入"
					+ parameterName + "=" + parameterValue + "失败", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**  
	 * 拼装PINBLOCK（使用DES算法）
	 * @param pin pin明文（4-12位）
	 * @param accountNumber 账号(13-19位)
	 * @return pinblock
	 * @throws CSMPCryptoProcessorException
	 */
	private String generatePinblock(String pin,String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		// The PIN must be 4 to 12 decimal digits.
		if(pin == null || (pin.length() < 4 || pin.length() > 12) || !digitCheck(pin)){
			throw new CSMPCryptoProcessorException("无效PIN码:" + pin);
		}
		// The default account's 12 used digits are zeros, so the XOR leaves the PIN field
		// unchanged.
		if(accountNumber == null){//使用缺省账号
			accountNumber = "0000000000000";
		}else{//检查是否有效
			// The account must be 13 to 19 decimal digits.
			if(accountNumber.length() < 13 || accountNumber.length() > 19 
					|| !this.digitCheck(accountNumber)){
				throw new CSMPCryptoProcessorException("无效账号:" + accountNumber);
			}
		}
		try {
			// PIN field: '0', a length digit, the PIN, then F padding up to 16 digits. PIN "1234"
			// gives "041234FFFFFFFFFF".
			String newPin = "0" + "0123456789ABCDEF".charAt(pin
					.length())
					+ pin
					+ "FFFFFFFFFFFFFFFF".substring(0, 14
					- pin.length());
			// Account field: four zeros, then the 12 digits before the account's last digit.
			// Account "1234567890123" gives "0000123456789012".
			String newAccountNumber = "0000"	
					+ accountNumber
							.substring(accountNumber.length() - 13, accountNumber.length() - 1);
			// The result is the XOR of the two 16-digit fields, which encryptPinblock then
			// encrypts.
			result = merge(newPin, newAccountNumber);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("生成PINBLOCK失败", e);
		}
		return result;
	}
	
	/**  
	 * 拼装PINBLOCK（使用SM4算法）
	 * @param pin pin明文（4-12位）
	 * @param accountNumber 账号(13-19位)
	 * @return	pinblock
	 * @throws CSMPCryptoProcessorException
	 */
	private String generateSM4Pinblock(String pin,String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		// The same PIN and account rules as the DES block.
		if(pin == null || (pin.length() < 4 || pin.length() > 12) || !digitCheck(pin)){
			throw new CSMPCryptoProcessorException("无效PIN码:" + pin);
		}
		if(accountNumber == null){//使用缺省账号
			accountNumber = "0000000000000";
		}else{//检查是否有效
			if(accountNumber.length() < 13 || accountNumber.length() > 19 
					|| !this.digitCheck(accountNumber)){
				throw new CSMPCryptoProcessorException("无效账号:" + accountNumber);
			}
		}
		try {
			// 2 + n + (30 - n) = 32 digits. PIN "1234" gives "041234" followed by 26 F.
			String newPin = "0" + "0123456789ABCDEF".charAt(pin.length())
					+ pin
					+ "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring(0, 30
					- pin.length());
			// 20 zeros plus the same 12 account digits make 32, matching the PIN field's length.
			String newAccountNumber = "00000000000000000000"	
					+ accountNumber.substring(accountNumber.length() - 13, accountNumber.length() - 1);
			
			result = merge(newPin, newAccountNumber);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("生成PINBLOCK失败", e);
		}
		return result;
	}
	
	/**  
	 * 拼装LONGPINBLOCK（使用3DES算法）
	 * @param longPin pin明文（6-20位）
	 * @param accountNumber 账号(13-19位)
	 * @return	pinblock
	 * @throws CSMPCryptoProcessorException
	 */
	private String generate3DesLongpinblock(String longPin,String accountNumber)throws CSMPCryptoProcessorException{
		String result = null;
		// The length is counted in characters, and the characters are not restricted to digits.
		if((longPin == null) || (longPin.length() < 6) || (longPin.length() > 20)){
			throw new CSMPCryptoProcessorException("LONG PIN须为6~20位可见字符:" + longPin);
		}
		// A null account becomes the 13-digit zero default. Every call in this class passes null.
		if(accountNumber == null){
			accountNumber = "0000000000000";
		}
		else if((accountNumber.length() < 13) || (accountNumber.length() > 19)||!digitCheck(accountNumber)){
			throw new CSMPCryptoProcessorException("无效账号:" + accountNumber);
		}
		try {
			String newPin = null;
			// The length is prefixed as two decimal digits: "123456" gives "06123456", and a
			// 12-character PIN gives "12" plus the PIN.
			if(longPin.length()>=10){
				newPin = longPin.length()+longPin;
			}else{
				newPin = "0"+longPin.length()+longPin;
			}
			// Each character becomes its byte in hex, followed by (24 - (n + 2)) * 2 F digits.
			// "06123456" is 8 bytes, or 16 digits, plus 32 F, totalling 48 when each character
			// encodes to one byte.
			newPin = HexUtil.binary2hex(newPin.getBytes())+
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".substring(0, (24-newPin.length())*2);
			// 36 zeros plus 12 account digits make 48, matching the PIN field's length.
			String newAccountNumber = "000000000000000000000000000000000000"+accountNumber
			.substring(accountNumber.length() - 13, accountNumber.length() - 1);

			result = merge(newPin, newAccountNumber);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("生成PINBLOCK失败", e);
		}
		return result;
	}
	
	/**  
	 * 拼装LONGPINBLOCK（使用SM4算法）
	 * @param longPin pin明文（6-28位）
	 * @param accountNumber 账号，长度必须为64（不足64需要左边补0）
	 * @return	pinblock
	 * @throws CSMPCryptoProcessorException
	 */
	private String generateSM4Longpinblock(String longPin,String accountNumber)throws CSMPCryptoProcessorException{
		String result = null;
		// 6 to 28 characters; the 2-digit prefix brings this to at most 30 bytes.
		if((longPin == null) || (longPin.length() < 6) || (longPin.length() > 28)){
			throw new CSMPCryptoProcessorException("LONG PIN SM4须为6~28位可见字符:" + longPin);
		}
		// The account is used exactly as given, 64 characters that are not checked for hex or
		// digits.
		if(accountNumber == null || accountNumber.length() != 64){
			throw new CSMPCryptoProcessorException("无效账号,LONG PIN SM4的主账号值长度必须为64:" + accountNumber);
		}
		try {
			String newPin = null;
			if(longPin.length()>=10){
				newPin = longPin.length()+longPin;
			}else{
				newPin = "0"+longPin.length()+longPin;
			}
			// 48 F are appended and the result is cut to 64 digits. A 6-character PIN gives 16 +
			// 48 digits exactly; a 28-character PIN gives 60 digits plus 4 F.
			newPin = HexUtil.binary2hex(newPin.getBytes())+
			"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
			newPin = newPin.substring(0, 64);

			// The whole 64-digit account is XORed in, unlike the 12-digit fields of the other
			// builders.
			result = merge(newPin, accountNumber);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("生成PINBLOCK失败", e);
		}
		return result;
	}

	/**  
	 * 解析PINBLOCK（使用DES算法）
	 * @param pinblock pinblock
	 * @param accountNumber 账号(13-19位)
	 * @return pin明文
	 * @throws CSMPCryptoProcessorException
	 */
	private String parsePinblock(String pinblock,String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		// A decrypted DES PIN block must be exactly 16 hex digits.
		if(pinblock == null || pinblock.length() != 16 || !hexCheck(pinblock)){
			throw new CSMPCryptoProcessorException("无效PINBLOCK(" + pinblock + ")");
		}
		if(accountNumber == null){//使用缺省账号
			accountNumber = "0000000000000";
		}else{//检查是否有效
			if(accountNumber.length() < 13 || accountNumber.length() > 19 
					|| !this.digitCheck(accountNumber)){
				throw new CSMPCryptoProcessorException("无效账号("+accountNumber+")");
			}
		}
		
		try {
			// The account field is rebuilt as in generatePinblock, so the XOR cancels it and
			// leaves the PIN field.
			String newAccountNumber = "0000"	
				+ accountNumber.substring(accountNumber.length() - 13, accountNumber.length() - 1);
			String temp = merge(pinblock,newAccountNumber);
			// The first digit must be '0', the format digit written by generatePinblock.
			if (temp.charAt(0) != '0')	throw new CSMPCryptoProcessorException("PINBLOCK(" + temp.toUpperCase() + ")" + "的第一个字符不是数字0");
	        // The second digit gives the PIN length, 0 to 14. Any other character, such as 'F',
	        // yields -1 and is rejected.
	        int pinLength = "0123456789ABCDE".indexOf(temp.toUpperCase().substring(1, 2));
	        if (pinLength < 0)  throw new CSMPCryptoProcessorException("PINBLOCK(" + temp.toUpperCase() + ")" + "的第二个字符不是0~E");
	        // Every digit after the PIN must be F. For "041234FFFFFFFFFF" positions 6 to 15 are
	        // checked and "1234" is returned. The PIN digits themselves are not checked to be
	        // decimal.
	        for (int i = pinLength + 2; i < 16; i++){
	          if (temp.toUpperCase().charAt(i) != 'F')  throw new CSMPCryptoProcessorException(new StringBuilder().append("PINBLOCK(").append(temp.toUpperCase()).append(")").append("的第").append(i).append("填充字符不是F").toString());
	        }
	        result = temp.substring(2, 2 + pinLength);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("解析校验PINBLOCK:失败", e);
		}
		return result;
	}
	
	/**  
	 * 解析PINBLOCK（使用SM4算法）
	 * @param pinblock pinblock
	 * @param accountNumber 账号(13-19位)
	 * @return pin明文
	 * @throws CSMPCryptoProcessorException
	 */
	private String parseSM4Pinblock(String pinblock,String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		// A decrypted SM4 block must be 32 hex digits.
		if(pinblock == null || pinblock.length() != 32 || !hexCheck(pinblock)){
			throw new CSMPCryptoProcessorException("无效PINBLOCK(" + pinblock + ")");
		}
		if(accountNumber == null){//使用缺省账号
			accountNumber = "0000000000000";
		}else{//检查是否有效
			if(accountNumber.length() < 13 || accountNumber.length() > 19
					|| !this.digitCheck(accountNumber)){
				throw new CSMPCryptoProcessorException("无效账号("+accountNumber+")");
			}
		}
		
		try {
			// The account field is rebuilt exactly as in generateSM4Pinblock.
			String newAccountNumber = "00000000000000000000"	
				+ accountNumber.substring(accountNumber.length() - 13, accountNumber.length() - 1);
			String temp = merge(pinblock,newAccountNumber);
			if (temp.charAt(0) != '0')	throw new CSMPCryptoProcessorException("PINBLOCK(" + temp.toUpperCase() + ")" + "的第一个字符不是数字0");
	        int pinLength = "0123456789ABCDE".indexOf(temp.toUpperCase().substring(1, 2));
	        if (pinLength < 0)  throw new CSMPCryptoProcessorException("PINBLOCK(" + temp.toUpperCase() + ")" + "的第二个字符不是0~E");
	        // Padding is checked up to the 32nd digit instead of the 16th.
	        for (int i = pinLength + 2; i < 32; i++){
	          if (temp.toUpperCase().charAt(i) != 'F')  throw new CSMPCryptoProcessorException(new StringBuilder().append("PINBLOCK(").append(temp.toUpperCase()).append(")").append("的第").append(i).append("填充字符不是F").toString());
	        }
	        result = temp.substring(2, 2 + pinLength);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("解析校验PINBLOCK:失败", e);
		}
		return result;
	}
	
	/**  
	 * 解析校验加密的LONGPINBLOCK(3DES)
	 * @param longpinblock longpinblock
	 * @param accountNumber 账号
	 * @return 长pin明文
	 * @throws CSMPCryptoProcessorException
	 */
	private String parse3DesLongpinblock(String longpinblock,String accountNumber) throws CSMPCryptoProcessorException{
		String result = null;
		// The decrypted block must be 48 hex digits, the size generate3DesLongpinblock produces.
		if(longpinblock == null || longpinblock.length() != 48 || !hexCheck(longpinblock)){
			throw new CSMPCryptoProcessorException("无效LONGPINBLOCK(" + longpinblock + ")");
		}
		if(accountNumber == null){//使用缺省账号
			accountNumber = "0000000000000";
		}else{//检查是否有效
			if((accountNumber.length() < 13) || (accountNumber.length() > 19)
					||!digitCheck(accountNumber)){
				throw new CSMPCryptoProcessorException("无效账号("+accountNumber+")");
			}
		}
		try {
			// 36 zeros plus 12 account digits, mirroring generate3DesLongpinblock.
			String newAccountNumber = "000000000000000000000000000000000000"+accountNumber
			.substring(accountNumber.length() - 13, accountNumber.length() - 1);
			String temp = merge(longpinblock,newAccountNumber);
			// The first 4 hex digits are two characters holding a decimal length, so "3036" gives
			// "06", which gives 6. Non-digit characters cause a NumberFormatException, which is
			// wrapped below.
			int pinsize = Integer.valueOf(new String(HexUtil.hex2binary(temp.substring(0,4))));
			// Each PIN character takes 2 hex digits, so a length of 6 reads digits 4 to 15.
			String hexLongpin = temp.substring(4,4+2*pinsize);
			// Everything after the PIN must be F padding, up to digit 48.
			for (int i = 4 + 2 * pinsize; i < 48; i++){
		        if (temp.toUpperCase().charAt(i) != 'F')  throw new CSMPCryptoProcessorException(new StringBuilder().append("LONGPINBLOCK(").append(temp.toUpperCase()).append(")").append("的第").append(i).append("填充字符不是F").toString());
		    }
			// The bytes are turned back into text using the platform default charset.
			result = new String(HexUtil.hex2binary(hexLongpin));
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("解析校验3DES LONGPINBLOCK:"+longpinblock+"失败", e);
		}
		return result;
	}
	
	/**  
	 * 数字检查
	 * @param value 数据
	 * @return 检查结果
	 */
	private boolean digitCheck(String value){
		boolean result = true;
		// Null fails. An empty string passes, because the loop never runs.
		if(value == null) return false;
		String tmpStr = value.toLowerCase();
		for(int i = 0;i < tmpStr.length();i++){
			if(tmpStr.charAt(i) < '0' || tmpStr.charAt(i) > '9'){
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**  
	 * 十六进制数据检查
	 * @param value 数据
	 * @return 检查结果
	 */
	private boolean hexCheck(String value){
		// As in digitCheck, null fails and an empty string passes.
		boolean result = true;
		if(value == null) return false;
		String tmpStr = value.toUpperCase();
		for(int i = 0;i < tmpStr.length();i++){
			if("0123456789ABCDEF".indexOf(tmpStr.charAt(i)) < 0){
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**  
	 * 生成MAC（使用DES算法）
	 * @param sourceData 待计算数据
	 * @param macMode mac算法(ANSI9.9/ANSI9.19，其余模式不支持)
	 * @param iv 初始化向量（为null时，取8字节"0"数据）
	 * @return MAC
	 * @throws CSMPCryptoProcessorException
	 */  
	private String generateDESMac(byte[] sourceData,String macMode,byte[] iv) throws CSMPCryptoProcessorException{
		String result = null;
		// The map is rebuilt on every call. HashMap.get matches exactly, so "ansi9.9" is rejected.
		HashMap<String, Integer> hmMacMode = new HashMap<String, Integer>();
		hmMacMode.put(MAC_ANSI99, 1);//ANSI9.9算法
		hmMacMode.put(MAC_ANSI919, 2);//ANSI9.19算法
		hmMacMode.put(MAC_CBC80PADDING, 3);//CBC80填充算法
		hmMacMode.put(MAC_CBC00PADDING, 4);//CBC00填充算法
		hmMacMode.put(MAC_CBCNOPADDING, 5);//CBCNO填充算法
	
		if(sourceData == null) throw new CSMPCryptoProcessorException("generateDESMac："+"参数sourceData不能为空");
		if(hmMacMode.get(macMode) == null) throw new CSMPCryptoProcessorException("generateDESMac："+"参数macMode无效");
		//iv可为null，使用默认向量
		if(iv != null && iv.length != 8){
			throw new CSMPCryptoProcessorException("generateDESMac："+"参数iv长度错误");
		}
		ByteArrayOutputStream baos = null;
		try {
			// A null iv becomes the zero block.
			if(iv == null){
				iv = HexUtil.hex2binary(IV_DES);
			}
			// Codes 3 to 5 have no case and fall into default, which rejects them.
			switch(hmMacMode.get(macMode)){
				case 1:{//数据补0到8的整数倍后用MAK做CBC加密，取最后8字节
					// The MAK is loaded lazily and cached like the PIK.
					if(desMakPlainData == null){
						desMakPlainData = getWorkkeyPainData("MAK_DES");
					}
					baos = new ByteArrayOutputStream();
					baos.write(sourceData);
					// Zero padding up to a multiple of 8: 13 bytes of data get 3 zero bytes,
					// making 16. Data already a multiple of 8 gets no padding.
					int count = baos.size() % 8;
					if(count > 0){
						for(int i = 0;i < 8 - count;i++){
							baos.write(0);
						}
					}
					// The whole MAK is the DESede key in CBC mode. The last 8 ciphertext bytes, 16
					// hex digits, are the MAC.
					byte[] cipherData = DESede.encrypt(baos.toByteArray(), HexUtil.hex2binary(desMakPlainData),"DESede/CBC/NoPadding", iv);
					//取后8字节
					byte[] macCipherData = new byte[8];
					System.arraycopy(cipherData, cipherData.length - 8, macCipherData, 0, 8);
					result = HexUtil.binary2hex(macCipherData);
					  
					break;
				}
				case 2:{//（数据须经过pad0补齐到8的整数）
					//MAK扩展为三个8字节密钥(k1,k2,k3)：先用k1做CBC加密，再对最后8字节用k2解密、k3加密
					baos = new ByteArrayOutputStream();
					baos.write(sourceData);
					int count = baos.size() % 8;
					if(count > 0){
						for(int i = 0;i < 8 - count;i++){
							baos.write(0);
						}
					}
					if(desMakPlainData == null){
						desMakPlainData = getWorkkeyPainData("MAK_DES");
					}
					// The MAK is loaded only after padding, but the order does not change the
					// result.
					byte[] key = HexUtil.hex2binary(desMakPlainData);
					//根据密钥长度，合并为三重DES密钥
					byte[] trideskey = new byte[24];
					// An 8-byte key K is used as K|K|K, a 16-byte key K1|K2 as K1|K2|K1, and a
					// 24-byte key as is.
					if(key.length == 8){//单倍长密钥
						System.arraycopy(key, 0, trideskey, 0, 8);
						System.arraycopy(key, 0, trideskey, 8, 8);
						System.arraycopy(key, 0, trideskey, 16, 8);
					}else if(key.length == 16){
						System.arraycopy(key, 0, trideskey, 0, 16);
						System.arraycopy(key, 0, trideskey, 16, 8);
					}else if(key.length == 24){
						System.arraycopy(key, 0, trideskey, 0, 24);
					}else{
						throw new CSMPCryptoProcessorException("generateMac："+"ANSI9.19模式MAK密钥长度须为24字节");
					}
					//计算第一个单DES密钥
					byte[] deskey = new byte[8];
					// The first 8 bytes of the expanded key are passed to the DESede
					// transformation as the key for the CBC pass.
					System.arraycopy(trideskey, 0, deskey, 0, 8);
					//CBC加密

					byte[] tempdata1 = DESede.encrypt(baos.toByteArray(), deskey,"DESede/CBC/NoPadding", iv);
					//第二个密钥
					System.arraycopy(trideskey, 8, deskey, 0, 8);

					byte[] tempdata2 = new byte[8];
					System.arraycopy(tempdata1, tempdata1.length - 8, tempdata2, 0, 8);

					// The last CBC block is decrypted in ECB under the second 8-byte key.
					byte[] tempdata3 = DESede.decrypt(tempdata2, deskey,"DESede/ECB/NoPadding", null);
					//第三个密钥加密
					System.arraycopy(trideskey, 16, deskey, 0, 8);

					// The result is then encrypted under the third 8-byte key, giving the 8-byte
					// MAC as 16 hex digits.
					byte[] tempdata4 = DESede.encrypt(tempdata3, deskey,"DESede/ECB/NoPadding", null);
					result = HexUtil.binary2hex(tempdata4);
					break;	
				}
				default:
					throw new CSMPCryptoProcessorException("generateMac："+"参数macMode无效");
			}
		} catch (Exception e) {
			// Every error, including an invalid mode, is wrapped with the same message; the detail
			// remains in the cause.
			throw new CSMPCryptoProcessorException("generateMac调用失败", e);
		} finally{
			try {
				// Closing a ByteArrayOutputStream has no effect; no resource is held.
				if(baos != null){
					baos.close();
				}
			} catch (Exception e) {
			}
		}
		
		return result;
	}
	
	/**  
	 * 生成MAC（使用SM4算法），暂未实现，始终返回null
	 * @param sourceData 待计算数据
	 * @param macMode mac算法
	 * @param iv 初始化向量
	 * @return MAC
	 * @throws CSMPCryptoProcessorException
	 */  
	private String generateSM4Mac(byte[] sourceData,String macMode,byte[] iv) throws CSMPCryptoProcessorException{
		return null;
	}
	
	/**
	 * Interactive menu that loads keys into the file through the import methods, using one
	 * processor for the whole session.
	 */
	public static void main(String[] args) throws Exception {
		CSMPCryptoProcessor processor = new CSMPCryptoProcessor();

		String tab = ">>";
		String tab2 = "";
		StringBuilder structure = new StringBuilder();
		structure.append(tab2).append("-----功能菜单-----").append("\n");
		structure.append(tab2).append("1.合并ZMK密钥分量").append("\n");
		structure.append(tab2).append("2.合并PIK密钥分量").append("\n");
		structure.append(tab2).append("3.合并MAK密钥分量").append("\n");
		structure.append(tab2).append("4.导入PIK密钥密文").append("\n");
		structure.append(tab2).append("5.导入MAK密钥密文").append("\n");
		structure.append(tab2).append("6.设置密钥文件和口令").append("\n");
		structure.append(tab2).append("0.退出").append("\n");
		System.out.println(structure);
		int input = -1;
		Scanner in = new Scanner(System.in);
		while (true) {
			String zmkAlg = null;
			String pikAlg=null; 
			String makAlg=null;
			System.out.print(tab + "请选择功能：");
			// A line that is not an integer makes the loop prompt again. Numbers outside 0 to 6
			// match no case and also return to the prompt.
			String readLine = in.nextLine();
			try {
				input = Integer.valueOf(readLine);
			} catch (Exception e) {
				continue;
			}
			switch (input) {
			case 0://退出
				// Exits the JVM immediately; the break is never reached.
				System.exit(0);
				break;
			case 1:{//合并ZMK密钥
				System.out.print(tab + "选择密钥算法（1.3DES 2.SM4）：");
				zmkAlg = in.nextLine();
				System.out.print(tab + "输入ZMK分量1：");
				String zmk_1 = in.nextLine();
				System.out.print(tab + "输入ZMK分量2：");
				String zmk_2= in.nextLine();
				try {
					// "1" selects DES and "2" selects SM4. The upper-case names match
					// importPlainKey's case-insensitive checks and are stored as given.
					if("1".equalsIgnoreCase(zmkAlg)){
						processor.importPlainKey("ZMK_DES", zmk_1, zmk_2, null);
					}else if("2".equalsIgnoreCase(zmkAlg)){
						processor.importPlainKey("ZMK_SM4", zmk_1, zmk_2, null);
					}else{
						throw new Exception("选择的密钥算法无效");
					}
					System.out.println(tab + "合并ZMK成功，密钥文件路径：" + processor.getKeyFile());
				} catch (Exception e) {
					System.out.println(tab + "合并ZMK失败，错误信息：" + e.getMessage());
				}
				break;
			}
			case 2:{//合并PIK密钥
				System.out.print(tab + "选择密钥算法（1.3DES 2.SM4）：");
				pikAlg = in.nextLine();
				System.out.print(tab + "输入PIK分量1：");
				String pik_1 = in.nextLine();
				System.out.print(tab + "输入PIK分量2：");
				String pik_2 = in.nextLine();
				try {
					if("1".equalsIgnoreCase(pikAlg)){
						processor.importPlainKey("PIK_DES", pik_1, pik_2, null);
					}else if("2".equalsIgnoreCase(pikAlg)){
						processor.importPlainKey("PIK_SM4", pik_1, pik_2, null);
					}else{
						throw new Exception("选择的密钥算法无效");
					}
					System.out.println(tab + "合并PIK成功，密钥文件路径：" + processor.getKeyFile());
				} catch (Exception e) {
					System.out.println(tab + "合并PIK失败，错误信息：" + e.getMessage());
				}
				break;
			}
			case 3:{//合并MAK密钥
				System.out.print(tab + "选择密钥算法（1.3DES 2.SM4）：");
				makAlg = in.nextLine();
				System.out.print(tab + "输入MAK分量1：");
				String mak_1 = in.nextLine();
				System.out.print(tab + "输入MAK分量2：");
				String mak_2 = in.nextLine();
				try {
					if("1".equalsIgnoreCase(makAlg)){
						processor.importPlainKey("MAK_DES", mak_1, mak_2, null);
					}else if("2".equalsIgnoreCase(makAlg)){
						processor.importPlainKey("MAK_SM4", mak_1, mak_2, null);
					}else{
						throw new Exception("选择的密钥算法无效");
					}
					System.out.println(tab + "合并MAK成功，密钥文件路径：" + processor.getKeyFile());
				} catch (Exception e) {
					System.out.println(tab + "合并MAK失败，错误信息：" + e.getMessage());
				}
				break;
			}
			// nextLine never returns null, so the check value is always verified, and an empty
			// input fails the import.
			case 4:{//导入PIK密文密钥
				System.out.print(tab + "选择密钥算法（1.3DES 2.SM4）：");
				pikAlg = in.nextLine();
				System.out.print(tab + "输入PIK密文：");
				String pik_v = in.nextLine();
				System.out.print(tab + "输入PIK校验值：");
				String pik_c = in.nextLine();
				try {
					if("1".equalsIgnoreCase(pikAlg)){
						processor.importEncryptedKey("PIK_DES", pik_v, pik_c,null);
					}else if("2".equalsIgnoreCase(pikAlg)){
						processor.importEncryptedKey("PIK_SM4", pik_v, pik_c,null);
					}else{
						throw new Exception("选择的密钥算法无效");
					}
					System.out.println(tab + "导入PIK成功，密钥文件路径：" + processor.getKeyFile());
				} catch (Exception e) {
					System.out.println(tab + "导入PIK失败，错误信息：" + e.getMessage());
				}
				break;
			}
			case 5:{//导入MAK密文密钥
				System.out.print(tab + "选择密钥算法（1.3DES 2.SM4）：");
				makAlg = in.nextLine();
				System.out.print(tab + "输入MAK密文：");
				String mak_v = in.nextLine();
				System.out.print(tab + "输入MAK校验值：");
				String mak_c = in.nextLine();
				try {
					if("1".equalsIgnoreCase(makAlg)){
						processor.importEncryptedKey("MAK_DES", mak_v, mak_c,null);
					}else if("2".equalsIgnoreCase(makAlg)){
						processor.importEncryptedKey("MAK_SM4", mak_v, mak_c,null);
					}else{
						throw new Exception("选择的密钥算法无效");
					}
					System.out.println(tab + "导入MAK成功，密钥文件路径：" + processor.getKeyFile());
				} catch (Exception e) {
					System.out.println(tab + "导入MAK失败，错误信息：" + e.getMessage());
				}
				break;
			}
			// Each entry is kept only when non-empty. The password also requires the two inputs to
			// match. The error texts use print without a newline, and the current settings are
			// printed either way.
			case 6://设置密钥文件
				System.out.print(tab + "请设置密钥存储文件：");
				String keyfile = in.nextLine();
				System.out.print(tab + "请设置密钥加密口令：");
				String keypwd1 = in.nextLine();
				System.out.print(tab + "请确认密钥加密口令：");
				String keypwd2 = in.nextLine();
				if(keypwd1 == null){
					System.out.print(tab
							+ "错误：密钥加密口令为空");
				}else{
					if(!keypwd1.equals(keypwd2)){
						System.out.print(tab
								+ "错误：密钥加密口令两次输入不一致");
					}
				}
				if(!(keyfile == null || "".equals(keyfile))){
					processor.setKeyFile(keyfile);
				}
				if(!(keypwd1 == null || "".equals(keypwd1)) && keypwd1.equals(keypwd2)){
					processor.setPassword(keypwd1);
				}
				
				System.out.println(tab
						+ "密钥存储文件为:" + processor.getKeyFile());
				// The current password is printed to the console.
				System.out.println(tab
						+ "密钥加密口令为:" + processor.getPassword());
				break;
			}
		}
	}
	
	
	
	
	/**
	 * 从密钥库文件读取[PWD]PIK和[KEY]PIK后加密pinblock，文件名后3位为SM4时使用SM4算法，否则使用DES算法
	 * @param pin pin明文(4-12位)
	 * @param accountNumber 账号(13-19位)
	 * @param parth 密钥库文件路径
	 * @return pinblock密文
	 * @throws CSMPCryptoProcessorException
	 */
	public String encryptPinblock_pwd(String pin, String accountNumber,String parth)
			throws CSMPCryptoProcessorException {
		String result = null;
		BufferedReader br = null;
		// A null path is rejected with "parth is null".
		if(parth != null&&parth!="")
		{
			try
		      {
		        br = new BufferedReader(new FileReader(parth));
		        String s = null;
		        String data = "";
		        int i = 0;
		        //每两行拼成一项，项之间以逗号分隔
		        while ((s = br.readLine()) != null) {
		          // Lines are trimmed and joined, with a comma after every second line, so the
		          // file holds each entry as a pair of lines. For example, "[PWD]PIK=" followed by
		          // a line of hex becomes "[PWD]PIK=<hex>".
		          data = data + s.trim();
		          i++;
		          if (i % 2 == 0) {
		            data = data + ",";
		          }
		        }
		        br.close();
		        String[] items = data.trim().split(",");
		        Map<String, String> map = new HashMap<String, String>();
				// An empty file is rejected. This exception is not one of the caught types below,
				// so it reaches the caller unwrapped.
				if(data.trim().length() == 0)
				{
					throw new CSMPCryptoProcessorException("keystore is null");
				}
				for(int j=0;j<items.length;j++)	
				{

					// Each item is split at '='. The key is trimmed here, and the value is trimmed
					// when it is used.
					String[] pair = items[j].split("=");
					map.put(pair[0].trim(),pair[1]);
				}
				// The last three characters of the path choose the algorithm: "SM4" in any case
				// selects SM4, anything else selects DES.
				String alg = parth.substring(parth.length()-3,parth.length());
				if (CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(alg)) {
					alg = CSMPCryptoProcessor.ALG_DES;
				}
				if(CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(alg)){
					alg = CSMPCryptoProcessor.ALG_SM4;
				}else{
					alg = CSMPCryptoProcessor.ALG_DES;
				}
				// Both the [PWD]PIK and [KEY]PIK entries must exist, since their values are
				// trimmed before use.
				result = encryptPinblock_Pwd(pin, accountNumber, alg,map.get("[PWD]PIK").trim(),map.get("[KEY]PIK").trim());
		      }
		      catch (FileNotFoundException e) {
		        // A missing file is reported with the path that was given.
		        throw new CSMPCryptoProcessorException("parameter parth=" + parth + " is invalid" + e.getMessage(), e);
		      }
		      catch (IOException e)
		      {
		        throw new CSMPCryptoProcessorException("file read exception" + e.getMessage(), e);
		      }
		}
		else{
		     throw new CSMPCryptoProcessorException("parth is null");
		}
		return result;
	}
	
	
	/**
	 * 用口令密文解出的保护密钥解密PIK后加密pinblock
	 * @param pin pin明文(4-12位)
	 * @param accountNumber 账号(13-19位)
	 * @param keyAlg 密钥算法（DES，SM4）
	 * @param pwd 十六进制口令密文
	 * @param key 十六进制PIK密文
	 * @return pinblock密文
	 * @throws CSMPCryptoProcessorException
	 */
	public String encryptPinblock_Pwd(String pin, String accountNumber,String keyAlg,String pwd,String key)
			throws CSMPCryptoProcessorException {
		String result = null;
		// keyAlg is validated before the try, so this message is not wrapped.
		if(keyAlg == null || !(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)
				|| CSMPCryptoProcessor.ALG_SM4.equalsIgnoreCase(keyAlg))){
			throw new CSMPCryptoProcessorException("parameter keyAlg="+keyAlg+" is invalid");
		}
		try {
			byte[] pinblockCipherData = null;
			
			// PWD_PRO_STR's bytes are converted to hex and back to form the DESede key that
			// unwraps pwd.
			String pswd = HexUtil.binary2hex(this.PWD_PRO_STR.getBytes());
			// The decrypted pwd is the protection key that unwraps the PIK below.
			byte[] passwd = DESede.decrypt(HexUtil.hex2binary(pwd), HexUtil.hex2binary(pswd), "DESede/ECB/NoPadding", null);
			
			if(CSMPCryptoProcessor.ALG_DES.equalsIgnoreCase(keyAlg)){
				String pinblock = generatePinblock(pin, accountNumber);
				// The PIK is unwrapped under passwd and used at once. It is neither cached nor
				// written, and the instance's key fields are not touched.
				pinblockCipherData = DESede.encrypt(HexUtil.hex2binary(pinblock), 
						DESede.decrypt(HexUtil.hex2binary(key), passwd, "DESede/ECB/NoPadding", null), "DESede/ECB/NoPadding", null);
				
			}else{
				String pinblock = generateSM4Pinblock(pin, accountNumber);
				// For SM4 the PIK is still unwrapped with DESede and then used as the SM4 key for
				// the 32-digit block.
				pinblockCipherData = SM4.encrypt(HexUtil.hex2binary(pinblock), 
						DESede.decrypt(HexUtil.hex2binary(key), passwd, "DESede/ECB/NoPadding", null), "SM4/ECB/NOPadding", null);
			}
			
			
			result = HexUtil.binary2hex(pinblockCipherData);
		} catch (Exception e) {
			throw new CSMPCryptoProcessorException("加密PINBLOCK失败->"+e.getMessage(),e);
		}
		return result;
	
	}
}
