/*
 * Shows a shop's goods grouped by category, with one tab and one GoodsListFragment page per
 * category, plus a badge with the cart's item count. onCreate first registers with the shared
 * updateStoreCartData instance so that onDataChange can refresh the badge. It then loads the
 * categories; their success callback fills categoryToList and only then builds the pager. The cart
 * and order buttons require a login and otherwise open the login screen with request code 201, and
 * a RESULT_OK reply refreshes the badge. Leaving through the back arrow or the back key stores the
 * current time under the "shop" preference key.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.StoreCategoryTo;
import com.mivilia.library.utils.ConfigUtil;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.fragment.GoodsListFragment;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品分类列表界面
 */
public class AiKiaGoodsTableActivity extends BaseActivity implements View.OnClickListener, updateStoreCartData.CartDataChange {
    /**
     * Badge with the cart count, hidden whenever the count is zero or the user is not logged in.
     */
    private TextView mGoodsQty;
    private TextView mTitle;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabs;
    /**
     * Filled once by the category request and shared by reference with the pager adapter, which
     * takes its page count and titles from it.
     */
    private List<StoreCategoryTo> categoryToList = new ArrayList<>();
    /**
     * Parallel to categoryToList: the fragment at each index shows the category at the same index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    //提示
    private TextView mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aikia_list);
        findById();
        // Registering the cart listener here, before the request, lets quantity changes update the
        // badge even before the tabs exist.
        getStoreCartQty();  //查询
        getIntentData();
        getGoodsCategory();
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        String mShopName = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(mShopName)) {
            mTitle.setText(mShopName);
        }
    }

    /**
     * 绑定控件
     */
    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.order).setOnClickListener(this);
        findViewById(R.id.trolley).setOnClickListener(this);
        mGoodsQty = (TextView) findViewById(R.id.number);
        mGoodsQty.setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.title);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTip = (TextView) findViewById(R.id.text_tip);
        mTip.setVisibility(View.GONE);
    }


    /**
     * 获取购物车的数量数据
     */
    @SuppressLint("SetTextI18n")
    private void getStoreCartQty() {
        // A logged-out user gets no listener and keeps the badge hidden; onActivityResult calls
        // this again after a successful login.
        if (mUserHelper.isLogin()) {
            updateStoreCartData.getInstance(getThisContext()).setOnCartDataChange(this);
            int mStoreQty = updateStoreCartData.getInstance(getThisContext()).getQty();
            if (mStoreQty > 0) {
                mGoodsQty.setVisibility(View.VISIBLE);
                mGoodsQty.setText("" + mStoreQty);
            } else {
                mGoodsQty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取商品种类
     */
    private void getGoodsCategory() {
        ShopApi api = ApiClient.create(ShopApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        // The loading dialog is dismissed in both success and failure, so it never outlives the
        // request.
        dialogFragment.show(getSupportFragmentManager(), "");
        api.findByApartment(mHelper.getSid(), new HttpCallback<MessageTo<List<StoreCategoryTo>>>(getThisContext()) {
            @Override
            public void success(MessageTo<List<StoreCategoryTo>> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                if (msg != null) {
                    // A success code of 0 means the call worked; any other code shows the server's
                    // message and builds no tabs.
                    switch (msg.getSuccess()) {
                        case 0: //成功
                            // An empty or missing list shows the tip instead of tabs, and the
                            // pager keeps no adapter.
                            if (msg.getData() != null && msg.getData().size() > 0) {
                                mTip.setVisibility(View.GONE);
                                categoryToList.addAll(msg.getData());
                                initData();
                            } else {
                                mTip.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // One fragment is created per category, using that category's code, in list order so that
        // getItem and getPageTitle line up.
        for (int i = 0; i < categoryToList.size(); i++) {
            GoodsListFragment fragment = new GoodsListFragment();
            fragment.setCategoryCode(categoryToList.get(i).getCategoryCode());
            fragments.add(fragment);
        }
        //同时传入List<StoreCategoryTo>数据和List<Fragment>数据
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), categoryToList, fragments);
        mViewPager.setAdapter(adapter);
        // With the limit equal to the category count, every page stays loaded; for example, 5
        // categories keep all 5 fragments alive while swiping.
        mViewPager.setOffscreenPageLimit(categoryToList.size());
        tabs.setViewPager(mViewPager);
    }


    /**
     * 标题适配器
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both lists are the activity's own objects, not copies.
         */
        private List<StoreCategoryTo> mList;
        private List<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, List<StoreCategoryTo> list, List<Fragment> fragmentList) {
            super(fm);
            this.mList = list;
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mList.get(position).getCategoryName();
        }

        @Override
        public int getCount() {
            // The page count follows the category list, so fragmentList must hold at least as many
            // entries.
            return mList.size();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The count is read again on return, e.g. from the cart screen, in case it changed while
        // this screen was hidden.
        if (mUserHelper.isLogin()) {
            int mStoreQty = updateStoreCartData.getInstance(getThisContext()).getQty();
            if (mStoreQty > 0) {
                mGoodsQty.setVisibility(View.VISIBLE);
                mGoodsQty.setText("" + mStoreQty);
            } else {
                mGoodsQty.setVisibility(View.GONE);
            }
        }
        Log.d("__________", "onResume");
    }


    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back arrow calls onBackPressed directly without going through onKeyDown, so
                // the timestamp is saved here as well.
                ConfigUtil.saveString(sp, "shop", DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss",
                        new Date()));
                onBackPressed();
                break;
            case R.id.trolley:
                if (mUserHelper.isLogin()) {
                    startActivity(new Intent(getThisContext(), ShoppingCartActivity.class));
                } else {
                    // Request code 201 is matched in onActivityResult to refresh the badge after
                    // logging in.
                    startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
                }
                break;
            case R.id.order:
                if (mUserHelper.isLogin()) {
                    startActivity(new Intent(getThisContext(), MyOrderActivity.class));
                } else {
                    startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply for the login request refreshes the badge; a cancelled login
        // leaves it as it was.
        if (requestCode == 201) {
            switch (resultCode) {
                case RESULT_OK:
                    getStoreCartQty();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.clearOnPageChangeListeners();
        // The shared cart instance, which holds this activity as its listener, is set to null when
        // the screen is destroyed.
        updateStoreCartData.setInstance(null);
    }

    /**
     * 获取页面名
     */
    @Override
    protected String toPageName() {
        return "寻鲜迹";
    }

    @Override
    public void onDataChange() {
        if (mUserHelper.isLogin()) {
            int StoreQty = updateStoreCartData.getInstance(getThisContext()).getQty();
            if (StoreQty > 0) {
                mGoodsQty.setVisibility(View.VISIBLE);
                mGoodsQty.setText("" + StoreQty);
            } else {
                mGoodsQty.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 监听到返回按钮按下时
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the back key stores the time; every key event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfigUtil.saveString(sp, "shop", DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss",
                    new Date()));
        }
        return super.onKeyDown(keyCode, event);
    }
}
