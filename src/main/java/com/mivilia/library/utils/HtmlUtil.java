package com.mivilia.library.utils;

/**
 * Turns rich text stored with escaped markup back into
 * HTML.
 */
public class HtmlUtil {

	public static String formatHtml(String html) {
		return html.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&#39;", "'")
				.replace("&nbsp;", " ")
				.replace("&amp;", "&");
	}
}
