package com.ixdetec.ibilin.app.constant;

import java.util.ArrayList;

/**
 * Values shared across screens.
 */
public class Constant {

	/** Local paths of the pictures chosen for a service report. */
	public static ArrayList<String> pathList = new ArrayList<String>();
}
