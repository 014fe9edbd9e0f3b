/*
 * Side menu of the home screen: a user header plus entries for the personal center, about and
 * protocol pages. onCreateView inflates the layout, keeps the header image and name views, and
 * makes this fragment the click handler for all four entries. onResume redraws the header from the
 * login state each time the menu comes back. onClick sends the header and the personal entry to
 * the personal center when logged in, or to login otherwise.
 */
package com.ixdetec.ibilin.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.ihome.module.owner.UserInfoTo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseFragment;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;

/**
 * 首页左侧菜单
 */
public class NavigationFragment extends BaseFragment implements View.OnClickListener {

	private ImageView ivHead;
	private TextView tvName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation, container, false);
		ivHead = (ImageView) view.findViewById(R.id.iv_nav_head);
		tvName = (TextView) view.findViewById(R.id.tv_nav_name);
		view.findViewById(R.id.ll_nav_user).setOnClickListener(this);
		view.findViewById(R.id.tv_nav_person).setOnClickListener(this);
		view.findViewById(R.id.tv_nav_about).setOnClickListener(this);
		view.findViewById(R.id.tv_nav_protocol).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// Re-read on every resume, so returning from login or the personal center shows the new
		// state.
		if (mUserHelper.isLogin()) {
			UserInfoTo user = mUserHelper.getUserInfoTo();
			// Shows the family name, falling back to the phone number when the name is null or
			// empty.
			tvName.setText(TextUtils.isEmpty(user.getFamilyName()) ? user.getPhone() : user.getFamilyName());
			ImageLoader.getInstance().displayImage(MainApp.getImagePath(user.getImage()), ivHead, MainApp.mDefaultHeadImage);
		} else {
			tvName.setText("点击登录");
			ivHead.setImageResource(R.drawable.default_head_image_icon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nav_user:
		case R.id.tv_nav_person:
			if (mUserHelper.isLogin()) {
				startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
			} else {
				startActivity(new Intent(getThisContext(), LoginUserActivity.class));
			}
			break;
		case R.id.tv_nav_about:
			startActivity(new Intent(getThisContext(), AboutActivity.class));
			break;
		case R.id.tv_nav_protocol:
			startActivity(new Intent(getThisContext(), ProtocolActivity.class));
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "左侧菜单";
	}
}
