package com.dalderio.wowo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XZip {

	public static void zipFiles(List<File> files, File zipFile) {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			byte[] buffer = new byte[8192];
			for (File file : files) {
				out.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
