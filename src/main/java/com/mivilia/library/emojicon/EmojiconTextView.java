package com.mivilia.library.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for text with emoji: emoji are plain Unicode characters, which a
 * TextView shows as they are.
 */
public class EmojiconTextView extends TextView {

	/**
	 * The only constructor is the two-argument one that layout inflation uses.
	 */
	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
