/*
 * Message center listing the messages sent to the signed-in owner. onCreate binds the adapter to
 * mList and requests the list by the user sid. A reply with code 0 replaces mList's contents and
 * refreshes the list; any other code shows the server message. MessageAdapter fills each row with
 * the title, content and creation time.
 */
package com.ixdetec.ibilin.app.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.CommonApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.message.OwnerMessageTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;
import com.ixdetec.ibilin.app.util.AndTools;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 消息中心:发给本人的消息
 */
public class HomeNewMessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Refilled in place on each successful fetch, since this is the list handed to the adapter.
	 */
	private List<OwnerMessageTo> mList = new ArrayList<OwnerMessageTo>();
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new_message);
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_message);
		mAdapter = new MessageAdapter(this);
		mAdapter.setList(mList);
		listView.setAdapter(mAdapter);
		// The empty view shows whenever the list is empty, including before the first reply
		// arrives.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		getMessage();
	}

	private void getMessage() {
		CommonApi api = ApiClient.create(CommonApi.class);
		api.findMessageListByOwnerSid(mUserHelper.getSid(), new HttpCallback<MessageTo<List<OwnerMessageTo>>>(this) {
			@Override
			public void success(MessageTo<List<OwnerMessageTo>> msg, Response response) {
				if (msg.getSuccess() == 0) {
					mList.clear();
					// Null data leaves the list empty instead of failing.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			// The fade transition is applied after onBackPressed starts finishing the page.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected String toPageName() {
		return "消息中心";
	}

	/**
	 * Static nested class, so it holds no reference to the activity; it reads mContext and mList
	 * from ModeListAdapter.
	 */
	private static class MessageAdapter extends ModeListAdapter<OwnerMessageTo> {

		MessageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled view; all three text fields are
			// then overwritten, so recycled rows keep no stale text.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item_home_message, null);
			}
			OwnerMessageTo message = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_message_title)).setText(message.getTitle());
			((TextView) convertView.findViewById(R.id.tv_message_content)).setText(message.getContent());
			((TextView) convertView.findViewById(R.id.tv_message_time)).setText(message.getCreatedOn());
			return convertView;
		}
	}
}
