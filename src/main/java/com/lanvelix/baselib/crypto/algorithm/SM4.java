/*
 * Wraps SM4 symmetric encryption in four mode and padding combinations (CBC or ECB, each with
 * PKCS7 or no padding), plus key generation. encrypt and decrypt check their arguments, match the
 * mode string against the four constants and hand off to a private helper. Each helper builds a
 * Mechanism, adds a CBCParam IV for CBC, and calls SM2AndItsCloseSymAlgUtil.crypto, whose second
 * flag is true in the encrypt paths and false in the decrypt paths. Failures inside the library
 * calls are rethrown as SM4Exception, carrying the input length or the ciphertext in the message.
 * Decryption works only with the key, mode and IV that were used to encrypt.
 */
package com.lanvelix.baselib.crypto.algorithm;

import cfca.sadk.algorithm.common.CBCParam;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.util.SM2AndItsCloseSymAlgUtil;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;

import com.lanvelix.baselib.crypto.exception.SM4Exception;
import com.lanvelix.baselib.crypto.util.HexUtil;

import java.security.Key;

/**
 * 
 * 功能：	SM4对称加密、解密接口封装
 * 		包括CBC、ECB两种方式的PKCS7Padding、NOPadding填充
 */
public class SM4 {
	//使用ECB加密模式,PKCS7Padding加密填充方式
	public static final String SM4_ECB_PKCS7Padding = "SM4/ECB/PKCS7Padding";
	//无填充方式,需要应用自行填充
	public static final String SM4_ECB_NOPadding = "SM4/ECB/NOPadding";
	//使用CBC加密模式,PKCS7Padding加密填充方式
	public static final String SM4_CBC_PKCS7Padding = "SM4/CBC/PKCS7Padding";
	//无填充方式,需要应用自行填充
	public static final String SM4_CBC_NOPadding = "SM4/CBC/NOPadding";
	/**
	 * A single BCSoftLib session, created when the class loads and shared by every createKey call;
	 * the encrypt and decrypt helpers do not use it.
	 */
	private static Session session = null;
    
