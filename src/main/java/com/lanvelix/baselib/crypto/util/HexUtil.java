/*
 * Converts between bytes and hexadecimal text: binary2hex and byte2hex write lowercase digits,
 * bytes2hexStr writes uppercase digits through hex2Char, and hex2binary and hex2byte read pairs of
 * digits back into bytes. main round-trips a sample string.
 */
package com.lanvelix.baselib.crypto.util;

import java.io.ByteArrayOutputStream;

public class HexUtil {
	
	public static String binary2hex( byte[] data ) {

		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < data.length; i++ ) {
			sb.append( byte2hex( data[ i ] ) );
		}
		
		return sb.toString();

	}

	public static String byte2hex( byte b ) {

		String digit = "0123456789abcdef";
		// b >> 4 sign-extends a negative byte, so the mask is needed: for 0xFF (-1), b >> 4 is -1,
		// and 0x0F & -1 gives 15, which prints as 'f'.
		return "" + digit.charAt( 0x0F & (b >> 4) ) + digit.charAt( 0x0F & b );

	}

	public static byte hex2byte( String hex ) {

		byte r = 0;
		
		char c = hex.charAt( 0 );
		// A letter is mapped by its distance from 'A' and then masked to four bits, so lowercase
		// works too: 'f' gives 'f'-'A'+10 = 47, and 47 & 0x0F = 15. Only the first two characters
		// are read, and fewer than two throws.
		byte l = ( byte ) ( c >= 'A' ? ( c - 'A' + 10 ) : ( c - '0'  ) );
		c = hex.charAt( 1 );
		r = ( byte ) ( c >= 'A' ? ( c - 'A' + 10 ) : ( c - '0'  ) );
		
		return ( byte ) ( ( 0x0F & l ) << 4 | ( 0x0F & r ) );

	}

	public static byte[] hex2binary( String hex ) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Steps two characters per output byte, so "4f00" gives the bytes 0x4F and 0x00; an odd
		// length leaves a single final character, which hex2byte cannot read and throws on.
		for ( int i = 0; i < hex.length(); i++, i++ ) {
			baos.write( hex2byte( hex.substring( i ) ) );
		}
		
		return baos.toByteArray();

	}

	public static int hex2Char( byte indata ) {
		byte outdata;

		if ( indata < 10 ) {
			outdata = ( byte ) ( indata + '0' );
		} else {
			if ( indata < 17 ) {
				// '7' is 55, so 10 becomes 65, which is 'A'; the values 0 to 9 become '0' to '9'.
				outdata = ( byte ) ( indata + '7' );
			} else {
				return -1;
			}
		}

		return ( 0x00FF & outdata );
	}
	
	/**
	 * Each byte yields two uppercase ASCII digits, high nibble first, so the result is twice the
	 * input length; for example, {0x4F} gives "4F".
	 */
	public static String bytes2hexStr( byte[] indata ) {
		int inlen = indata.length;

		byte[] outdata = new byte[ inlen * 2 ];

		for ( int i = 0; i < inlen; i++ ) {

			int tmp1 = hex2Char( ( byte ) ( 0x000F & ( indata[ i ] >> 4 ) ) );
			if ( tmp1 < 0 ) {
				return null;
			}

			int tmp2 = hex2Char( ( byte ) (0x00F & indata[i]) );
			
			if ( tmp2 < 0 ) {
				return null;
			}

			outdata[i*2] = ( byte ) tmp1;
			outdata[i*2+1] = ( byte ) tmp2;

		}

		return new String( outdata );
	}
	
	public static void main( String args[] ) {
		
		String message = "hello, world!";
		System.out.println( HexUtil.binary2hex( message.getBytes() ) );
		System.out.println( new String( HexUtil.hex2binary( HexUtil.binary2hex(message.getBytes()) ) ) );

	}

}
