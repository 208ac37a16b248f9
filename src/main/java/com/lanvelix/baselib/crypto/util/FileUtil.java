/*
 * Writes or reads a whole file as one byte array, closing each stream in finally even on failure.
 */
package com.lanvelix.baselib.crypto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具
 */
public class FileUtil {

	/**
	 * 将数据写入文件，已有文件被覆盖
	 */
	public static void save2file(byte[] data, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 读取文件的全部内容
	 */
	public static byte[] read4file(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0;
			// read may return fewer bytes than asked for, hence the loop. If the file shrinks
			// meanwhile, end of stream stops the loop and the tail of the buffer stays zero.
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0)
					break;
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
