package com.ixdetec.ibilin.app.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open picture-choosing screens, finished together when a publish screen is done.
 */
public class PublicWay {

	/**
	 * Screens add themselves in onCreate and remove themselves in onDestroy. The list holds them
	 * until then.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
}
