/*
 * Shows a category's goods as a two-column scrolling list that loads page by page from
 * ShopApi.findStoreItemList. onCreateView loads page 0 for the category from setCategoryCode, so
 * that setter must be called before the view is created. It then installs a pull listener: pulling
 * down reloads page 0 and pulling up asks for the next page. For each request, setList shows a
 * progress dialog. On a successful, non-empty reply it clears both columns for page 0 or appends
 * for later pages, placing items alternately left and right. Tapping an item opens the details
 * screen for its itemSid.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.StoreItemListParam;
import com.mivilia.ihome.module.shop.StoreItemListTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseFragment;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsDetailsActivity;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodsListFragment extends BaseFragment {
    // UI
    private LinearLayout mContainer_01, mContainer_02;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * Last page requested; pulling down resets it to 0 and pulling up increments it before the
     * request, so it counts pages asked for, not pages received.
     */
    private int pageIndex = 0;
    /**
     * Empty until setCategoryCode runs; the same value goes with every page request, including the
     * first one made in onCreateView.
     */
    private String mCategoryCode = "";

    public void setCategoryCode(String mCategoryCode) {
        this.mCategoryCode = mCategoryCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mRootView = inflater.inflate(R.layout.fragment_goods_list,
                container, false);
        findById(mRootView);
        // BOTH enables pulling down and pulling up, which the listener in initData uses for
        // reloading and for the next page.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
        mScrollView.setSmoothScrollingEnabled(true);
        mScrollView.setFillViewport(true);
        // Page 0 is requested before the listener is installed; pageIndex already starts at 0, so
        // the first pull up asks for page 1.
        setList(mCategoryCode, 0);
        initData();
        return mRootView;
    }

    private void findById(View view) {
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        mContainer_01 = (LinearLayout) view.findViewById(R.id.container_01);
        mContainer_02 = (LinearLayout) view.findViewById(R.id.container_02);
        // Both columns start empty so the first page fills them from scratch.
        mContainer_01.removeAllViews();
        mContainer_02.removeAllViews();
    }


    private void initData() {

        //下拉刷新第一页，上拉获取下一页数据
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form each
                // time a pull starts.
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageIndex = 0;
                setList(mCategoryCode, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageIndex++;
                setList(mCategoryCode, pageIndex);

            }
        });


    }

    private void setList(String categoryCode, final int index) {

        ShopApi api = ApiClient.create(ShopApi.class);
        StoreItemListParam param = new StoreItemListParam();
        // Items are filtered by the sid from mHelper, the page index and the category code.
        param.setApartmentSid(mHelper.getSid());
        //分页页数
        param.setPageIndex(index);
        //类别编号
        param.setCategoryCode(categoryCode);

        // A new progress dialog is shown for every request and is dismissed in both the success
        // and the failure path.
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getFragmentManager(), "");

        api.findStoreItemList(param, new HttpCallback<MessageTo<List<StoreItemListTo>>>(getThisContext()) {
            @Override
            @SuppressLint("SetTextI18n")
            public void success(MessageTo<List<StoreItemListTo>> msg, Response r) {
                dialogFragment.dismissAllowingStateLoss();

                if (msg != null) {
                    // Success 0 means the reply is usable, and any other value shows the server's
                    // message in a toast; an empty or null list changes nothing on screen.
                    if (msg.getSuccess() == 0) {
                        if (msg.getData() != null && msg.getData().size() > 0) {
                            // Page 0 replaces what is shown, while later pages are appended below
                            // the items already in the columns.
                            if (index == 0) {
                                mContainer_01.removeAllViews();
                                mContainer_02.removeAllViews();
                            }

                            List<StoreItemListTo> mItemList = new ArrayList<>();
                            mItemList.addAll(msg.getData());

                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            // Each image takes half the screen width after 78 pixels of spacing,
                            // and its height is 80 percent of that width: a 1080-pixel screen
                            // gives (1080-78)/2 = 501 wide and (int)(501*0.80) = 400 high.
                            int mWidthScreen = getScreenWidthPixels(getThisContext());
                            //根据屏幕宽度求ImageView宽度
                            int mWidth = (mWidthScreen - 78) / 2;
                            int mHeight = (int) (mWidth * 0.80);
                            //ImageView的新高度
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.topMargin = 28;

                            for (int i = 0; i < mItemList.size(); i++) {
                                //绑定布局文件
                                View mView = inflater.inflate(R.layout.gridview_item, null);
                                RoundImageView mGoodsIcon = (RoundImageView) mView.findViewById(R.id.goods_icon);
                                TextView mGoodsName = (TextView) mView.findViewById(R.id.goods_name);
                                TextView mGoodsPrice = (TextView) mView.findViewById(R.id.goods_price);
                                TextView mGoodsRemain = (TextView) mView.findViewById(R.id.goods_remain);
                                ImageView mCover = (ImageView) mView.findViewById(R.id.cover);

                                // Even positions go to the left column and odd ones to the right;
                                // positions restart at 0 for each page, so every page begins in
                                // the left column.
                                if (i % 2 == 0) {
                                    mContainer_01.addView(mView);
                                } else {
                                    mContainer_02.addView(mView);
                                }

                                mGoodsName.setText(mItemList.get(i).getName());
                                mGoodsRemain.setText("剩余" + mItemList.get(i).getItemQty() + "份");
                                mGoodsPrice.setText("￥" + String.valueOf(mItemList.get(i).getPrice()));
                                if (!TextUtils.isEmpty(mItemList.get(i).getImages())) {
                                    // Only the first semicolon-separated image is shown. The
                                    // length check matters because split drops trailing empty
                                    // strings: images of ";" gives an empty array, and then the
                                    // icon and cover keep their layout sizes instead of the
                                    // computed height.
                                    String[] path = mItemList.get(i).getImages().split(";");
                                    if (path.length > 0) {
                                        displayImage(mGoodsIcon, path[0]);
                                        mGoodsIcon.setLayoutParams(params);
                                        mCover.setLayoutParams(params);
                                    }
                                }

                                // The item's sid is kept as the row tag and cast back to String
                                // when the row is tapped.
                                mView.setTag(mItemList.get(i).getItemSid());
                                //设置商品点击事件
                                mView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getThisContext(), AiKiaGoodsDetailsActivity.class);
                                        intent.putExtra("itemSid", (String) view.getTag());
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    } else {
                        Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The pull indicator is closed after any reply with a body, whether or not it
                    // carried items.
                    mPullToRefreshScrollView.onRefreshComplete();
                }

            }

            @Override
            public void failure(RetrofitError e) {
                dialogFragment.dismissAllowingStateLoss();
                mPullToRefreshScrollView.onRefreshComplete();
                super.failure(e);
            }
        });
    }


}
