/*
 * Lets the user tick pictures from the device's image store and writes the result into the shared
 * Bimp.tempSelectBitmap. The limit is the "number" extra and includes pictures chosen earlier.
 * onCreate seeds mSelected with the paths already in that list and loads every image path, newest
 * first, into mImageList. The grid adapter reads both lists to draw each cell and its tick. Taps
 * toggle paths in mSelected, and the finish button rebuilds the shared list and returns to the
 * publish screen picked by "flag".
 */
package com.ixdetec.ibilin.app.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.PublishPerfectRoommatesActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.PublishPerfectSaleInformationActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.PublishPerfectWholeRentActivity;
import com.ixdetec.ibilin.app.photo.util.Bimp;
import com.ixdetec.ibilin.app.photo.util.ImageItem;
import com.ixdetec.ibilin.app.photo.util.PublicWay;
import com.ixdetec.ibilin.app.util.AndTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册:勾选本机图片(连同已选的最多"number"张),完成后写入Bimp.tempSelectBitmap,
 * 再按"flag"回到发布页(发布页重建时从草稿"property"恢复表单)
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private List<String> mImageList = new ArrayList<>();
	private List<String> mSelected = new ArrayList<>();
	private int mNumber;
	private String mFlag;
	private Button mBtnFinish;
	private AlbumAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		PublicWay.activityList.add(this);
		// Defaults to 9 when no limit is passed; earlier picks count against it because mSelected
		// starts with them.
		mNumber = getIntent().getIntExtra("number", 9);
		mFlag = getIntent().getStringExtra("flag");
		for (ImageItem item : Bimp.tempSelectBitmap) {
			mSelected.add(item.getImagePath());
		}
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mBtnFinish = (Button) findViewById(R.id.btn_finish);
		mBtnFinish.setOnClickListener(this);
		GridView mGridView = (GridView) findViewById(R.id.album_grid);
		mGridView.setEmptyView(findViewById(R.id.album_tip));
		mAdapter = new AlbumAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		loadImages();
		updateFinish();
	}

	/**
	 * 本机图片,新的在前
	 */
	private void loadImages() {
		// Only the file path column is requested, so column 0 below is that path. A null cursor
		// leaves the list empty and the grid shows album_tip.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mImageList.add(cursor.getString(0));
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void updateFinish() {
		// With 2 ticked and a limit of 9 the button reads 完成(2/9).
		mBtnFinish.setText("完成(" + mSelected.size() + "/" + mNumber + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mImageList.get(position);
		// Unticking is always allowed and the limit is checked only when adding. With 9 of 9
		// ticked, tapping an unticked cell shows a toast and changes nothing.
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mNumber) {
			AndTools.showToast(this, "最多只能选择" + mNumber + "张图片");
			return;
		} else {
			mSelected.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btn_finish:
			// Items already in the shared list keep their order and bitmap if still ticked.
			// Removing their paths from mSelected leaves only new picks for the second loop to
			// decode. Example: shared [A, B] with A unticked and C ticked gives mSelected [B, C];
			// the first loop keeps B, the second decodes C, and the result is [B, C].
			List<ImageItem> list = new ArrayList<>();
			for (ImageItem item : Bimp.tempSelectBitmap) {
				if (mSelected.remove(item.getImagePath())) {
					list.add(item);
				}
			}
			for (String path : mSelected) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				// Decoded to at most 1000 px on the longest side; an undecodable file leaves the
				// bitmap null.
				item.setBitmap(Bimp.getBitmap(path));
				list.add(item);
			}
			// Cleared and refilled in place, because GalleryActivity and the other screens read
			// this same static list.
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.addAll(list);
			setResult(RESULT_OK);
			backToPublish(this, mFlag);
			break;
		}
	}

	/**
	 * 按"flag"重新打开发布页(whole 整套出租, roommate 找室友, sale 出售),其上的相册页一并关闭
	 */
	static void backToPublish(Activity activity, String flag) {
		// A null or unknown flag falls back to the whole-rent screen. FLAG_ACTIVITY_CLEAR_TOP
		// removes screens above an existing publish screen in the task, and finish ends the caller
		// either way.
		Class<?> cls = PublishPerfectWholeRentActivity.class;
		if ("roommate".equals(flag)) {
			cls = PublishPerfectRoommatesActivity.class;
		} else if ("sale".equals(flag)) {
			cls = PublishPerfectSaleInformationActivity.class;
		}
		Intent intent = new Intent(activity, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the add in onCreate, so the shared list does not keep a destroyed screen.
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected String toPageName() {
		return "相册";
	}

	private class AlbumAdapter extends BaseAdapter {

		/**
		 * Side of each square cell: a quarter of the screen width less 10 px. For example, 1080 px
		 * gives (1080 - 10) / 4 = 267 px.
		 */
		private int mSize = (getScreenWidthPixels(AlbumActivity.this) - 10) / 4;
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_ic)
				.cacheInMemory(true).considerExifParams(true).build();

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.list_item_album, parent, false);
				// The size is set only when a row is inflated; recycled rows keep it.
				convertView.findViewById(R.id.album_image).setLayoutParams(new RelativeLayout.LayoutParams(mSize, mSize));
			}
			String path = mImageList.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.album_image), mOptions);
			((ImageView) convertView.findViewById(R.id.album_check)).setImageResource(
					mSelected.contains(path) ? R.drawable.check_press_ic : R.drawable.check_ic);
			return convertView;
		}
	}
}
