/*
 * Shows one rent or sale listing taken from the "mode" extra. The page has an image pager with a
 * position counter, the title, type and price, detail rows that hide when empty, a dial button and
 * an edit button. onCreate reads the listing, findById wires the views and clicks, and then
 * initDatas fills them, so the listing must be read before either of the other two runs. Edit
 * clears the shared draft state and opens the publish page matching the listing's publish type,
 * passing the listing along.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.ihome.module.house.HouseTo;
import com.mivilia.library.utils.ConfigUtil;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.PictureShowActivity;
import com.ixdetec.ibilin.app.common.adapter.ImagePagerAdapter;
import com.ixdetec.ibilin.app.photo.util.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * 租售详情:"mode"为HouseTo;自己发布的可以编辑
 */
public class HouseRentSaleDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private HouseTo mode;
	private ViewPager mViewPager;
	private TextView mPictureNo;
	private int mTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_rent_sale_detail);
		mode = (HouseTo) getIntent().getSerializableExtra("mode");
		findById();
		initDatas();
	}

	private void findById() {
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.btn_call).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPictureNo = (TextView) findViewById(R.id.pic_no);
	}

	private void initDatas() {
		if (!TextUtils.isEmpty(mode.getHouseImages())) {
			// Paths are ";"-separated, and Java's split drops trailing empty parts, so
			// "a.jpg;b.jpg;" gives 2 images.
			String[] mPath = mode.getHouseImages().split(";");
			mTotal = mPath.length;
			List<ImageView> list = new ArrayList<>();
			for (int i = 0; i < mPath.length; i++) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				displayImage(image, mPath[i], R.drawable.neighborhood_shop_ic);
				// The tag holds this image's index, so the click handler can tell the picture
				// viewer which image to open first.
				image.setTag(i);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getThisContext(), PictureShowActivity.class);
						intent.putExtra("path", mode.getHouseImages());
						intent.putExtra("index", (int) v.getTag());
						startActivity(intent);
					}
				});
				list.add(image);
			}
			mViewPager.setAdapter(new ImagePagerAdapter(list));
			mViewPager.addOnPageChangeListener(this);
			// Sets the counter for the page shown first, e.g. "1/3" for three images, since no
			// page has been selected yet.
			onPageSelected(0);
		} else {
			findViewById(R.id.layout_pictures).setVisibility(View.GONE);
		}
		String title = mode.getTitle();
		// With no title the apartment name is used. If both are missing, the title stays empty.
		if (TextUtils.isEmpty(title) && mode.getApartmentInfoTo() != null) {
			title = mode.getApartmentInfoTo().getApartmentName();
		}
		((TextView) findViewById(R.id.house_title)).setText(title);
		String unit = "元/月";
		String type = "";
		// "0" is a sale priced in 万, while "1" is a whole rent and "2" a single-room rent, both
		// per month. Any other value leaves the type blank and the unit 元/月.
		if ("0".equals(mode.getPublishType())) {
			type = "房屋出售";
			unit = "万";
		} else if ("1".equals(mode.getPublishType())) {
			type = "整套出租";
		} else if ("2".equals(mode.getPublishType())) {
			type = "单间出租";
		}
		((TextView) findViewById(R.id.publish_type)).setText(type);
		// e.g. a price of 120 on a sale shows "120万", and 3000 on a whole rent shows "3000元/月".
		if (mode.getHousePrice() != null) {
			((TextView) findViewById(R.id.price)).setText(mode.getHousePrice() + unit);
		}
		if (mode.getPublishTime() != null) {
			((TextView) findViewById(R.id.publish_date)).setText(DateUtil.getDateTimeFormat("yyyy.MM.dd", mode.getPublishTime()));
		}
		String houseType = null;
		if (!TextUtils.isEmpty(mode.getHouseType())) {
			String[] s = mode.getHouseType().split("-");
			// "3-2-1" becomes "3室2厅1卫". Any other number of parts is shown as stored.
			houseType = s.length == 3 ? s[0] + "室" + s[1] + "厅" + s[2] + "卫" : mode.getHouseType();
		}
		setRow(R.id.row_house_type, R.id.house_type, houseType);
		setRow(R.id.row_area, R.id.house_area, mode.getHouseArea() == null ? null : mode.getHouseArea() + "㎡");
		String floor = null;
		if (!TextUtils.isEmpty(mode.getHouseFloor())) {
			String[] s = mode.getHouseFloor().split("-");
			// The first part is the total and the second is the floor, so "18-5" becomes
			// "第5层/共18层". Other shapes are shown as stored.
			floor = s.length == 2 ? "第" + s[1] + "层/共" + s[0] + "层" : mode.getHouseFloor();
		}
		setRow(R.id.row_floor, R.id.house_floor, floor);
		setRow(R.id.row_decoration, R.id.house_decoration, mode.getHouseDecoration());
		setRow(R.id.row_orientation, R.id.house_orientation, mode.getHouseOrientation());
		setRow(R.id.row_year, R.id.house_year, TextUtils.isEmpty(mode.getHouseYear()) ? null : mode.getHouseYear() + "年");
		setRow(R.id.row_rent_type, R.id.rent_type, mode.getRentType());
		setRow(R.id.row_phone, R.id.house_phone, mode.getHousePhone());
		if (!TextUtils.isEmpty(mode.getHouseDesc())) {
			((TextView) findViewById(R.id.house_desc)).setText(mode.getHouseDesc());
		}
		if (TextUtils.isEmpty(mode.getHousePhone())) {
			findViewById(R.id.btn_call).setVisibility(View.GONE);
		}
		// Edit is only made visible for the logged-in user whose sid matches the publisher's.
		if (mUserHelper.isLogin() && TextUtils.equals(mode.getPublishOwnerSid(), mUserHelper.getSid())) {
			findViewById(R.id.edit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 没有值的行不显示
	 */
	private void setRow(int rowId, int textId, String value) {
		// Null and "" both hide the whole row view, not just its text.
		if (TextUtils.isEmpty(value)) {
			findViewById(rowId).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(textId)).setText(value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.btn_call:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mode.getHousePhone())));
			break;
		case R.id.edit:
			// Clears the same draft key and selected images as a new publish does, so the edit
			// page starts from this listing instead of a leftover draft.
			ConfigUtil.saveString(sp, "property", "");
			Bimp.tempSelectBitmap.clear();
			// Whole rent is the fallback. "0" opens the sale page, "2" opens the roommates page,
			// and every other type, "1" included, opens the whole-rent page.
			Class<?> cls = PublishPerfectWholeRentActivity.class;
			if ("0".equals(mode.getPublishType())) {
				cls = PublishPerfectSaleInformationActivity.class;
			} else if ("2".equals(mode.getPublishType())) {
				cls = PublishPerfectRoommatesActivity.class;
			}
			Intent intent = new Intent(this, cls);
			intent.putExtra("mode", mode);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mPictureNo.setText((position + 1) + "/" + mTotal);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		mViewPager.clearOnPageChangeListeners();
		super.onDestroy();
	}

	@Override
	protected String toPageName() {
		return "租售详情";
	}
}
