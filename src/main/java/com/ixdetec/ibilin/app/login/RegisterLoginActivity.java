/*
 * Finishes registration by collecting a nickname, a house number and a role. These are combined
 * with the phone, password, invite code and verify code cached in SharedPreferences sp. nextStep
 * posts a RegisterParam through UserApi; on success it clears those cached values, stores the
 * returned user and logged-in flag, uploads the push id and opens MainActivity. Going back also
 * clears the cache. Before HouseNoActivity opens, the nickname is saved to sp, while the house
 * number comes in as the apartmentTag extra.
 */
package com.ixdetec.ibilin.app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.CommonApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.UserApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.mivilia.ihome.module.common.DeviceParam;
import com.mivilia.ihome.module.common.DeviceTo;
import com.mivilia.ihome.module.owner.RegisterParam;
import com.mivilia.ihome.module.owner.UserInfoTo;
import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;
import com.ixdetec.ibilin.app.util.SmoothCheckBox;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterLoginActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView tvApartment;
	private EditText etNickName;
	private SmoothCheckBox btnHost, btnTenant;
	/**
	 * Role code sent in RegisterParam, as set in onClick: 0 for checkbox01 (the default), 2 for
	 * btn_host and 1 for btn_tenant.
	 */
	private int type = 0;   //业主   1 租客   2  管家
	/**
	 * It starts checked to match the default type of 0.
	 */
	private SmoothCheckBox  mCheckHost;
	private TextView mHouseNo;
	private String mPassWord="";
	private String mPhoneNumber="";
	private String inviteCodeStr = "";// 邀请码
	private String verifyCodeStr = "";// 验证码
	private String strApartmentTag;
	private ApartmentInfoTo apartmentInfoTo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_login);
		PushManager.getInstance().initialize(this.getApplicationContext());
		findById();
		getIntentData();
		initDatas();
	}
	/**
	 * Reads the cached registration values from sp, with "" for absent keys, and the house-number
	 * tag from the launching intent. It must run before initDatas, which displays strApartmentTag.
	 */
	private void getIntentData() {
		mPassWord = ConfigUtil.getString(sp, "password", "");
		mPhoneNumber = ConfigUtil.getString(sp, "phone_number", "");
		strApartmentTag = getIntent().getStringExtra("apartmentTag");
		inviteCodeStr = ConfigUtil.getString(sp, "inviteCode", "");
		verifyCodeStr = ConfigUtil.getString(sp, "verifyCode", "");
	}
	private void findById() {
		findViewById(R.id.back).setOnClickListener(this);
		tvApartment = (TextView)findViewById(R.id.tv_apartment);
		tvApartment.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvApartment.setPaintFlags(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
		tvApartment.getPaint().setAntiAlias(true);// 抗锯齿
		btnHost = (SmoothCheckBox) findViewById(R.id.btn_host);
		btnHost.setOnClickListener(this);
		btnTenant = (SmoothCheckBox) findViewById(R.id.btn_tenant);
		btnTenant.setOnClickListener(this);
		Button btnNextStep = (Button)findViewById(R.id.btn_nextStep);
		btnNextStep.setOnClickListener(this);
		
		etNickName = (EditText)findViewById(R.id.et_nickname);
		mHouseNo = (TextView)findViewById(R.id.et_house_no);
		mHouseNo.setOnClickListener(this);
		mCheckHost = (SmoothCheckBox)findViewById(R.id.checkbox01);
		mCheckHost.setChecked(true, false);
		mCheckHost.setOnClickListener(this);
		
		
	}
	
	/**
	 * The apartmentInfoTo cached here is later used by the house-number click and by nextStep for
	 * the place and apartment sid.
	 */
	private void initDatas() {
		
		apartmentInfoTo = mHelper.getApartmentInfoTo();
		tvApartment.setText(mHelper.getApartmentName());
		String strNickName = ConfigUtil.getString(sp, "nick_name", "");
		if(!TextUtils.isEmpty(strNickName)) {
			etNickName.setText(strNickName);
		}
		if(!TextUtils.isEmpty(strApartmentTag)) {
			mHouseNo.setText(strApartmentTag);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);

			break;
		case R.id.tv_apartment:
			Intent intent = new Intent(this, ApartmentListActivity.class);
			intent.putExtra("value", "14");
			startActivity(intent);

			break;
		case R.id.et_house_no://门牌号
			Intent anIntent = new Intent(getThisContext(), HouseNoActivity.class);
			// The typed nickname is saved to sp so that initDatas, which runs only from onCreate,
			// can refill the field.
			ConfigUtil.saveString(sp, "nick_name", etNickName.getText().toString());
			anIntent.putExtra("apartmentSid", apartmentInfoTo .getApartmentSid());
			startActivity(anIntent);

			break;
		// The three role boxes act as a single choice: each click sets type and leaves only the
		// clicked box checked.
		case R.id.checkbox01:
			type = 0;
			mCheckHost.setChecked(true, false);
			btnHost.setChecked(false, false);
			btnTenant.setChecked(false, false);
			break;
		case R.id.btn_host:
			type = 2;
			mCheckHost.setChecked(false, false);
			btnHost.setChecked(true, false);
			btnTenant.setChecked(false, false);
			break;
		case R.id.btn_tenant:
			type = 1;
			mCheckHost.setChecked(false, false);
			btnHost.setChecked(false, false);
			btnTenant.setChecked(true, false);
			break;
		case R.id.btn_nextStep:
			if(!checking()) {
				nextStep();
			}
			
			break;
		}
	}
	/**
	 * Clearing the cache first means an abandoned registration leaves empty cached values behind.
	 */
	@Override
	public void onBackPressed() {
		clearCache();
		super.onBackPressed();
	}
	/**
	 * Writes empty strings instead of removing keys; with getIntentData's "" default, the two
	 * cases read the same.
	 */
	private void clearCache() {
		ConfigUtil.saveString(sp, "password", "");
		ConfigUtil.saveString(sp, "phone_number", "");
		ConfigUtil.saveString(sp, "nick_name", "");
		ConfigUtil.saveString(sp, "inviteCode", "");
		ConfigUtil.saveString(sp, "verifyCode", "");
	}
	
	/**
	 * Returns true to block, checking an empty nickname first and then an empty house number. The
	 * cached phone and password are not checked here.
	 */
	private boolean checking() {
		boolean result = true;
		Log.d("mPhoneNumber", ""+mPhoneNumber);
		if(TextUtils.isEmpty(etNickName.getText())) {
			AndTools.showToast(this, "似乎您忘记输入昵称了");
		}else if(TextUtils.isEmpty(mHouseNo.getText())){
			AndTools.showToast(this, "请选择您的门牌号");
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * The password is sent as read from sp, with no hashing in this method. The place comes from
	 * the apartmentInfoTo cached in initDatas.
	 */
	private void nextStep() {
		RegisterParam param = new RegisterParam();
		param.setMobileNo(mPhoneNumber);
		param.setNo(mHouseNo.getText().toString());
		param.setNickname(etNickName.getText().toString());
		param.setPwd(mPassWord);
		param.setApartmentSid(mHelper.getSid());
		param.setType(type);
		param.setInviteCode(inviteCodeStr);
		param.setVerifyCode(verifyCodeStr);
		param.setPlaceTo(apartmentInfoTo.getPlace());
		
		final UserApi api = ApiClient.create(UserApi.class);
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "");
		api.register(param, new HttpCallback<MessageTo<UserInfoTo>>(this) {
			@Override
			public void success(MessageTo<UserInfoTo> msg, Response response) {
				dialogFragment.dismissAllowingStateLoss();
				// On success the cache is cleared first, then the returned apartment sid is copied
				// into mHelper's apartment object and the user and login flag are stored.
				if(msg.getSuccess() == 0) {
					clearCache();
					mHelper.getApartmentInfoTo().setApartmentSid(msg.getData().getApartmentSid());
					mUserHelper.updateUser(msg.getData());
					mUserHelper.updateLogin(true);
					
					
					String cid = PushManager.getInstance().getClientid(getThisContext());
					if (!TextUtils.isEmpty(cid)) {
						uploadDevice(msg.getData().getSid(), cid);
					}
				
					
					
					Intent intent = new Intent(getThisContext(), MainActivity.class);
					// With CLEAR_TOP, if a MainActivity is already in the task, the activities
					// above it, including this one, are closed. Otherwise a new one is started on
					// top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}else{
					AndTools.showToast(getThisContext(), msg.getMessage());
				}
			}
			@Override
			public void failure(RetrofitError retrofitError) {
				dialogFragment.dismissAllowingStateLoss();
				super.failure(retrofitError);
			}
		});
	}
	
	@Override
	protected Context getThisContext() {
		return this;
	}
	
	/**
	 * Matches the login screen's device upload: location is added only when the place has one, and
	 * getVersion() must parse as a float, or parseFloat throws.
	 */
	private void uploadDevice(String id, String cid) {
		DeviceParam deviceParam = new DeviceParam();
		deviceParam.setApartmentSid(mHelper.getSid());
		deviceParam.setOwnerSid(id);
		ApartmentInfoTo apartmentInfoTo = mHelper.getApartmentInfoTo();
		if(apartmentInfoTo.getPlace() != null && apartmentInfoTo.getPlace().getLocation() != null) {
			deviceParam.setDeviceLat(apartmentInfoTo.getPlace().getLocation().getLat());
			deviceParam.setDeviceLng(apartmentInfoTo.getPlace().getLocation().getLng());
		}
		deviceParam.setDeviceToken(cid);
		deviceParam.setDeviceType("android");
		deviceParam.setAppVersion(Float.parseFloat(getVersion()));
		deviceParam.setAppIdentifier(getPackageName());

		CommonApi api = ApiClient.create(CommonApi.class);
		api.updateOwnerDeviceInfo(deviceParam,
				new HttpCallback<MessageTo<DeviceTo>>(RegisterLoginActivity.this) {
					@Override
					public void success(MessageTo<DeviceTo> msg,
							Response response) {
					}

				});
	}

}
