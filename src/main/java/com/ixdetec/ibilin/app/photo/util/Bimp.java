package com.ixdetec.ibilin.app.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for the publish screens, shared with the album and gallery screens.
 */
public class Bimp {

	/** Longest side, in pixels, a chosen picture is decoded to. */
	private static final int MAX_SIDE = 1000;

	public static int max = 0;

	/**
	 * Order is display order. Screens clear and refill this list in place rather than replacing
	 * it.
	 */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * Decodes a picture file, scaled down by powers of two until its longest side is at most
	 * MAX_SIDE; null when the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// With a 4000x3000 file, sample goes 1, 2, 4, since 4000/4 = 1000 is not above 1000, so
		// the image decodes to about 1000x750. For an unreadable file, the bounds are -1, so
		// sample stays 1 and decodeFile returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	public static void deleteFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles() is null for a plain file or an unlistable folder, which is then deleted
		// directly. Children go first, since a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
