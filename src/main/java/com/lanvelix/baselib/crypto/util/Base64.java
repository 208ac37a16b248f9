/*
 * Wraps Bouncy Castle's Base64 encoder so callers pass and receive byte arrays only.
 */
package com.lanvelix.baselib.crypto.util;

/**
 * Base64编码、解码，解码时跳过空白及换行
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.encode(data);
	}

	public static byte[] decode(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}
}
