/*
 * Shows the guide pages and then moves on to login. One page is built per IMAGES entry, with its
 * title and description taken from string arrays at the same index. The pages go into a ViewPager
 * above a row of dot indicators. Each page change updates the dots and shows the enter button only
 * on the last page. The enter button and skip both call goToLogin, which stores the "telephone"
 * flag as true before opening LoginUserActivity.
 */
package com.ixdetec.ibilin.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页,看完后进入登录页面
 */
public class GuidePageActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Order sets page order; guide_page_title and guide_page_desc must hold at least this many
	 * entries, because they are indexed by the same i.
	 */
	private static final int[] IMAGES = {R.drawable.guide_page_ic_1, R.drawable.guide_page_ic_2, R.drawable.guide_page_ic_3};

	private ViewPager mViewPager;
	private View btnEnter;
	private ImageView[] tips;
	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		findById();
		initData();
	}

	private void findById() {
		mViewPager = (ViewPager) findViewById(R.id.vp_guide);
		btnEnter = findViewById(R.id.btn_guide_enter);
		btnEnter.setOnClickListener(this);
		findViewById(R.id.tv_guide_skip).setOnClickListener(this);
	}

	private void initData() {
		String[] titles = getResources().getStringArray(R.array.guide_page_title);
		String[] descs = getResources().getStringArray(R.array.guide_page_desc);
		LinearLayout llPoint = (LinearLayout) findViewById(R.id.ll_guide_point);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, not dp.
		params.leftMargin = 5;
		params.rightMargin = 5;
		tips = new ImageView[IMAGES.length];
		for (int i = 0; i < IMAGES.length; i++) {
			// Inflated with no parent; the pager adapter adds each page to its container when it
			// is instantiated.
			View page = getLayoutInflater().inflate(R.layout.item_guide_page, null);
			((ImageView) page.findViewById(R.id.iv_guide_image)).setImageResource(IMAGES[i]);
			((TextView) page.findViewById(R.id.tv_guide_title)).setText(titles[i]);
			((TextView) page.findViewById(R.id.tv_guide_desc)).setText(descs[i]);
			mPages.add(page);

			tips[i] = new ImageView(this);
			llPoint.addView(tips[i], params);
		}
		// The first dot is highlighted here, because the page-change listener is only registered
		// after this.
		selectImageBack(0);

		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison matches it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; it stays in mPages and is added again when the pager
				// needs it.
				container.removeView((View) object);
			}
		});
		mViewPager.addOnPageChangeListener(this);
	}

	private void selectImageBack(int pos) {
		for (int i = 0; i < tips.length; i++) {
			// The selected index gets tip_ic and every other dot gets tip_press_ic.
			tips[i].setBackgroundResource(i == pos ? R.drawable.tip_ic : R.drawable.tip_press_ic);
		}
	}

	/**
	 * 离开引导页进入登录页面,下次启动不再显示引导页
	 */
	private void goToLogin() {
		ConfigUtil.saveBoolean(sp, "telephone", true);
		startActivity(new Intent(getThisContext(), LoginUserActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_enter:
		// Both the enter button and the skip link fall through to the same exit.
		case R.id.tv_guide_skip:
			goToLogin();
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectImageBack(position);
		// Example with 3 pages: position 2 shows the button, and positions 0 and 1 hide it as
		// INVISIBLE, which keeps its layout space.
		btnEnter.setVisibility(position == mPages.size() - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected String toPageName() {
		return "引导页";
	}
}
