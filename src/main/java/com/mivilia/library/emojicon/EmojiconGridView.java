/*
 * Shows an array of emoji as a seven-column grid of centred text cells. A tap looks the emoji up
 * by position in the same array the adapter was built from and passes it to the one listener given
 * at construction.
 */
package com.mivilia.library.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mivilia.library.emojicon.emoji.Emojicon;

/**
 * A grid of emoji that reports the tapped one.
 */
public class EmojiconGridView extends GridView {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	public EmojiconGridView(Context context, final Emojicon[] emojicons, final OnEmojiconClickedListener listener) {
		super(context);
		setNumColumns(7);
		// Resource id 0 is passed because getView builds its own TextView instead of inflating a
		// layout.
		setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (view == null) {
					view = new TextView(getContext());
					view.setGravity(Gravity.CENTER);
					view.setTextSize(26);
					// 6 dp converted to pixels; at density 2.0 that is 12 px above and below each
					// cell.
					int padding = (int) (6 * getResources().getDisplayMetrics().density);
					view.setPadding(0, padding, 0, padding);
				}
				// A recycled cell keeps the style set when it was created, so each bind only sets
				// the text.
				view.setText(getItem(position).getEmoji());
				return view;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is called with no null check, so a non-null one must be passed in.
				listener.onEmojiconClicked(emojicons[position]);
			}
		});
	}
}
