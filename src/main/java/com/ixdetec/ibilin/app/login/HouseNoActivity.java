/*
 * Lets the user pick a house number by walking the apartment's tag tree. The root level is fetched
 * from the server for the "apartmentSid" extra. Tapping a node with children descends into it.
 * Tapping a leaf returns to RegisterLoginActivity with the chosen tags joined by "-" in the
 * "apartmentTag" extra. mPath holds the chosen ancestors and mTagList the level on screen. Back
 * pops one level at a time and leaves only from the root.
 */
package com.ixdetec.ibilin.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilia.common.api.ApartmentApi;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.apartment.ApartmentTagTreeTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.login.Adapter.HouseNoAdapter;
import com.ixdetec.ibilin.app.util.AndTools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.client.Response;

/**
 * 选择门牌号:逐层选择楼栋、单元、房间,选好后带着门牌号回到注册页面
 */
public class HouseNoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tvPath;
	private HouseNoAdapter mAdapter;
	/** 小区的第一层 */
	private List<ApartmentTagTreeTo> mRootList = new ArrayList<ApartmentTagTreeTo>();
	/** 当前显示的一层 */
	private List<ApartmentTagTreeTo> mTagList = new ArrayList<ApartmentTagTreeTo>();
	/** 已选的上层 */
	private LinkedList<ApartmentTagTreeTo> mPath = new LinkedList<ApartmentTagTreeTo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_no);
		findById();
		// Shows the still-empty root level so the list shows its empty view until the request
		// returns.
		showLevel(mRootList);
		getTagTree(getIntent().getStringExtra("apartmentSid"));
	}

	private void getTagTree(String apartmentSid) {
		ApartmentApi api = ApiClient.create(ApartmentApi.class);
		api.findApartmentTagTree(apartmentSid, new HttpCallback<MessageTo<List<ApartmentTagTreeTo>>>(this) {
			@Override
			public void success(MessageTo<List<ApartmentTagTreeTo>> msg, Response response) {
				if (msg.getSuccess() == 0) {
					mRootList.clear();
					if (msg.getData() != null) {
						mRootList.addAll(msg.getData());
					}
					// The path is reset because the freshly loaded root replaces any level the
					// user had entered.
					mPath.clear();
					showLevel(mRootList);
				} else {
					AndTools.showToast(HouseNoActivity.this, msg.getMessage());
				}
			}
		});
	}

	private void findById() {
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		tvPath = (TextView) findViewById(R.id.tv_house_path);

		ListView listView = (ListView) findViewById(R.id.lv_house_no);
		mAdapter = new HouseNoAdapter(this);
		mAdapter.setList(mTagList);
		listView.setAdapter(mAdapter);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setOnItemClickListener(this);
	}

	private void showLevel(List<ApartmentTagTreeTo> level) {
		// mTagList is refilled in place rather than replaced, since it is the list handed to the
		// adapter in findById.
		mTagList.clear();
		mTagList.addAll(level);
		mAdapter.notifyDataSetChanged();
		// Shows a prompt while nothing is chosen; otherwise it shows the chosen ancestors only.
		tvPath.setText(mPath.isEmpty() ? "请选择楼栋" : getHouseNo(null));
	}

	/**
	 * 已选的各层与最后一层用"-"连起来
	 */
	private String getHouseNo(ApartmentTagTreeTo last) {
		// Example: path [A, 2] with leaf 301 gives "A-2-301"; with a null last it gives "A-2".
		List<String> tags = new ArrayList<String>();
		for (ApartmentTagTreeTo to : mPath) {
			tags.add(to.getApartmentTag());
		}
		if (last != null) {
			tags.add(last.getApartmentTag());
		}
		return TextUtils.join("-", tags);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApartmentTagTreeTo tagTreeTo = mTagList.get(position);
		// Only a null child list marks a leaf; an empty, non-null list is treated as a branch and
		// opens an empty level.
		if (tagTreeTo.getChildList() != null) {
			mPath.add(tagTreeTo);
			showLevel(tagTreeTo.getChildList());
		} else {
			Intent intent = new Intent(getThisContext(), RegisterLoginActivity.class);
			intent.putExtra("apartmentTag", getHouseNo(tagTreeTo));
			// CLEAR_TOP returns to an existing registration screen in the task instead of stacking
			// a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mPath.isEmpty()) {
			super.onBackPressed();
		} else {
			mPath.removeLast();
			// Example: path [A, 2] becomes [A] after back, which shows A's children; popping the
			// last entry shows the root again.
			showLevel(mPath.isEmpty() ? mRootList : mPath.getLast().getChildList());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "选择门牌号";
	}
}
