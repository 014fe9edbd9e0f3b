package com.mivilia.common.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares a photo for upload by scaling it down and
 * saving it as a JPEG in the temporary directory.
 */
public class UploadImage {

	private static final int MAX_SIZE = 1280;

	/**
	 * The path of the prepared copy, or the given path when it cannot be decoded or written.
	 */
	public static String getImageUri(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves by powers of two until the long side fits, e.g. 4000x3000 gives sample 4, about
		// 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		// Named after the source file, so preparing the same file again overwrites its copy.
		File file = new File(System.getProperty("java.io.tmpdir"), "upload_" + new File(path).getName() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			return path;
		} finally {
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
