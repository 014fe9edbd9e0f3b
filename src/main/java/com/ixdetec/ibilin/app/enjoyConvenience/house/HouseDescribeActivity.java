/*
 * Edits the house description passed in by the caller and hands a text back through setResult
 * before finishing.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

/**
 * 房屋描述:编辑"desc",完成时以"HouseDesc"返回;返回键不保存修改,交回原来的描述
 */
public class HouseDescribeActivity extends BaseActivity implements View.OnClickListener {

	private EditText mHouseDesc;
	/**
	 * Holds the description as received, so the back path can return it unchanged. It is null when
	 * no "desc" extra was passed.
	 */
	private String mDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_describe);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		mHouseDesc = (EditText) findViewById(R.id.house_desc);
		mDesc = getIntent().getStringExtra("desc");
		mHouseDesc.setText(mDesc);
		// Puts the cursor after the existing text.
		mHouseDesc.setSelection(mHouseDesc.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btn_finish:
			back(mHouseDesc.getText().toString().trim());
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back(mDesc);
	}

	private void back(String desc) {
		Intent intent = new Intent();
		intent.putExtra("HouseDesc", desc);
		// Finish and back both return RESULT_OK, so the result code alone never tells the caller
		// which path was taken; it must read "HouseDesc".
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String toPageName() {
		return "房屋描述";
	}
}
