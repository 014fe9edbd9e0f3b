package com.ixdetec.ibilin.app.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;
import com.ixdetec.ibilin.app.util.AndTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks local images (newest first, from MediaStore) in a grid with check marks.
 * Extras: "max_select_count" (int, default 9), "select_count_mode" (int, 0 single / 1 multi),
 * "default_list" (ArrayList&lt;String&gt; already chosen). Returns RESULT_OK with "select_result",
 * the ArrayList&lt;String&gt; of absolute paths.
 */
public class MultiImageSelectorActivity extends BaseActivity implements View.OnClickListener {

	private static final int COLUMNS = 3;

	/**
	 * Fallbacks only. getIntentData overwrites both with the extras or the same defaults before
	 * any view uses them.
	 */
	private int mMaxCount = 9;
	private int mMode = 1;
	/**
	 * Paths chosen so far, in the order they were tapped. This list object is the one put into the
	 * result intent.
	 */
	private ArrayList<String> mResultList = new ArrayList<String>();
	private List<String> mImageList = new ArrayList<String>();

	private TextView mCommit;
	private ImageGridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_image_selector);
		// onCreate reads the extras first, because findById uses the mode and the limit to show
		// the commit button and its counter. It then builds the grid and fills mImageList from
		// MediaStore. The grid adapter reads the selection in mResultList on every getView to draw
		// check marks, so each change to it is followed by notifyDataSetChanged. In single mode a
		// tap ends the screen with that one path. In multi mode taps toggle paths until commit
		// returns the list.
		getIntentData();
		findById();
		loadImages();
	}

	private void getIntentData() {
		mMaxCount = getIntent().getIntExtra("max_select_count", 9);
		mMode = getIntent().getIntExtra("select_count_mode", 1);
		// Pre-chosen paths are copied as given, and the limit is only checked when a tap adds a
		// path. So with 12 defaults and a limit of 9, the counter reads 12/9 and taps can only
		// remove.
		ArrayList<String> defaultList = getIntent().getStringArrayListExtra("default_list");
		if (defaultList != null) {
			mResultList.addAll(defaultList);
		}
	}

	private void findById() {
		mBack = findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		mCommit = (TextView) findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);
		// Single mode hides the commit button, since a tap already returns the result.
		mCommit.setVisibility(mMode == 1 ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setNumColumns(COLUMNS);
		grid.setEmptyView(findViewById(R.id.tv_empty));
		mAdapter = new ImageGridAdapter(this);
		mAdapter.setList(mImageList);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectImage(mImageList.get(position));
			}
		});
		updateCommit();
	}

	/**
	 * Every image in the shared storage, newest first; paths whose file is gone are left out.
	 */
	private void loadImages() {
		// Only JPEG and PNG entries are matched, and only the file path column is read, so column
		// 0 of each row is the path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA},
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[]{"image/jpeg", "image/png"},
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query can return null. The grid then stays empty and shows tv_empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					mImageList.add(path);
				}
			}
			cursor.close();
		}
		// Rows were added after the adapter was attached, so the grid is told to redraw once the
		// scan ends.
		mAdapter.notifyDataSetChanged();
	}

	private void selectImage(String path) {
		// Single mode drops any earlier choice, defaults included, and returns just this path.
		if (mMode == 0) {
			mResultList.clear();
			mResultList.add(path);
			commit();
			return;
		}
		// Unchecking comes before the limit test. With 9 of 9 chosen, a chosen image can still be
		// removed, while a new one only shows the toast and changes nothing.
		if (mResultList.contains(path)) {
			mResultList.remove(path);
		} else if (mResultList.size() >= mMaxCount) {
			AndTools.showToast(getThisContext(), "最多只能选择" + mMaxCount + "张图片");
			return;
		} else {
			mResultList.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateCommit();
	}

	private void updateCommit() {
		// For example, two chosen with the default limit reads 完成(2/9).
		mCommit.setText("完成(" + mResultList.size() + "/" + mMaxCount + ")");
	}

	private void commit() {
		Intent data = new Intent();
		// The result is RESULT_OK even when the list is empty, if commit is tapped with nothing
		// chosen.
		data.putStringArrayListExtra("select_result", mResultList);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// Back returns no data, so paths tapped on this screen are dropped.
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_commit:
				commit();
				break;
		}
	}

	@Override
	protected Context getThisContext() {
		return this;
	}

	@Override
	protected String toPageName() {
		return "选择图片";
	}

	private class ImageGridAdapter extends ModeListAdapter<String> {

		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_ic)
				.showImageOnFail(R.drawable.default_ic)
				.cacheInMemory(true).cacheOnDisk(false).build();
		private int mItemSize;

		public ImageGridAdapter(Context context) {
			super(context);
			// Each cell is a square one third of the screen width; 1080 px gives 360 px cells.
			mItemSize = getScreenWidthPixels(context) / COLUMNS;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new cells get the square size. A recycled cell keeps it and just has its image
			// and check mark rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_multi_image, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
			}
			String path = mList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
			mImageLoader.displayImage("file://" + path, image, mOptions);
			check.setVisibility(mMode == 1 ? View.VISIBLE : View.GONE);
			check.setImageResource(mResultList.contains(path) ? R.drawable.check_press_ic : R.drawable.check_ic);
			return convertView;
		}
	}
}
