/*
 * Lets the user pick a residential compound. The server's full list is fetched once into mAllList
 * and filtered locally on every change to the search box, with no further requests. Tapping an
 * entry stores it through mHelper.updateApartment and finishes with RESULT_OK.
 */
package com.ixdetec.ibilin.app.position;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilia.common.api.ApartmentApi;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.position.adapter.SearchApartmentAdapter;
import com.ixdetec.ibilin.app.util.AndTools;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 选择小区,选中的小区保存后返回RESULT_OK
 */
public class ApartmentListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SearchApartmentAdapter mAdapter;
	private List<ApartmentInfoTo> mApartmentList = new ArrayList<ApartmentInfoTo>();
	/** 后台的全部小区,mApartmentList是其中名称或地址含有搜索内容的 */
	private List<ApartmentInfoTo> mAllList = new ArrayList<ApartmentInfoTo>();
	private EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apartment_list);
		findById();
		getApartmentList();
	}

	private void findById() {
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);

		TextView tvCurrent = (TextView) findViewById(R.id.tv_current_apartment);
		String name = mHelper.getApartmentName();
		// A null or empty stored name shows the not-yet-chosen text.
		tvCurrent.setText(TextUtils.isEmpty(name) ? "尚未选择小区" : "当前小区：" + name);

		ListView listView = (ListView) findViewById(R.id.lv_apartment);
		mAdapter = new SearchApartmentAdapter(this);
		// search refills this same list in place rather than assigning a new one, then notifies
		// the adapter.
		mAdapter.setList(mApartmentList);
		listView.setAdapter(mAdapter);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setOnItemClickListener(this);

		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		});
	}

	private void getApartmentList() {
		ApartmentApi api = ApiClient.create(ApartmentApi.class);
		api.findApartmentList(new HttpCallback<MessageTo<List<ApartmentInfoTo>>>(this) {
			@Override
			public void success(MessageTo<List<ApartmentInfoTo>> msg, Response response) {
				// A success code of 0 means the data is usable, and null data leaves mAllList
				// empty. Filtering here applies any text typed before the response arrived.
				if (msg.getSuccess() == 0) {
					mAllList.clear();
					if (msg.getData() != null) {
						mAllList.addAll(msg.getData());
					}
					search();
				} else {
					AndTools.showToast(ApartmentListActivity.this, msg.getMessage());
				}
			}
		});
	}

	private void search() {
		// The key is trimmed and matched as a case-sensitive substring. An empty key keeps every
		// entry. Key 花园 keeps a compound named 阳光花园, or one whose address contains 花园. An entry
		// with no name or no place is tested only on what it has.
		String key = etSearch.getText().toString().trim();
		mApartmentList.clear();
		for (ApartmentInfoTo to : mAllList) {
			String address = to.getPlace() == null ? null : to.getPlace().getAddress();
			if (TextUtils.isEmpty(key) || (to.getApartmentName() != null && to.getApartmentName().contains(key))
					|| (address != null && address.contains(key))) {
				mApartmentList.add(to);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the filtered list, which is the one on screen.
		mHelper.updateApartment(mApartmentList.get(position));
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "选择小区";
	}
}
