package com.dalderio.wowo.utils;

import java.io.File;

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
}
