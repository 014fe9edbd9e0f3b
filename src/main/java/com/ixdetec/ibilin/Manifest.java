/*
 * Groups two permission name strings as static constants inside a nested permission class, so code
 * can reference them by name.
 */
package com.ixdetec.ibilin;

public final class Manifest {

	public static final class permission {
		public static final String ibilin="getui.permission.GetuiService.com.yghc.ibilin";
		public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
	}

}
