package com.ixdetec.ibilin.app.photo.util;

import android.graphics.Bitmap;

import lombok.Data;

/**
 * One chosen picture: its path (a local file or an uploaded key) and, for a local file, its
 * decoded bitmap.
 */
@Data
public class ImageItem {

	private String imagePath;

	/**
	 * Null for an uploaded key, and for a local file that could not be decoded.
	 */
	private Bitmap bitmap;
}
