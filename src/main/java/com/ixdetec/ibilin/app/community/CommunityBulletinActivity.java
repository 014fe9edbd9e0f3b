/*
 * Notice list of the current apartment. onCreate wires the list to a NoticeAdapter that shares
 * mList, then starts getNotice, which fetches the apartment's notices and replaces the list
 * contents on success. Tapping a row opens NoticeDetailActivity with that notice's sid, and the
 * back icon leaves with a fade.
 */
package com.ixdetec.ibilin.app.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.CommonApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.common.NoticeTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;
import com.ixdetec.ibilin.app.util.AndTools;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 小区公告:本小区的公告,最新的在前,点击查看公告详情
 */
public class CommunityBulletinActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shared with the adapter, so it is filled in place and never reassigned.
	 */
	private List<NoticeTo> mList = new ArrayList<NoticeTo>();
	private NoticeAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_bulletin);
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_notice);
		mAdapter = new NoticeAdapter(this);
		mAdapter.setList(mList);
		listView.setAdapter(mAdapter);
		// The empty view shows while the list has no rows, including before the first response.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setOnItemClickListener(this);
		getNotice();
	}

	private void getNotice() {
		CommonApi api = ApiClient.create(CommonApi.class);
		// Notices are looked up by the current apartment sid from mHelper.
		api.findNoticeListByApartmentSid(mHelper.getSid(), new HttpCallback<MessageTo<List<NoticeTo>>>(this) {
			@Override
			public void success(MessageTo<List<NoticeTo>> msg, Response response) {
				// Success code 0 replaces the contents, and a null data set leaves the list empty;
				// other codes keep the old rows and toast the server message.
				if (msg.getSuccess() == 0) {
					mList.clear();
					if (msg.getData() != null) {
						mList.addAll(msg.getData());
					}
					mAdapter.notifyDataSetChanged();
				} else {
					AndTools.showToast(getThisContext(), msg.getMessage());
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		// NoticeDetailActivity reads this sid from the "mode" extra to build its URL.
		intent.putExtra("mode", mList.get(position).getNoticeSid());
		startActivity(intent);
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
		return "小区公告";
	}

	/**
	 * Rows show the notice title and creation time.
	 */
	private static class NoticeAdapter extends ModeListAdapter<NoticeTo> {

		NoticeAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled row to reuse.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item_notice, null);
			}
			NoticeTo notice = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(notice.getTitle());
			((TextView) convertView.findViewById(R.id.tv_notice_time)).setText(notice.getCreatedOn());
			return convertView;
		}
	}
}
