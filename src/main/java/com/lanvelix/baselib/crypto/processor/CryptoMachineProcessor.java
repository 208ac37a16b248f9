/*
 * Two hex key components are XORed byte by byte, and the result is wrapped by DES encryption under
 * the fixed intermediate key. decrypt reverses that wrapping: it decrypts a merged key produced by
 * merge with the same intermediate key, then uses it to decrypt a manually entered ciphertext and
 * cuts the usable key out of the plaintext.
 */
package com.lanvelix.baselib.crypto.processor;

import com.lanvelix.baselib.crypto.algorithm.DESDecrypt;
import com.lanvelix.baselib.crypto.algorithm.DESEncrypt;
import com.lanvelix.baselib.crypto.util.HexUtil;

/**
 * 加解密机处理类
 */

public class CryptoMachineProcessor {
	
	/**
	 * Both merge and decrypt use this intermediate key, so decrypt can only unwrap a merged key
	 * that was produced with the same value.
	 */
	String mediakey = "E28A33F365B86F84";
	
	/**
	 * 合并员工分量
	 * 
	 * @param hexFirstKey 第一个分量
	 * @param hexSecondKey 第二个分量
	 * @return 合并后的分量
	 */
	
	public String merge(String hexFirstKey,String hexSecondKey) throws Exception{
		
		// The XOR loop runs over the first array's length, so the second component must decode to
		// at least as many bytes or indexing throws.
		byte[] first = HexUtil.hex2binary(hexFirstKey);
		byte[] second = HexUtil.hex2binary(hexSecondKey);
		
		// 字节数组合并（异或）
		
		byte[] deskey = new byte[first.length];
		for(int i=0;i<deskey.length;i++){
			deskey[i] = (byte) (first[i] ^ second[i]);
		}
		
		// 使用中间密钥进行加密
		
		String hexEncryptMessage = DESEncrypt.doEncrypt(HexUtil.binary2hex(deskey), mediakey);
				
		return hexEncryptMessage;
		
	}
	
	/**
	 * 解密指定的密文
	 * 
	 * @param hexEncryptedMessage 手工输入的密文密钥
	 * @param hexDesKey 已导入的合并密钥
	 * @return 导入的密钥
	 */
	
	public String decrypt(String hexEncryptedMessage, String hexDesKey) throws Exception{
		
		// 解密合并密钥
		String deskey = DESDecrypt.doDecrypt(hexDesKey, mediakey);
		
		// 解密手工输入的密钥
		String hexDecryptMessage = DESDecrypt.doDecrypt(hexEncryptedMessage, deskey);
		
		// 取有效密钥
		int length = "0123456789abcdef".indexOf(hexDecryptMessage.substring(1,2));
		// The second character is looked up in a lowercase hex alphabet to get the key length, and
		// the key starts at index 2; for example "06123456…" gives length 6 and returns "123456",
		// while a character outside that alphabet gives -1 and makes substring throw.
		String password = hexDecryptMessage.substring(2,2+length);

		return password;
		
	}

}
