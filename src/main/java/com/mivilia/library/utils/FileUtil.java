/*
 * Finds the external storage directory, and turns a file or content Uri into a file-system path.
 * When the Uri does not carry the path itself, it asks a content provider for the data column.
 */
package com.mivilia.library.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Storage paths.
 */
public class FileUtil {

	/**
	 * The external storage directory, or null when none is mounted.
	 */
	public static String getSdCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * The file path behind a file or content Uri (also a picker's document Uri), or null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A document id is split at the colon; split[1] is the part after it.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// For external-storage documents that part is used as a path relative to the
				// storage root.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// For media documents that part is the row _ID, looked up in the external images
				// table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
			}
			return null;
		}
		// Any other content Uri is queried directly, with no selection.
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and an empty result gives null; the finally block closes
			// the cursor on both paths.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
