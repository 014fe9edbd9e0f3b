package com.ixdetec.ibilin.app.position;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.position.adapter.SearchApartmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择小区,选中的小区保存后返回RESULT_OK
 */
public class ApartmentListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SearchApartmentAdapter mAdapter;
	private List<ApartmentInfoTo> mApartmentList = new ArrayList<ApartmentInfoTo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apartment_list);
		findById();
	}

	private void findById() {
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);

		TextView tvCurrent = (TextView) findViewById(R.id.tv_current_apartment);
		String name = mHelper.getApartmentName();
		tvCurrent.setText(TextUtils.isEmpty(name) ? "尚未选择小区" : "当前小区：" + name);

		ListView listView = (ListView) findViewById(R.id.lv_apartment);
		mAdapter = new SearchApartmentAdapter(this);
		mAdapter.setList(mApartmentList);
		listView.setAdapter(mAdapter);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
