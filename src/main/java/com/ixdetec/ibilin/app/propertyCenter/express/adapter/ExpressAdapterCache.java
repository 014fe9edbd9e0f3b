/*
 * Holds one parcel row and looks up its logo, title, status and date children lazily. Each getter
 * calls findViewById only the first time and returns the cached reference after that, so a row
 * recycled by ExpressAdapter pays for each lookup once.
 */
package com.ixdetec.ibilin.app.propertyCenter.express.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class ExpressAdapterCache {

	private View						mView	= null;
	private ImageView				mLogo	= null;
	private TextView				mTitle	= null;
	private TextView				mStatus	= null;
	private TextView				mDate	= null;

	public ExpressAdapterCache(View mView) {
		this.mView = mView;
	}

	public ImageView getmLogo() {
		if (null == this.mLogo) {
			this.mLogo = (ImageView) this.mView.findViewById(R.id.logo);
		}
		return mLogo;
	}

	public TextView getmTitle() {
		if (null == this.mTitle) {
			this.mTitle = (TextView) this.mView.findViewById(R.id.title);
		}
		return mTitle;
	}

	public TextView getmStatus() {
		if (null == this.mStatus) {
			this.mStatus = (TextView) this.mView.findViewById(R.id.status);
		}
		return mStatus;
	}

	public TextView getmDate() {
		if (null == this.mDate) {
			this.mDate = (TextView) this.mView.findViewById(R.id.date);
		}
		return mDate;
	}
}
