package com.mivilia.library.emojicon.emoji;

/**
 * One emoji as plain Unicode text.
 */
public class Emojicon {

	private final String emoji;

	public Emojicon(int codePoint) {
		// A code point above U+FFFF becomes a surrogate pair, so the string has two chars; an
		// invalid code point throws.
		this.emoji = new String(Character.toChars(codePoint));
	}

	public String getEmoji() {
		return emoji;
	}
}
