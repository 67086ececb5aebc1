/*
 * Writes the given files into one flat zip archive, naming each entry by its file name alone.
 */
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
			for (File file : files) {
				// Same-named files from different folders collide as duplicate entries; that error
				// is caught below and the remaining files are skipped.
				out.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				FileUtils.copy(in, out);
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
