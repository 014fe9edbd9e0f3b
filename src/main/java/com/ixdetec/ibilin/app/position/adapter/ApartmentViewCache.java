/*
 * Holds one row's view and looks up its title, address and image children on the first call to
 * each getter. It keeps them, so later binds of a recycled row skip findViewById.
 */
package com.ixdetec.ibilin.app.position.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class ApartmentViewCache {
	private View view;
	private TextView title;
	private TextView address;
	private ImageView image;

	public ApartmentViewCache(View view) {
		this.view = view;
	}

	public TextView getTitle() {
		if (title == null) {
			title = (TextView) view.findViewById(R.id.title);
		}
		return title;
	}

	public TextView getAddress() {
		if (address == null) {
			address = (TextView) view.findViewById(R.id.address);
		}
		return address;
	}

	public ImageView getImage() {
		if (image == null) {
			image = (ImageView) view.findViewById(R.id.image);
		}
		return image;
	}
}
