/*
 * Builds a popup panel with a grid of 80 emoji above a backspace key and places it over the soft
 * keyboard. The keyboard height is only learnt once setSizeForSoftKeyboard registers a layout
 * listener on the root view. That listener resizes the panel, tracks whether the keyboard is open,
 * reports opening and closing, and carries out a show that showAtBottomPending put off. Taps on
 * the grid and on the backspace key go to listeners that can be set at any time, and they are
 * dropped while no listener is set.
 */
package com.mivilia.library.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivilia.library.emojicon.emoji.Emojicon;

/**
 * A popup panel of emoji (the Unicode emoticons block) with
 * a backspace key, shown over the soft keyboard at the bottom of the root view.
 */
public class EmojiconsPopup extends PopupWindow {

	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/**
	 * Anchor for showing the popup, and the view whose visible frame is measured to find the
	 * keyboard.
	 */
	private final View rootView;
	/**
	 * Last measured keyboard height in pixels; it stays 0 until the keyboard first counts as open.
	 */
	private int keyBoardHeight;
	private boolean keyBoardOpen;
	/**
	 * Set by showAtBottomPending while the keyboard is closed, and cleared once the layout
	 * listener has shown the panel.
	 */
	private boolean pendingOpen;
	private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
	private EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
	private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;
		// 0x1F650 - 0x1F600 = 0x50, so there are 80 entries, for code points 0x1F600 through
		// 0x1F64F.
		Emojicon[] emojicons = new Emojicon[0x1F650 - 0x1F600];
		for (int i = 0; i < emojicons.length; i++) {
			emojicons[i] = new Emojicon(0x1F600 + i);
		}
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// The inner listener reads the field at tap time, so a listener set after construction
		// still gets taps. The layout params give a height of 0 and a weight of 1, so the grid
		// fills whatever height the backspace row leaves.
		panel.addView(new EmojiconGridView(context, emojicons, new EmojiconGridView.OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (onEmojiconClickedListener != null) {
					onEmojiconClickedListener.onEmojiconClicked(emojicon);
				}
			}
		}), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		TextView backspace = new TextView(context);
		backspace.setText("\u232B");
		backspace.setTextSize(24);
		backspace.setGravity(Gravity.CENTER);
		// 10 dp in pixels; the key gets twice that on its left and right sides.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		backspace.setPadding(padding * 2, padding, padding * 2, padding);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEmojiconBackspaceClickedListener != null) {
					onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.END;
		panel.addView(backspace, params);
		setContentView(panel);
		setBackgroundDrawable(new ColorDrawable(0xfff4f4f4));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Default height of 250 dp, used until the layout listener replaces it with the measured
		// keyboard height.
		setHeight((int) (250 * context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Watches the root view's visible frame: when the keyboard covers more than a quarter of the
	 * screen it counts as open and the panel takes its height.
	 */
	public void setSizeForSoftKeyboard() {
		// Each call adds one more listener, and every added listener reports each open and close.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();
				// The part of the root view that lies below the visible frame is taken as the
				// keyboard's height.
				int heightDifference = screenHeight - r.bottom;
				// Quarter-screen threshold: on a 1920 px screen the limit is 480 px, so a gap of
				// 800 px counts as open and a gap of 100 px counts as closed.
				if (heightDifference > screenHeight / 4) {
					keyBoardHeight = heightDifference;
					setHeight(keyBoardHeight);
					// The open callback fires only on a change from closed to open, while the
					// height is updated on every layout.
					if (!keyBoardOpen && onSoftKeyboardOpenCloseListener != null) {
						onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
					}
					keyBoardOpen = true;
					// A show put off by showAtBottomPending happens here, once.
					if (pendingOpen) {
						showAtBottom();
						pendingOpen = false;
					}
				} else {
					// A close is reported only if the keyboard was open, so repeated layouts with
					// it closed report nothing.
					if (keyBoardOpen && onSoftKeyboardOpenCloseListener != null) {
						onSoftKeyboardOpenCloseListener.onKeyboardClose();
					}
					keyBoardOpen = false;
				}
			}
		});
	}

	public boolean isKeyBoardOpen() {
		return keyBoardOpen;
	}

	public void showAtBottom() {
		// Offsets of 0,0 with bottom gravity put the panel against the bottom of the window that
		// holds rootView.
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows the panel now if the keyboard is open, else as soon as it opens.
	 */
	public void showAtBottomPending() {
		if (isKeyBoardOpen()) {
			showAtBottom();
		} else {
			pendingOpen = true;
		}
	}

	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
		this.onSoftKeyboardOpenCloseListener = listener;
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		this.onEmojiconClickedListener = listener;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		this.onEmojiconBackspaceClickedListener = listener;
	}
}
