/*
 * Keeps one string in a static HashMap under "cryptKey"; setKey overwrites it, and getKey returns
 * null until it is set.
 */
package com.lanvelix.baselib.crypto.util;

import java.util.HashMap;
import java.util.Map;

public class CacheUtil {
	private static final Map<String, String> cache = new HashMap<String, String>();
	
	private static Map<String, String> getCache() {
		return cache;
	}
	
	public static void setKey(String key) {
		cache.put("cryptKey", key);
	}
	
	public static String getKey() {
		return cache.get("cryptKey");
	}
}
