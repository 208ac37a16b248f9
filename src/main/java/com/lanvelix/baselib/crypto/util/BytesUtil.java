/*
 * Converts between byte arrays and big-endian long, int and short values, ISO-8859-1 strings and
 * lowercase hex text. The get*FromBytes methods copy a fixed-width slice at an offset and decode
 * it with the bytesTo* helpers. The set*InBytes methods encode with the *ToBytes helpers and copy
 * the result into the caller's array. Both sides return -1 or skip the write when the slice would
 * run past the array end.
 */
package com.lanvelix.baselib.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
*  byte[]与long/int/short/String之间的转换工具（大端字节序）
*/
public class BytesUtil {
	
	/**
      * 8字节数组转long，长度不为8时返回-1
      */	
	private static long bytesToLong(byte[] ba) {
        if (8 != ba.length) return -1;
        long result = 0;
        // Each byte is sign-extended when widened to long, so the masks clear the copied sign bits
        // above its slot; e.g. ba[7] = (byte)0xFF becomes -1L, and & 0xff leaves 255.
        result = ((long) ba[0] << 56) | (((long) ba[1] << 48) & 0x00ffffffffffffffL) | (((long) ba[2] << 40) & 0x0000ffffffffffffL) | (((long) ba[3] << 32) & 0x000000ffffffffffL)
                | (((long) ba[4] << 24) & 0x00000000ffffffffL) | (((long) ba[5] << 16) & 0x0000000000ffffffL) | (((long) ba[6] << 8) & 0x000000000000ffffL)
                | ((long) ba[7] & 0x00000000000000ffL);
        return result;
    }
	
	/**
*  4字节数组转int，长度不为4时返回-1
*/	
	public static int bytesToInt(byte[] ba) {
		if (4 != ba.length) return -1;
		int result = 0;
		// Same masking as bytesToLong; ba[0] needs none because shifting by 24 pushes its sign
		// bits out of the int.
		result = (ba[0] << 24) | ((ba[1] << 16) & 0x00ffffff) | ((ba[2] << 8) & 0x0000ffff) | (ba[3] & 0x000000ff);
        return result;
	}
	
	/**
*  2字节数组转short，长度不为2时返回-1
*/	
	private static short bytesToShort(byte[] ba) {
		if (2 != ba.length) return -1;
		short result = 0;
		result = (short) (((short) ba[0] << 8) | ((short) ba[1] & 0x00ff));
        return result;
	}
	