	static {
		if(session == null)
			session = new BCSoftLib();
	}
    /**
     * 
     * @Title: createKey 
     * @Description: 生产SM4密钥
     * @param @return
     * @param @throws SM4Exception    参数 
     * @return byte[]    返回类型 
     */
    public static byte[] createKey() throws SM4Exception
    {
    	Key key = null;
        try {
        	key = session.generateKey(new Mechanism("SM4"));
        } catch (Exception e) {
        	throw new SM4Exception("create sm4 key fail",e);
        }
        // If generateKey returns null, createKey returns null rather than throwing; only an
        // exception from the library becomes SM4Exception, with the cause attached.
        return key == null ? null : key.getEncoded();
    }    
    /**
     * 
     * @Title: encrypt 
     * @Description: 使用SM4算法加密
     * @param @param message：待加密内容
     * @param @param key：SM4密钥
     * @param @param mode：填充方式，SM4提供SM4_CBC_PKCS7Padding、SM4_CBC_NOPadding、SM4_ECB_PKCS7Padding、SM4_ECB_NOPadding四种
     * @param @param iv：CBC模式所需的IV
     * @param @return
     * @param @throws SM4Exception    参数 
     * @return byte[]    返回类型 
     */
    public static byte[] encrypt(byte[] message, byte[] key, String mode, byte[] iv) throws SM4Exception
    {
    	byte[] result = null;
		if(message == null)
			throw new SM4Exception("parameter messgage cann't be null");
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		if(mode == null)
			throw new SM4Exception("parameter mode cann't be null");
		// This check runs before dispatch, so a wrong-length IV is rejected even for the ECB
		// modes, which otherwise ignore iv; a null iv is allowed and means 16 zero bytes in the
		// CBC helpers.
		if(iv != null && iv.length != 16)
			throw new SM4Exception("parameter iv must be 16 bytes");
		
		// Matching ignores case, so "sm4/cbc/pkcs7padding" selects the CBC PKCS7 helper; any other
		// string ends in the invalid-mode exception below.
		if(SM4_CBC_PKCS7Padding.equalsIgnoreCase(mode)) {
			result = encrypt_cbc_pkcs7padding(message,key,iv);
		} else if(SM4_CBC_NOPadding.equalsIgnoreCase(mode)) {
			result = encrypt_cbc_nopadding(message,key,iv);
		} else if(SM4_ECB_PKCS7Padding.equalsIgnoreCase(mode)) {
			result = encrypt_ecb_pkcs7padding(message,key);
		} else if(SM4_ECB_NOPadding.equalsIgnoreCase(mode)) {
			result = encrypt_ecb_nopadding(message,key);
		} else {
			throw new SM4Exception("encrypt:parameter mode is invalid:"+mode);
		}
		return result;
    } 
    /**
     * salt is the CBC IV; PKCS7 padding accepts any message length and pads to the next multiple
     * of 16, so a 16-byte message gains a whole pad block and yields 32 bytes.
     */
    private static byte[] encrypt_cbc_pkcs7padding(byte[] message, byte[] key, byte[] salt) throws SM4Exception {
    	byte[] result = null;

		if(message == null)
			throw new SM4Exception("parameter messgage cann't be null");
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		if(salt != null && salt.length != 16)
			throw new SM4Exception("parameter salt must be 16 bytes");
		
		try {
			Mechanism mhm = new Mechanism(SM4_CBC_PKCS7Padding);
			CBCParam iv = new CBCParam();
			// Without a supplied IV, 16 zero bytes are used, so the same key and message always
			// give the same ciphertext.
			if(salt != null)
				iv.setIv(salt);
			else
				iv.setIv(HexUtil.hex2binary("00000000000000000000000000000000"));
			mhm.setParam(iv);
			result = SM2AndItsCloseSymAlgUtil.crypto(false, true, key, message, mhm);
		} catch(Exception e) {
			String errormsg = "SM4加密失败：\n";
			errormsg +=  "message length:" + message.length;
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
    private static byte[] encrypt_cbc_nopadding(byte[] message, byte[] key, byte[] salt) throws SM4Exception {
    	byte[] result = null;
		// Without padding, the message length must be a multiple of 16: a 20-byte message is
		// refused here before any library call, while an empty message passes the check.
		if(message == null || message.length%16 != 0) {
			throw new SM4Exception("parameter messgage is null or cannt be divided exactly by 16");
		}
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		if(salt != null && salt.length != 16)
			throw new SM4Exception("parameter salt must be 16 bytes");
		try {
			Mechanism mhm = new Mechanism(SM4_CBC_NOPadding);
			CBCParam iv = new CBCParam();
			if(salt != null)
				iv.setIv(salt);
			else
				iv.setIv(HexUtil.hex2binary("00000000000000000000000000000000"));
			mhm.setParam(iv);
			byte[] data = SM2AndItsCloseSymAlgUtil.crypto(false, true, key, message, mhm);  
			// Only the first message.length bytes of the library output are kept, so the
			// ciphertext is exactly as long as the plaintext even if the library returns more.
			result = new byte[message.length];
			System.arraycopy(data, 0, result,0, message.length);
		} catch(Exception e) {
			String errormsg = "SM4加密失败：\n";
			errormsg +=  "message length:" + message.length;
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
    /**
     * ECB encrypts each 16-byte block on its own and uses no IV; with PKCS7 padding any message
     * length is accepted.
     */
    private static byte[] encrypt_ecb_pkcs7padding(byte[] message, byte[] key) throws SM4Exception {
    	byte[] result = null;

		if(message == null)
			throw new SM4Exception("parameter messgage cann't be null");
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		
		try {
			Mechanism mhm = new Mechanism(SM4_ECB_PKCS7Padding);
			result = SM2AndItsCloseSymAlgUtil.crypto(false, true, key, message, mhm);
		} catch(Exception e) {
			String errormsg = "SM4加密失败：\n";
			errormsg +=  "message length:" + message.length;
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
    private static byte[] encrypt_ecb_nopadding(byte[] message, byte[] key) throws SM4Exception {
    	byte[] result = null;
		if(message == null || message.length%16 != 0) {
			throw new SM4Exception("parameter messgage is null or cannt be divided exactly by 16 ");
		}
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		
		try {
			Mechanism mhm = new Mechanism(SM4_ECB_NOPadding);
			byte[] data = SM2AndItsCloseSymAlgUtil.crypto(false, true, key, message, mhm);
			// Trimmed to the plaintext length as in the CBC no-padding helper, so a 32-byte
			// message gives a 32-byte ciphertext.
			result = new byte[message.length];
			System.arraycopy(data, 0, result,0, message.length);
		} catch(Exception e) {
			String errormsg = "SM4加密失败：\n";
			errormsg +=  "message length:" + message.length;
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
    public static byte[] decrypt(byte[] cipher, byte[] key, String mode, byte[] iv) throws SM4Exception
    {
    	byte[] result = null;
		if(cipher == null)
			throw new SM4Exception("parameter cipher cann't be null");
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		if(iv != null && iv.length != 16)
			throw new SM4Exception("parameter cipher must be 16 bytes");

		// A null mode matches none of the four constants, because equalsIgnoreCase(null) is false,
		// so it reaches the invalid-mode exception.
		if(SM4_CBC_PKCS7Padding.equalsIgnoreCase(mode)) {
			result = decrypt_cbc_pkcs7padding(cipher,key,iv);
		} else if(SM4_CBC_NOPadding.equalsIgnoreCase(mode)) {
			result = decrypt_cbc_nopadding(cipher,key,iv);
		} else if(SM4_ECB_PKCS7Padding.equalsIgnoreCase(mode)) {
			result = decrypt_ecb_pkcs7padding(cipher,key);
		} else if(SM4_ECB_NOPadding.equalsIgnoreCase(mode)) {
			result = decrypt_ecb_nopadding(cipher,key);
		} else {
			throw new SM4Exception("encrypt:parameter mode is invalid:"+mode);
		}
		return result;
    } 
    private static byte[] decrypt_cbc_pkcs7padding(byte[] cipher, byte[] key, byte[] salt) throws SM4Exception {
    	byte[] result = null;
		// PKCS7 ciphertext always comes in whole blocks, so a length that does not divide by 16 is
		// refused before decryption.
		if(cipher == null || cipher.length%16 != 0) {
			throw new SM4Exception("parameter cipher is null or cannt be divided exactly by 16 ");
		}
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		if(salt != null && salt.length != 16)
			throw new SM4Exception("parameter salt must be 16 bytes");
		
		try {
			Mechanism mhm = new Mechanism(SM4_CBC_PKCS7Padding);
			CBCParam iv = new CBCParam();
			if(salt != null)
				iv.setIv(salt);
			else
				iv.setIv(HexUtil.hex2binary("00000000000000000000000000000000"));
			mhm.setParam(iv);
			result = SM2AndItsCloseSymAlgUtil.crypto(false, false, key, cipher, mhm);  
		} catch(Exception e) {
			String errormsg = "SM4解密失败：\n";
			errormsg +=  "cipher:" + new String(cipher)+"\n";
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
    private static byte[] decrypt_cbc_nopadding(byte[] cipher, byte[] key, byte[] salt) throws SM4Exception {
    	byte[] result = null;
		if(cipher == null || cipher.length%16 != 0) {
			throw new SM4Exception("parameter cipher is null or cannt be divided exactly by 16 ");
		}
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		if(salt != null && salt.length != 16)
			throw new SM4Exception("parameter salt must be 16 bytes");
		
		try {
			Mechanism mhm = new Mechanism(SM4_CBC_NOPadding);
			CBCParam iv = new CBCParam();
			//以密文最后一个分组为IV加密空数据，得到的分组追加到密文后再整体解密
			byte[] lastIV = new byte[16];
			// The last 16 ciphertext bytes become the IV, so cipher must be at least one block
			// long; an empty cipher passes the length check, but this copy then throws, and the
			// exception is wrapped as SM4Exception.
			System.arraycopy(cipher, cipher.length-16, lastIV,0, 16);
			iv.setIv(lastIV);
			mhm.setParam(iv);
			// Encrypting empty input with that IV continues the CBC chain from the real
			// ciphertext; the library must return at least 16 bytes, or the copy below throws.
			byte[] data = SM2AndItsCloseSymAlgUtil.crypto(false, true, key, "".getBytes(), mhm);
			byte[] buffer = new byte[cipher.length+16];
			System.arraycopy(cipher, 0, buffer,0, cipher.length);
			System.arraycopy(data, 0, buffer,cipher.length, 16);
			// The same CBCParam is reused, so the caller's IV, or zeros, must be set back only
			// after the extra block is made, and before the real decryption.
			if(salt != null)
				iv.setIv(salt);
			else
				iv.setIv(HexUtil.hex2binary("00000000000000000000000000000000"));
			mhm.setParam(iv);
			result = SM2AndItsCloseSymAlgUtil.crypto(false, false, key, buffer, mhm);
		} catch(Exception e) {
			String errormsg = "SM4解密失败：\n";
			errormsg +=  "cipher:" + new String(cipher)+"\n";
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
    private static byte[] decrypt_ecb_pkcs7padding(byte[] cipher, byte[] key) throws SM4Exception {
    	byte[] result = null;
		if(cipher == null || cipher.length%16 != 0) {
			throw new SM4Exception("parameter cipher is null or cannt be divided exactly by 16 ");
		}
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		try {
			Mechanism mhm = new Mechanism(SM4_ECB_PKCS7Padding);
			result = SM2AndItsCloseSymAlgUtil.crypto(false, false, key, cipher, mhm);   
		} catch(Exception e) {
			String errormsg = "SM4解密失败：\n";
			errormsg +=  "cipher:" + new String(cipher)+"\n";
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
    private static byte[] decrypt_ecb_nopadding(byte[] cipher, byte[] key) throws SM4Exception {
    	byte[] result = null;
		if(cipher == null || cipher.length%16 != 0) {
			throw new SM4Exception("parameter cipher is null or cannt be divided exactly by 16 ");
		}
		if(key == null)
			throw new SM4Exception("parameter key cann't be null");
		try {
			Mechanism mhm = new Mechanism(SM4_ECB_NOPadding);
			//加密空数据得到的分组追加到密文后再整体解密
			byte[] buffer = new byte[cipher.length+16];
			System.arraycopy(cipher, 0, buffer,0, cipher.length);
			// In ECB there is no chaining, so the extra block depends only on the key; it goes
			// after the ciphertext, which is copied into buffer first.
			byte[] data = SM2AndItsCloseSymAlgUtil.crypto(false, true, key, "".getBytes(), mhm);
			System.arraycopy(data, 0, buffer,cipher.length, 16);
			result = SM2AndItsCloseSymAlgUtil.crypto(false, false, key, buffer, mhm);
		} catch(Exception e) {
			String errormsg = "SM4解密失败：\n";
			errormsg +=  "cipher:" + new String(cipher)+"\n";
			throw new SM4Exception(errormsg,e);
		}
		return result;
	}
}
