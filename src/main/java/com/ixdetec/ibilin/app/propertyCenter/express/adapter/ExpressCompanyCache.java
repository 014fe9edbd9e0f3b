/*
 * Caches the icon and company-name views of one courier row, finding each by id on its first
 * request and returning the stored reference on later calls from ExpressCompanyAdapter.
 */
package com.ixdetec.ibilin.app.propertyCenter.express.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class ExpressCompanyCache {
	
	private View					mView;

	private ImageView				mIcon;

	private TextView				mCompanyName;

	public ExpressCompanyCache(View mView) {
		this.mView = mView;
	}

	public ImageView getmIcon() {
		if (null == this.mIcon) {
			this.mIcon = (ImageView) this.mView.findViewById(R.id.icon);
		}
		return mIcon;
	}

	public TextView getmCompanyName() {
		if (null == this.mCompanyName) {
			this.mCompanyName = (TextView) this.mView.findViewById(R.id.company_name);
		}
		return mCompanyName;
	}
}
