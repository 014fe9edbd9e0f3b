/*
 * Builds its dialog from a fixed layout and style that outside touches cannot close. Dismiss calls
 * made before the fragment is attached to a FragmentManager do nothing.
 */
package com.ixdetec.ibilin.app.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixdetec.ibilin.R;

/**
 * 加载中的提示框
 */
public class CustomDialogFragment extends DialogFragment {

	public CustomDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.base_util_dialog);
		dialog.setContentView(R.layout.dialog_util_progress);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 还未显示过时(没有FragmentManager)什么也不做
	 */
	@Override
	public void dismiss() {
		if (getFragmentManager() != null) {
			super.dismiss();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		// Same guard as dismiss, for callers that dismiss after the activity state is saved.
		if (getFragmentManager() != null) {
			super.dismissAllowingStateLoss();
		}
	}
}