	/**
*  按ISO-8859-1转为字符串
*/	
	public static String bytesToString(byte[] ba) {
		String stream = "";
		try {
			stream = new String(ba, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			stream = new String(ba);
		}
		return stream;
	}
	
	/**
*  @param idx 起始偏移, 读取8字节
*/	
	public static long getLongFromBytes(byte[] ba, int idx) {
		// Only the upper bound is checked; a negative idx reaches System.arraycopy, which throws.
		if (idx + 8 > ba.length)
			return -1;
        byte[] baLong = new byte[8];
        System.arraycopy(ba, idx, baLong, 0, 8);
        return bytesToLong(baLong);
	}
	
	/**
*  @param idx 起始偏移, 读取4字节
*/	
	public static int getIntFromBytes(byte[] ba, int idx) {
        if (idx + 4 > ba.length)
            return -1;
        byte[] baInt = new byte[4];
        System.arraycopy(ba, idx, baInt, 0, 4);
        return bytesToInt(baInt);
	}
	
	/**
*  @param idx 起始偏移, 读取2字节
*/	
	public static short getShortFromBytes(byte[] ba, int idx) {
		if (idx + 2 > ba.length)
			return -1;
        byte[] baInt = new byte[2];
        System.arraycopy(ba, idx, baInt, 0, 2);
        return bytesToShort(baInt);
	}

	/**
*  @param idx 起始偏移
*  @param length 读取长度
*/	
	public static String getStringFromBytes(byte[] ba, int idx, int length) {
        // No bounds check here: an idx or length outside ba makes System.arraycopy throw.
        byte[] baRet = new byte[length];
        System.arraycopy(ba, idx, baRet, 0, length);
        return bytesToString(baRet);
	}

	/**
* long转8字节数组
*/	
	public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) ((value >> 56) & 0xff);
        bytes[1] = (byte) ((value >> 48) & 0xff);
        bytes[2] = (byte) ((value >> 40) & 0xff);
        bytes[3] = (byte) ((value >> 32) & 0xff);
        bytes[4] = (byte) ((value >> 24) & 0xff);
        bytes[5] = (byte) ((value >> 16) & 0xff);
        bytes[6] = (byte) ((value >> 8) & 0xff);
        bytes[7] = (byte) (value & 0xff);
        return bytes;
    }
	
	/**
* int转4字节数组
*/
	public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 0xff);
        bytes[1] = (byte) ((value >> 16) & 0xff);
        bytes[2] = (byte) ((value >> 8) & 0xff);
        bytes[3] = (byte) (value & 0xff);
        return bytes;
    }
	
	/**
* short转2字节数组
*/
	 public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((value >> 8) & 0xff);
		bytes[1] = (byte) (value & 0xff);
		return bytes;
	}
	 
	public static byte[] stringToBytes(String value) {
		byte[] baStream = null;
		try {
			baStream = value.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			baStream = value.getBytes();
		}
		return baStream;
	}
	
	/**
* 将long写入数组idx处的8字节，越界时不写
*/		 
    public static void setLongInBytes(long value, byte[] ba, int idx) {
		if (idx + 8 > ba.length)
			return;
        byte[] baLong = longToBytes(value);
        System.arraycopy(baLong, 0, ba, idx, 8);
		return;
	}
    
    /**
* 将int写入数组idx处的4字节，越界时不写
*/	
    public static void setIntInBytes(int value, byte[] ba, int idx) {
		if (idx + 4 > ba.length)
			return;
        byte[] baInt = intToBytes(value);
        System.arraycopy(baInt, 0, ba, idx, 4);
		return;
	}
    
    public static void setShortInBytes(short value, byte[] ba, int idx) {
 		if (idx + 2 > ba.length)
 			return;
         byte[] baShort = shortToBytes(value);
         System.arraycopy(baShort, 0, ba, idx, 2);
 		return;
 	}
    
    public static void setStringInBytes(String value, byte[] ba, int idx) {
  		// Nothing is written for a null or empty value, or for one that would overrun ba. Copying
  		// value.length() bytes matches the encoded length because ISO-8859-1 gives one byte per
  		// char.
  		if (null == value || true == "".equals(value) || (idx + value.length() > ba.length)) {
			return;
		}
          byte[] baString = stringToBytes(value);
          System.arraycopy(baString, 0, ba, idx, value.length());
  		return;
  	}
    
    /**
     * 将bufSrc从pos起的srcLength字节接到bufDes之后，超出源数组时截断
     */    
    public static byte[] linkByteArray(byte[] bufDes, byte[] bufSrc, int pos, int srcLength) {
 		byte[] bufRet;
 		int lenDes = bufDes.length;
 		int i = pos + srcLength;
 		
 		// Example: bufSrc of 10 bytes, pos 6 and srcLength 8 give i = 14, so only the 4 bytes that
 		// exist are appended.
 		if (bufSrc.length < i)
 			srcLength = bufSrc.length - pos;
 		bufRet = new byte[lenDes + srcLength];

         System.arraycopy(bufDes, 0, bufRet, 0, lenDes);
         System.arraycopy(bufSrc, pos, bufRet, lenDes, srcLength);
 		
 		return bufRet;
 	}
    
	/**
	 * 字节数组转十六进制字符串
	 */
	public static String binary2hex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<data.length; i++) sb.append(byte2hex(data[i]));
		return sb.toString();
	}
	/**
	 * 1个字节转2位十六进制字符
	 */
	public static String byte2hex(byte b){
		// The shift binds before the mask, so 0xf & (b >> 4) drops the sign bits; e.g. (byte)0xA5
		// gives "a" then "5".
		return ""+"0123456789abcdef".charAt(0xf&b>>4)+"0123456789abcdef".charAt(b&0xf);
	}
	/**
	 * 2位十六进制字符转1个字节
	 */
	public static byte hex2byte(String hex) {
		byte low=0, high=0;
		char ch=hex.charAt(0);
		// The first char ends up in the upper four bits of the result. Lowercase letters also work
		// because of the & 0xF below: 'a' gives 42, whose low four bits are 10.
		low = (byte)(ch>='A'?ch-'A'+10:ch-'0');
		ch = hex.charAt(1);
		high = (byte)(ch>='A'?ch-'A'+10:ch-'0');
		return (byte)((low&0xF)<<4|(high&0xF));
	}
	/**
	 * 十六进制字符串转字节数组
	 */
	public static byte[] hex2binary(String hex){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// i steps by two and hex2byte reads only the first two chars of each substring, so "0a1f"
		// yields {0x0a, 0x1f}. An odd-length string makes charAt(1) throw on its last char.
		for(int i=0; i<hex.length(); i++, i++) baos.write(hex2byte(hex.substring(i)));
		return baos.toByteArray();
	}
	
    /**
     * 网络字节序4字节转long
     */
    public static long ntohl (byte[] in) {
        long out = 0;
        out |= in[3] & 0x000000ff;
        out |= in[2] <<  8 & 0x0000ff00;
        out |= in[1] << 16 & 0x00ff0000;
        // in[0] << 24 is a negative int when its top bit is set, and it would sign-extend into the
        // long. The L mask keeps 32 bits, so ff 00 00 01 gives 4278190081.
        out |= in[0] << 24 & 0xff000000L;
        return out;
    }
    
    /**
     * long转网络字节序4字节
     */
    public static byte[] htonl (long hl) {
    	byte[] nbytes = new byte[4];
        // The byte cast keeps only the low 8 bits of each shifted value, so bits of hl above 32
        // never reach the array.
        nbytes[0] = (byte) ((hl & 0xff000000) >> 24);
        nbytes[1] = (byte) ((hl & 0x00ff0000) >> 16);
        nbytes[2] = (byte) ((hl & 0x0000ff00) >>  8);
        nbytes[3] = (byte) ((hl & 0x000000ff));
        return nbytes;
    }
}
