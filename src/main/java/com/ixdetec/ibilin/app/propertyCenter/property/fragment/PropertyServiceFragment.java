/*
 * Builds and sends a new service request of one category: a text description, a chosen service
 * type and up to four photos. The category sid in the intent picks the type number, hint and icon.
 * The chosen ServiceTypeTo and a combined type name label the choice, and draft text is stored
 * under "note" in sp while the user goes to pick a category. Photo paths live in the static
 * Constant.pathList, which the album picker, the camera, the image viewer and the uploader all
 * read and write. Thumbnails are kept in llLayout ahead of the add button and tips view. On
 * submit, photos are first uploaded one by one with a fetched token; complete() counts finished
 * uploads and posts the request once all have reported.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HomeApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.VendorApi;
import com.mivilia.common.widget.UploadImage;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.home.ServiceMainTo;
import com.mivilia.ihome.module.home.ServiceRequestParam;
import com.mivilia.ihome.module.home.ServiceTypeTo;
import com.mivilia.library.utils.ConfigUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.wefika.flowlayout.FlowLayout;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseFragment;
import com.ixdetec.ibilin.app.common.ShowImageActivity;
import com.ixdetec.ibilin.app.constant.Constant;
import com.ixdetec.ibilin.app.propertyCenter.property.CallPropertyActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.ChoiceCategoryActivity;
import com.ixdetec.ibilin.app.selector.MultiImageSelectorActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.DialogShowUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Doubles as the click listener for its own buttons and as the completion handler for every photo
 * upload started in pictureSubmit.
 */
public class PropertyServiceFragment extends BaseFragment implements View.OnClickListener, UpCompletionHandler {

