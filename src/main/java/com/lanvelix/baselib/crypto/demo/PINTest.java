/*
 * Simulates a PIN change using SHA-1 and Triple DES. The old PIN plus a salt yields a 24-byte
 * authentication key, which encrypts a random challenge together with a freshly generated 24-byte
 * encryption key. That encryption key then protects the new PIN's salted hash and its SHA-1 check
 * value. The second half plays the receiver: it rebuilds the authentication key from the old PIN,
 * decrypts the first blob to recover the encryption key, and only then decrypts the second blob
 * and checks the check value.
 */
package com.lanvelix.baselib.crypto.demo;

import com.lanvelix.baselib.crypto.algorithm.DESede;
import com.lanvelix.baselib.crypto.util.BytesUtil;
import com.lanvelix.baselib.crypto.util.CryptUtil;

import java.security.SecureRandom;
import java.util.Arrays;

public class PINTest
{

    public static void main(String[] args) throws Exception
    {
    	String salt="100000000000000001";
    	String random = "1234567890123456";
    	String oldpin = "5201314#w";
    	String newPin = "dfwefasdf";

    	/**
    	 * 本示例模拟对旧PIN、新PIN、随机数、加密密钥使用算法进行加密，并在另一端进行对应的解密
    	 */

    	//根据PIN和盐值计算认证密钥
    	byte[] holdpin = CryptUtil.digest((oldpin + salt).getBytes(), "SHA1");
    	// A SHA-1 digest is only 20 bytes long, so the key takes bytes 0–15 and then repeats bytes
    	// 0–7 as bytes 16–23.
    	byte[] akey = new byte[24];
    	System.arraycopy(holdpin, 0, akey, 0, 16);
    	System.arraycopy(holdpin, 0, akey, 16, 8);

    	//加密密钥随机生成24个字节
    	byte[] ekey = new byte[24];
    	SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","SUN");
    	sr.nextBytes(ekey);
    	System.out.println("加密前的计算的加密密钥:" + BytesUtil.binary2hex(ekey));

    	//对加密密钥和随机数用认证密钥进行加密
    	byte[] source = new byte[40];
    	// The plaintext is 16 challenge bytes followed by 24 key bytes, 40 bytes in all, a
    	// multiple of the 8-byte DES block. A random string shorter than 16 bytes would make
    	// arraycopy throw.
    	System.arraycopy(random.getBytes(), 0, source, 0, 16);
    	System.arraycopy(ekey, 0, source, 16, 24);
    	byte[] data = DESede.encrypt(source, akey);
    	String arc = BytesUtil.binary2hex(data);
    	System.out.println("加密前的随机数:" + random);
    	System.out.println("旧PIN码计算得到的认证数据:" + arc);




    	//计算新PIN和盐值的哈希值
    	byte[] hnewpin = CryptUtil.digest((newPin + salt).getBytes(), "SHA1");
    	//计算新PIN和盐值哈希值的校验值
    	byte[] chk = CryptUtil.digest(hnewpin, "SHA1");
    	//用加密密钥对新PIN和盐值哈希值及其校验值进行加密
    	byte[] hpinchk = new byte[40];
    	// The 20-byte hash followed by its 20-byte check value fills the 40-byte buffer exactly.
    	System.arraycopy(hnewpin, 0, hpinchk, 0, 20);
    	System.arraycopy(chk, 0, hpinchk, 20, 20);
    	byte[] data2 = DESede.encrypt(hpinchk, ekey);
    	String utc = BytesUtil.binary2hex(data2);
    	System.out.println("加密前计算的新PIN码和盐的哈希值:" + BytesUtil.binary2hex(hnewpin));

    	// 以下为测试解密数据
    	byte[] akey2 = new byte[24];
    	// The receiver repeats the same derivation from the old PIN and salt, so a wrong old PIN
    	// produces a different key.
    	System.arraycopy(CryptUtil.digest((oldpin + salt).getBytes(), "SHA1"), 0, akey2, 0, 16);
    	System.arraycopy(holdpin, 0, akey2, 16, 8);
    	byte[] data3 = DESede.decrypt(BytesUtil.hex2binary(arc), akey2);
    	byte[] random2 = new byte[16];
    	byte[] ekey2 = new byte[24];
    	System.arraycopy(data3, 0, random2, 0, 16);
    	System.arraycopy(data3, 16, ekey2, 0, 24);
    	System.out.println("解密后得到的随机数:" + new String(random2));
    	System.out.println("解密后得到的加密密钥:" + BytesUtil.binary2hex(ekey2));

    	byte[] hnewpinchk = DESede.decrypt(BytesUtil.hex2binary(utc), ekey2);
    	byte[] hnewpin2 = new byte[20];
    	byte[] chk2 = new byte[20];
    	System.arraycopy(hnewpinchk, 0, hnewpin2, 0, 20);
    	System.arraycopy(hnewpinchk, 20, chk2, 0, 20);
    	System.out.println("解密后得到的新PIN码和盐的哈希值:" + BytesUtil.binary2hex(hnewpin2));
    	System.out.println("解密后得到的新PIN码和盐的哈希值的校验值:" + BytesUtil.binary2hex(chk2));
    	// Only a match prints a message; a mismatch passes silently.
    	if(Arrays.equals(chk2, CryptUtil.digest(hnewpin2, "SHA1"))){
    		System.out.println("校验值验证通过");
    	}
    }
}
