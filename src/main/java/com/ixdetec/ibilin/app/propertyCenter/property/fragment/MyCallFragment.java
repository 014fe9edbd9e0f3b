/*
 * Shows the current user's submitted service requests for one category as a paged pull-to-refresh
 * list, and opens a detail screen when a row is tapped. The category sid and source type come from
 * the hosting activity's intent. Each load in setList sends the apartment sid, category, page
 * number and user sid to findServiceInfoByOwnerAndType while a progress dialog is shown. Pull-down
 * reloads page 0 and replaces the rows; pull-up asks for the page after pageIndex and appends to
 * it. smtList is the one list the adapter and the click handler both read.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HomeApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.home.ServiceFindParam;
import com.mivilia.ihome.module.home.ServiceMainTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseFragment;
import com.ixdetec.ibilin.app.propertyCenter.property.CallDetailsActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.adapter.MyCallAdapter;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Description:我的提报中的投诉建议、维修报修、其他服务
 */
public class MyCallFragment extends BaseFragment {

	/**
	 * Number of the last page loaded, starting at 0; pull-down resets it to 0 and pull-up asks for
	 * the one after it.
	 */
	private int pageIndex = 0;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Backing list handed to the adapter once; it is only ever cleared or appended in place, so
	 * the adapter keeps seeing the same instance.
	 */
	private List<ServiceMainTo> smtList = new ArrayList<>();
	private ListView mList;
	private MyCallAdapter mAdapter = null;
	private ImageView mTag;
	/**
	 * Category sid from the launching intent, sent as the request's category and passed on to the
	 * detail screen.
	 */
	private String mCategorySid = "";
	private int mType = 0 ; //  来源：1 投诉建议 2.维修报修 3.其他服务

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mRootView = inflater.inflate(R.layout.fragment_my_call, container, false);
		findById(mRootView);
		// Read after findById but before the first load, because setList and the row click handler
		// both use these values.
		mType = getActivity().getIntent().getIntExtra("type", 0);
		mCategorySid = getActivity().getIntent().getStringExtra("categorySid");
		mList = mPullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down (reload from page 0) and pull-up (next page) on the same list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mList.setItemsCanFocus(true);
		registerForContextMenu(mList);
		mAdapter = new MyCallAdapter(getThisContext());
		mAdapter.setList(smtList);
		mList.setAdapter(mAdapter);
		// Loads the first page immediately; refresh listeners are attached afterwards in
		// initDatas.
		setList(0);
		initDatas();
		return mRootView;
	}

	private void initDatas() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down starts over: page 0 makes the success handler clear smtList before
				// adding rows.
				pageIndex = 0;
				setList(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Asks for one page past the last successful one, e.g. after pages 0 and 1 loaded,
				// this requests 2.
				setList(pageIndex + 1);
			}
		});
	}

	/**
	 * Ends the pull animation; every success and failure path calls it so the list never stays
	 * stuck in the refreshing state.
	 */
	public void setListComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}

	private void findById(View view) {
		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.lv_PullToRefreshListView);
		mTag = (ImageView)view.findViewById(R.id.iv_tag);
		mTag.setVisibility(View.GONE);
	}

	/**
	 * 提报列表
	 *
	 * @param index
	 */
	private void setList(final int index) {
		// Nothing is requested, and no dialog shown, while the apartment sid is empty.
		if (!TextUtils.isEmpty(mHelper.getSid())) {
			HomeApi api = ApiClient.create(HomeApi.class);
			final ServiceFindParam param = new ServiceFindParam();
			param.setApartmentSid(mHelper.getSid());
			param.setCategory(mCategorySid);
			param.setPageIndex(index);
			param.setUsid(mUserHelper.getSid());
			final CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.show(getFragmentManager(), "");
			api.findServiceInfoByOwnerAndType(param, new HttpCallback<MessageTo<List<ServiceMainTo>>>(getActivity()) {
				@Override
				public void success(MessageTo<List<ServiceMainTo>> msg, Response response) {
					customDialog.dismissAllowingStateLoss();
					if (msg.getSuccess() == 0) {
						// pageIndex changes only on a response with success code 0, so a failed
						// pull-up retries the same page next time.
						pageIndex = index;
						if (msg.getData() != null && msg.getData().size() > 0) {
							mTag.setVisibility(View.GONE);
							// Only page 0 replaces the old rows; later pages append, and a
							// response with no rows leaves the list untouched.
							if (index == 0) {
								smtList.clear();
							}
							smtList.addAll(msg.getData());
							mAdapter.notifyDataSetChanged();
						}
						setListComplete();
						// Re-installed on every successful load; it reads smtList at click time,
						// so it always sees the current rows.
						mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Position is shifted down by one to index smtList, so the row at
								// position 1 maps to element 0.
								ServiceMainTo mode = smtList.get(position - 1);
								Intent intent = new Intent(getThisContext(), CallDetailsActivity.class);
								intent.putExtra("mode", mode.getServiceSid());
								intent.putExtra("type", mType);
								intent.putExtra("categorySid", mCategorySid);
								startActivity(intent);
							}
						});
					} else {
						Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
						setListComplete();
					}
				}
				@Override
				public void failure(RetrofitError error) {
					// Dialog and refresh state are closed before the base callback handles the
					// error.
					customDialog.dismissAllowingStateLoss();
					setListComplete();
					super.failure(error);
				}
			});
		}
	}

	@Override
	protected Context getThisContext() {
		return getActivity();
	}

}
