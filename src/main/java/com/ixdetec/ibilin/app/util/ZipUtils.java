/*
 * Extracts each entry of a zip archive into a folder. It creates the folder and any parent
 * directories as needed, and overwrites files of the same name. Any IOException stops the
 * extraction and reaches the caller, with the archive closed by the outer finally.
 */
package com.ixdetec.ibilin.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压缩工具
 */
public class ZipUtils {

	/**
	 * 把zipFile解压到folderPath目录下,目录外的条目被跳过
	 */
	public static void upZipFile(String zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The trailing separator makes the prefix test exact. With base /data/out/, an entry
		// resolving to /data/outside/x does not match.
		String base = folder.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[8 * 1024];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				// Canonical paths resolve "..", so an entry named ../a.txt lands outside base and
				// is skipped.
				if (!target.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Entries can come without their directory entries, so parents are made before
				// each file is opened.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
