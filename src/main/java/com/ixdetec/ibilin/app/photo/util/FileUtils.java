package com.ixdetec.ibilin.app.photo.util;

import android.os.Environment;

/**
 * Where the camera's photos for the publish screens are kept.
 */
public class FileUtils {

	/** One folder below external storage, so it can be made with mkdir. */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/photo_storage/";
}
