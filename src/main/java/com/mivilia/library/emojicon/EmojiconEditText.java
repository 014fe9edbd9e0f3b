package com.mivilia.library.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit text for text with emoji: emoji are plain Unicode characters, which an
 * EditText takes as they are.
 */
public class EmojiconEditText extends EditText {

	/**
	 * The only constructor is the two-argument one that layout inflation uses.
	 */
	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