	private TextView mCategoryName,mNote;
	private EditText etContents;
	private FlowLayout llLayout;
	private ImageView ivAddImage ;
	/**
	 * Upload keys joined as "key;key;...;", built up by complete() and trimmed of the last ";" in
	 * submissionSubmit.
	 */
	private StringBuilder imageUrls = new StringBuilder();
	/**
	 * Number of upload completions received for the current submission, compared against the
	 * thumbnail count.
	 */
	private int count = 0;
	private ImageView mCategoryIcon;
	private ServiceTypeTo mServiceType;
	private TextView tvTips;
	/**
	 * Holds the single path the camera is told to write to, so the result handler can find the new
	 * photo.
	 */
	private List<String> mCameraPaths = new ArrayList<>();
	// 提报类型 1 投诉建议 2 维修报修 3 其他服务
	private int mType = 0;
	private String mCategorySid= "";
	private String mAllTypeName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mRootView = inflater.inflate(R.layout.fragment_propertyservice, container, false);
		findById(mRootView);
		getIntentData();
		setIntentData();
		initDatas();
		return mRootView;
	}

	private void findById(View view) {
		mCategoryName = (TextView) view.findViewById(R.id.category_name);// 提报项
		etContents = (EditText) view.findViewById(R.id.et_contents);// 故障情况
		mCategoryIcon = (ImageView)view.findViewById(R.id.image);
		ivAddImage = (ImageView) view.findViewById(R.id.iv_add_image);
		ivAddImage.setOnClickListener(this);
		// Same square size as the thumbnails, so the add button lines up with them in the flow
		// layout.
		ivAddImage.setLayoutParams(getLayoutParam());
		view.findViewById(R.id.btn_submit).setOnClickListener(this);
		tvTips = (TextView) view.findViewById(R.id.tv_tips);
		llLayout = (FlowLayout) view.findViewById(R.id.ll_image);
		mNote = (TextView)view.findViewById(R.id.tv_tip);
		view.findViewById(R.id.layout_choice).setOnClickListener(this);
	}

	private void getIntentData() {
		mCategorySid = getActivity().getIntent().getStringExtra("categorySid");
		mAllTypeName = getActivity().getIntent().getStringExtra("allTypeName");
		mServiceType = (ServiceTypeTo)getActivity().getIntent().getSerializableExtra("serviceType");
		// Maps the three known category sids to type 1, 2 or 3 with a matching hint and icon; any
		// other sid leaves mType at 0 and the defaults in place.
		if (TextUtils.equals(mCategorySid, "7D2B996C-12EC-4CD4-8499-B453E96AF11F")) {
			mCategoryName.setHint("请选择相应的投诉分类");
			mCategoryIcon.setBackgroundResource(R.drawable.choice_category_complaint_icon);
			mType = 1;
		} else if (TextUtils.equals(mCategorySid, "C733AA3D-32FA-4F5B-B299-061044661DC0")) {
			mType = 2;
			mCategoryName.setHint("请选择相应的报修分类");
			mCategoryIcon.setBackgroundResource(R.drawable.choice_category_repair_icon);
		} else if (TextUtils.equals(mCategorySid, "9098ED29-072D-4653-A37D-3C2F6DF80861")) {
			mType = 3;
			mCategoryName.setHint("请选择相应的服务分类");
			mCategoryIcon.setBackgroundResource(R.drawable.choice_category_service_icon);
		}
	}

	@SuppressLint("SetTextI18n")
	private void setIntentData() {
		if (mServiceType != null) {
			// The service type name is prefixed with mAllTypeName when one was passed, otherwise
			// shown alone.
			if (!TextUtils.isEmpty(mAllTypeName)) {
				mCategoryName.setText(mAllTypeName + mServiceType.getTypeName());
			} else {
				mCategoryName.setText(mServiceType.getTypeName());
			}
		}
	}

	private void initDatas() {
		etContents.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@SuppressLint("SetTextI18n")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining-character counter: 120 typed characters give 500 - 120 = 380. It
				// updates only on edits, not when the view first appears.
				mNote.setText("还可以输入" + (500 - s.length()) + "字");
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Rebuilds thumbnails from the static path list, so photos picked before leaving for the
		// category screen reappear when this fragment is recreated.
		if (Constant.pathList.size() > 0) {
			clearView();
			if (Constant.pathList != null && Constant.pathList.size() > 0) {
				for (String s : Constant.pathList) {
					addImageView(s);
				}
			}
		}
		// Restores the draft description saved before opening the category chooser.
		String mStr = ConfigUtil.getString(sp, "note", "");
		if (!TextUtils.isEmpty(mStr)) {
			etContents.setText(mStr);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			//提交
			case R.id.btn_submit:
				// checking() returns true when something is missing, so this branch runs only when
				// both description and service type are present.
				if (!checking()) {
					// Each submission counts and collects its own uploads, not those of a failed one before it.
					count = 0;
					imageUrls.setLength(0);
					// The layout always ends with the add button and tips view, so child count
					// minus 2 is the number of photo thumbnails; with none, the request is sent
					// directly.
					if (llLayout.getChildCount() - 2 > 0) {
						pictureSubmit();
					} else {
						submissionSubmit();
					}
				}
				break;
			//选择提交项
			case R.id.layout_choice:
				// Keeps the typed description so it survives the round trip to
				// ChoiceCategoryActivity.
				if (!TextUtils.isEmpty(etContents.getText())) {
					ConfigUtil.saveString(sp, "note", etContents.getText().toString());
				}
				Intent intent = new Intent(getThisContext(), ChoiceCategoryActivity.class);
				intent.putExtra("type", mType);
				intent.putExtra("categorySid", mCategorySid);
				startActivity(intent);
				break;
			//添加图片
			case R.id.iv_add_image:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// From API 23 on, the picker opens only if all three permissions are already
					// granted. If any is missing, all three are requested and this tap does not
					// open the picker.
					if (ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| ActivityCompat.checkSelfPermission(getThisContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// 申请权限
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA}, 1);
						}
					} else {
						tvTips.setVisibility(View.GONE);
						submissionShowDialog();
					}
				} else {
					tvTips.setVisibility(View.GONE);
					submissionShowDialog();
				}
				break;
		}
	}

	/**
	 * Drops every thumbnail and re-adds the add button and tips view as the last two children,
	 * which the child-count arithmetic elsewhere depends on.
	 */
	private void clearView() {
		llLayout.removeAllViewsInLayout();
		llLayout.addView(ivAddImage, llLayout.getChildCount());
		llLayout.addView(tvTips, llLayout.getChildCount());
		ivAddImage.setVisibility(View.VISIBLE);
		tvTips.setVisibility(View.GONE);
	}

	/**
	 * 检查是否填写完全
	 * @return true 或 false
	 */
	private boolean checking() {
		// Checks the description first, then the type, and shows a toast for the first one that is
		// missing.
		boolean result = true;
		if (TextUtils.isEmpty(etContents.getText().toString())) {
			AndTools.showToast(getThisContext(), "您的提报描述为空，请输入描述已便于您的提报被准确处理");
		} else if (mServiceType == null) {
			AndTools.showToast(getThisContext(), "您的提报分类未选择，请选择分类以便于您的提报被高效处理");
		} else {
			result = false;
		}
		return result;
	}


	/**
     * 图片提交
     */
    private void pictureSubmit() {
        VendorApi api = ApiClient.create(VendorApi.class);
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getFragmentManager(),"");
		// A token is fetched first because every upload below needs it. If the response code is
		// not 0, the dialog closes and nothing is uploaded.
		api.getQnToken(new HttpCallback<MessageTo<String>>(getThisContext()) {
			@Override
			public void success(MessageTo<String> result, Response response) {
				dialogFragment.dismissAllowingStateLoss();
				if (result.getSuccess() == 0) {
					String token = result.getData();
					UploadManager uploadManager=new UploadManager();
					// Uploads every path in Constant.pathList, while complete() compares against
					// the thumbnail count, so the list and the thumbnails must hold the same
					// number of photos.
					for (String s : Constant.pathList) {
						String mPath = UploadImage.getImageUri(s);
						// Each photo gets a random UUID as its upload key, and that key is what
						// complete() receives and records.
						uploadManager.put(mPath, UUID.randomUUID().toString(), token, PropertyServiceFragment.this, null);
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
	 * 提报创建
	 */
	private void submissionSubmit() {
		ServiceRequestParam param = new ServiceRequestParam();
		param.setApartmentSid(mHelper.getSid());
		param.setOwnerSid(mUserHelper.getSid());
		param.setServiceDesc(etContents.getText().toString());
		param.setTypeName(mServiceType.getTypeName());
		param.setTypeSid(mServiceType.getTypeSid());
		// Removes the trailing separator, e.g. "a;b;" becomes "a;b". With no uploads the buffer is
		// empty and no images are set.
		if (imageUrls.toString().endsWith(";")) {
			param.setServiceImages(imageUrls.toString().substring(0, imageUrls.toString().lastIndexOf(";")));
		}
		param.setServiceCategory(mServiceType.getCategorySid());
		HomeApi api = ApiClient.create(HomeApi.class);
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getFragmentManager(),"");
		api.addServiceRequest(param, new HttpCallback<MessageTo<ServiceMainTo>>(getThisContext()) {
			@Override
			public void success(MessageTo<ServiceMainTo> msg, Response response) {
				dialogFragment.dismissAllowingStateLoss();
				if (msg.getSuccess() == 0) {
					// On success the shared photo list and the saved draft are cleared, so the
					// next request starts empty. CLEAR_TOP returns to an existing
					// CallPropertyActivity if it is in the stack.
					Constant.pathList.clear();
					ConfigUtil.saveString(sp, "note", "");
					Intent intent = new Intent(getActivity(), CallPropertyActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", 1);
					intent.putExtra("categorySid", mCategorySid);
					intent.putExtra("value", "0");
					startActivity(intent);
				}
			}
			@Override
			public void failure(RetrofitError error) {
				dialogFragment.dismissAllowingStateLoss();
				super.failure(error);
			}
		});
	}

	@Override
	protected Context getThisContext() {
		return getActivity();
	}

	private void submissionShowDialog() {
		DialogShowUtils.ImageDialogShow(getThisContext(), new DialogShowUtils.Callback() {
			@Override
			public void callAlbum() {
				Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
				// 是否显示照相
				intent.putExtra("show_camera", false);
				// 要多大的数量
				intent.putExtra("max_select_count", 4);
				// 选择模式
				intent.putExtra("select_count_mode", 1);
				if (Constant.pathList.size() > 0) {
					// Passes the current selection so the picker opens with it already marked; its
					// result replaces the whole list.
					intent.putExtra("default_list", Constant.pathList);
				}
				startActivityForResult(intent, 811);
			}

			@Override
			public void callCamera() {
				DialogShowUtils.openCamera(getActivity(), new DialogShowUtils.CallbackCamera() {
					@Override
					public void openCamera(Intent intentCamera, String path) {
						// Only the newest camera path is kept; it is read back under request code
						// 10011.
						mCameraPaths.clear();
						mCameraPaths.add(path);
						startActivityForResult(intentCamera, 10011);
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 811:
					clearView();
					Constant.pathList.clear();
					// An album result replaces both the shared path list and the thumbnails,
					// because clearView ran first.
					Constant.pathList.addAll(data.getStringArrayListExtra("select_result"));
					for (String s : Constant.pathList) {
						getDisplayImage(s);
					}
					break;
				case 10011:
					Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// A camera result appends one photo to the existing list, unlike the album,
					// which replaces it.
					if(contentUri != null && mCameraPaths.size() > 0){
						Constant.pathList.add(mCameraPaths.get(0));
						getDisplayImage(mCameraPaths.get(0));
					}else{
						Toast.makeText(getThisContext(), "sdcard无效或没有插入", Toast.LENGTH_LONG).show();
					}
					break;
				// Request code 411 closes the hosting activity.
				case 411:
					getActivity().finish();
					break;
			}
		} else if (resultCode == 10086 && requestCode == 1234) {
			String mDeletePath = data.getStringExtra("path");
			// Removal goes through the iterator so the list can shrink while it is walked.
			for (Iterator<String> iterator = Constant.pathList.iterator(); iterator.hasNext(); ) {
				String s = iterator.next();
				if(mDeletePath.equals(s)){
					iterator.remove();
				}
			}
			llLayout.removeAllViewsInLayout();
			llLayout.addView(ivAddImage, llLayout.getChildCount());
			llLayout.addView(tvTips, llLayout.getChildCount());
			ivAddImage.setVisibility(View.VISIBLE);
			tvTips.setVisibility(View.GONE);
			if (Constant.pathList.size() > 0) {
				for (String s : Constant.pathList) {
					addImageView(s);
				}
			}
		}
	}
	/**
 	* 照相/从相册选择后获取绝对路径加载显示
 	* @param path 绝对路径
 	*/
	private void getDisplayImage(String path) {
		addImageView(path);
	}

	private void addImageView(String path) {
		// The full-size file is decoded and then shown scaled into the square cell.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageBitmap(bitmap);
		image.setLayoutParams(getLayoutParam());
		image.setTag(path);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowImageActivity.class);
				intent.putExtra("path", v.getTag().toString());
				startActivityForResult(intent, 1234);
			}
		});
		// Inserted just before the add button and tips view, so those stay last.
		llLayout.addView(image, llLayout.getChildCount() - 2);
		// Children are the photos plus 2. The fourth photo makes 6, which hides the add button;
		// with three photos (5 children) it stays visible, matching the picker's limit of 4.
		if (llLayout.getChildCount() > 5) {
			ivAddImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
		// Called once for each upload, with that upload's key.
		imageUrls.append(s);
		imageUrls.append(";");
		count++;
		// When the last of the thumbnail-count uploads reports, the request is posted; e.g. with 3
		// photos the third completion triggers submissionSubmit.
		if (count == llLayout.getChildCount() - 2) {
			submissionSubmit();
		}
	}

	public FlowLayout.LayoutParams getLayoutParam() {
		// Four square cells per row after 120 px of padding: a 1080 px screen gives (1080 - 120) /
		// 4 = 240 px per side, plus 10 px right and top margins.
		int width = getScreenWidthPixels(getActivity()) - 120;
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width / 4, width / 4);
		params.rightMargin = 10;
		params.topMargin = 10;
		return params;
	}

}
