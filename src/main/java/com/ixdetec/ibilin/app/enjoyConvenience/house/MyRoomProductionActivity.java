/*
 * Shows the community housing home screen: a ViewPager with two tabs and a sliding cursor under
 * them, plus a search dialog and a publish button. A tab click moves the pager. Each page change
 * comes back through onPageSelected, which recolours the tabs, toggles the title, search and
 * publish views, and animates the cursor. The fields pre and tabWidth carry the cursor position
 * between selections. Publishing needs a logged-in user whose verification tag is "2". Search
 * sends a house query for every non-empty edit and lists the results with
 * HouseRentSaleCenterAdapter. Tapping a result opens its detail screen.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HouseApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.house.HouseListParam;
import com.mivilia.ihome.module.house.HouseTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.adapter.CommonFragmentPagerAdapter;
import com.ixdetec.ibilin.app.enjoyConvenience.house.adapter.HouseRentSaleCenterAdapter;
import com.ixdetec.ibilin.app.enjoyConvenience.house.fragment.CenterFragment;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.person.PersonalCenterActivity;
import com.ixdetec.ibilin.app.util.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 小区房产主页
 */
public class MyRoomProductionActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private static String TAG = "MyRoomProductionActivity";
    private TextView mInformation;
    private TextView mCenter;
    private TextView mPublish;
    private TextView mSearch;
    private ViewPager mViewPager;
    private TextView mTitle;
    private ImageView mCursor;
    /**
     * Page number sent with every search request. Nothing in this class changes it, so each query
     * asks for page 0.
     */
    private int pageIndex = 0;
    /**
     * Index of the last selected page. onPageSelected starts the cursor animation from here and
     * then overwrites it.
     */
    private int pre;
    /**
     * Pixel width of one tab. A page index times this width gives the cursor's x offset.
     */
    private int tabWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myroom_production);
        // findById must run first, because initDatas uses mViewPager.
        this.findById();
        this.initDatas();
    }

    private void findById() {
        // mBack is not declared in this class, so it comes from BaseActivity.
        mBack = (ImageView) this.findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        mInformation = (TextView) this.findViewById(R.id.tv_information);
        mInformation.setOnClickListener(this);
        mCenter = (TextView) this.findViewById(R.id.tv_center);
        mCenter.setOnClickListener(this);
        mCursor = (ImageView) findViewById(R.id.iv_cursor);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With this activity as listener, both swipes and setCurrentItem calls reach
        // onPageSelected, which keeps tab colours and the cursor in step with the page.
        mViewPager.addOnPageChangeListener(this);
        mPublish = (TextView) this.findViewById(R.id.publish);
        mPublish.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mSearch = (TextView) findViewById(R.id.search);
        mSearch.setOnClickListener(this);
    }

    private void initDatas() {
        // 填充ViewPager的数据适配器
        List<Fragment> fmList = new ArrayList<Fragment>();
        // The adapter is given this single CenterFragment as its only page.
        CenterFragment cent = new CenterFragment();
        fmList.add(cent);
        CommonFragmentPagerAdapter mAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fmList);
        mViewPager.setAdapter(mAdapter);
        // 设置缓存的页面数量
        mViewPager.setOffscreenPageLimit(1);
        // 设置viewPager初始值
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                // Called after onBackPressed so the fade applies to the screen being left.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.search://查询
                searchDialog();
                break;
            case R.id.publish:// 发布
                // Users who are not logged in go to the login screen with request code 202 instead
                // of publishing.
                if (!mUserHelper.isLogin()) {
                    startActivityForResult(new Intent(this, LoginUserActivity.class), 202);
                } else {
                    String mVerificationTag = mUserHelper.getUserInfoTo().getVerificationTag();
                    // Only a verification tag of exactly "2" allows publishing. Any other value,
                    // null included, shows the verification prompt.
                    if (!"2".equals(mVerificationTag)) {
                        verifyDialogShow();
                    } else {
                        startActivity(new Intent(this, PublishInformationActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_exit);
                    }
                }

                break;
            case R.id.tv_information:
                mInformation.setTextColor(0xffb5b2ac);
                mCenter.setTextColor(0xffd16c5a);
                mSearch.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mPublish.setVisibility(View.INVISIBLE);
                // setCurrentItem notifies onPageSelected when the page actually changes, and that
                // method then applies the page's own colours and visibility.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_center:
                mInformation.setTextColor(0xffb5b2ac);
                mCenter.setTextColor(0xffd16c5a);
                mTitle.setVisibility(View.GONE);
                mPublish.setVisibility(View.VISIBLE);
                mSearch.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void verifyDialogShow() {
        // The confirm button opens the personal center and then dismisses the dialog. Cancel, the
        // back key or a touch outside only close it.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_verify_tips, R.style.myDialogTheme);
        Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getThisContext(), PersonalCenterActivity.class));
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 房屋出租出售信息搜索
     */
    private void searchDialog() {
        // Builds the search dialog: the input field drives server queries and the list below it
        // shows the matches.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_search, R.style.myDialogTheme);
        final ListView mList = (ListView) dialog.findViewById(R.id.search_list);
        final AutoCompleteTextView auto = (AutoCompleteTextView) dialog.findViewById(R.id.auto);
        TextView mCancel = (TextView) dialog.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before dismissing so it does not stay open over the activity.
                imm.hideSoftInputFromWindow(auto.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
            }
        });
        auto.setFocusable(true);
        auto.setFocusableInTouchMode(true);
        auto.requestFocus();
        // The keyboard is requested 300 ms after focus, from a Timer thread, giving the dialog
        // time to appear before showSoftInput is called.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) auto.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(auto, 0);
            }
        }, 300);
        auto.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit that leaves text sends its own request, so typing "ab" sends one
                // query for "a" and one for "ab". Clearing the field sends nothing and leaves the
                // last list shown.
                if (s.length() > 0) {
                    HouseApi api = ApiClient.create(HouseApi.class);

                    HouseListParam param = new HouseListParam();
                    param.setFilter(s.toString());
                    // Narrows the search to the current apartment and the logged-in owner. mHelper
                    // and mUserHelper come from BaseActivity.
                    param.setApartmentSid(mHelper.getSid());
                    param.setOwnerSid(mUserHelper.getSid());
                    param.setPageIndex(pageIndex);

                    api.findAllHouseInfo(param, new HttpCallback<MessageTo<List<HouseTo>>>(getThisContext()) {

                        @Override
                        public void success(MessageTo<List<HouseTo>> msg, Response response) {
                            // A success code of 0 means the query worked. The data is copied into
                            // a fresh list that the adapter and the click handler share, so a
                            // tapped position indexes the rows on screen.
                            if (msg.getSuccess() == 0) {
                                final List<HouseTo> searchList = new ArrayList<HouseTo>();
                                searchList.addAll(msg.getData());
                                HouseRentSaleCenterAdapter adapter = new HouseRentSaleCenterAdapter(getThisContext());
                                adapter.setList(searchList);
                                mList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The house is passed to the detail screen under the
                                        // "mode" extra.
                                        HouseTo house = searchList.get(position);
                                        Intent intent = new Intent(getThisContext(), HouseRentSaleDetailActivity.class);
                                        intent.putExtra("mode", house);
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // Closes the keyboard before leaving, then starts the
                                        // detail screen and dismisses the dialog.
                                        imm.hideSoftInputFromWindow(auto.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // Any non-zero code shows the server's message and keeps the
                                // previous results.
                                Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            // Failures are left to HttpCallback's own handling.
                            super.failure(error);
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            mInformation.setTextColor(0xffd16c5a);
            mCenter.setTextColor(0xffb5b2ac);
            mTitle.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.GONE);
            mPublish.setVisibility(View.INVISIBLE);
            mViewPager.setCurrentItem(0);
        } else if (position == 1) {
            mInformation.setTextColor(0xffb5b2ac);
            mCenter.setTextColor(0xffd16c5a);
            mTitle.setVisibility(View.GONE);
            mSearch.setVisibility(View.VISIBLE);
            mPublish.setVisibility(View.VISIBLE);
        }
        // Slides from the old tab to the new one. With tabWidth 360, going from page 0 to page 1
        // moves the cursor from x 0 to x 360.
        TranslateAnimation anim = new TranslateAnimation(tabWidth * pre, tabWidth * position, 0, 0);
        // Updated before the animation runs, so the next selection starts from this page.
        pre = position;
        anim.setDuration(300);
        // Keeps the cursor at its end position after the animation; without this it would jump
        // back.
        anim.setFillAfter(true);
        mCursor.startAnimation(anim);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected Context getThisContext() {
        // Inner listeners and callbacks use this activity for intents, toasts and the HTTP
        // callback.
        return this;
    }

    @Override
    protected String toPageName() {
        // The result of super is not used; the page name is always this fixed string.
        super.toPageName();
        return "小区房产";
    }
}
