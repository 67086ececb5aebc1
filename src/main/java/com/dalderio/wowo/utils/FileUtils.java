/*
 * Small file helpers that make a folder tree, delete a path, and stream bytes from one stream to
 * another.
 */
package com.dalderio.wowo.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public static void delFile(String path) {
		new File(path).delete();
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// Copies in 8 KB chunks until read stops returning bytes; neither stream is flushed or
		// closed here, so the caller owns both.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}
}
