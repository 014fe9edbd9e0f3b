/*
 * Runs the phone-and-password sign-in screen for the apartment community stored in mHelper.
 * checking() validates the input, then login() posts a LoginParam with an MD5-hashed password
 * through UserApi. On success the returned user and apartment are saved through mUserHelper and
 * mHelper, and the push client id is sent by UploadDevice. MainActivity is then started and this
 * screen finishes with RESULT_OK. onResume re-reads the apartment name, so a community picked in
 * ApartmentListActivity appears on return.
 */
package com.ixdetec.ibilin.app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mivilia.ihome.module.owner.LoginParam;
import com.mivilia.ihome.module.owner.UserInfoTo;
import com.mivilia.library.utils.MD5;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainActivity;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.position.ApartmentListActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginUserActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private TextView tvApartment;
	private EditText etPhone;
	private EditText etPassWord;
	/**
	 * Holds the trimmed phone number of the latest login attempt; it is set only when login()
	 * runs.
	 */
	private String phoneNo = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_user);
		// The push client id read after a successful login comes from this manager. If the id is
		// still empty at that point, the device upload is skipped.
		PushManager.getInstance().initialize(this.getApplicationContext());
		findById();
		initData();

	}

	private void findById() {
		findViewById(R.id.back).setOnClickListener(this);
		tvApartment = (TextView) findViewById(R.id.tv_apartment);
		tvApartment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvApartment.getPaint().setAntiAlias(true);// 抗锯齿
		tvApartment.setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassWord = (EditText) findViewById(R.id.et_password);
		TextView tvForgetPwd = (TextView) findViewById(R.id.tv_forget_password);
		tvForgetPwd.setOnClickListener(this);

		tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tvForgetPwd.getPaint().setAntiAlias(true);//抗锯齿
		TextView btnLogin = (TextView) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		Button btnReg = (Button) findViewById(R.id.btn_register);
		btnReg.setOnClickListener(this);
	}

	/**
	 * Shows the stored apartment name, or a prompt to choose one when none is stored. It runs in
	 * both onCreate and onResume, so the label updates after returning from the apartment list.
	 */
	private void initData() {
		String tvName = mHelper.getApartmentName();
		if (!TextUtils.isEmpty(tvName)) {
			tvApartment.setText(tvName);
		} else {
			tvApartment.setText("请选择小区");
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
		// The chosen apartment is displayed by initData when onResume runs on return, not by a
		// result handler in this class.
		case R.id.tv_apartment:
			// 切换小区

			startActivityForResult(new Intent(this, ApartmentListActivity.class), 1);

			break;

		// Reset and register open only when a stored apartment with a non-null place exists;
		// otherwise a toast asks the user to choose a community.
		case R.id.tv_forget_password: //忘记密码
			//重置页面
			if(mHelper.getApartmentInfoTo() != null && mHelper.getApartmentInfoTo().getPlace() != null) {
				Intent intent = new Intent(this, ResetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}else{
				AndTools.showToast(this, "请选择小区");
			}

			break;
		case R.id.btn_register:
			// 注册
			if(mHelper.getApartmentInfoTo() != null && mHelper.getApartmentInfoTo().getPlace() != null) {
				Intent intent = new Intent(this, RegisterOneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}else{
				AndTools.showToast(this, "请选择小区");
			}
			break;
		// checking() returns true when something blocks the login, so login() runs only when it
		// returns false.
		case R.id.btn_login:
			// 登录
			if(!checking()){
				login();
			}


			break;
		}
	}
	/**
	 * Returns true and shows one toast for the first failing rule, in this order: empty phone,
	 * empty password, length not 11, no match for "1" plus ten digits, no stored apartment place.
	 * For example, "22345678901" passes the length test but fails the pattern. It returns false
	 * only when every rule passes.
	 */
	private boolean checking() {// 验证
		boolean result = true;
		if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			AndTools.showToast(this, "似乎您忘记输入手机号码了");
		} else if (TextUtils.isEmpty(etPassWord.getText().toString()
				.trim())) {
			AndTools.showToast(this, "似乎您忘记输入密码了");
		} else if (etPhone.getText().toString().trim().length() != 11) {
			AndTools.showToast(this, "糟糕！登录失败，输入的手机或密码似乎有问题");
		} else if (!etPhone.getText().toString().trim()
				.matches("^(1\\d{10})$")) {
			AndTools.showToast(this, "糟糕！登录失败，输入的手机或密码似乎有问题");
		} else{
			if(mHelper.getApartmentInfoTo() != null && mHelper.getApartmentInfoTo().getPlace() != null) {
				result = false;
			}else{
				AndTools.showToast(this, "请选择小区");
			}
		}
		return result;
	}

	private void login() {
		// Both values are trimmed, so leading and trailing spaces in the password are dropped
		// before hashing.
		phoneNo = etPhone.getText().toString().trim();
		String pwd = etPassWord.getText().toString().trim();
	// A non-null place is assured because checking() returned false just before, so
	// getPlace().getUid() below does not meet null.
	final ApartmentInfoTo apartmentInfoTo = mHelper.getApartmentInfoTo();

		LoginParam loginparam = new LoginParam();
		loginparam.setUid(apartmentInfoTo.getPlace().getUid());
		loginparam.setApartmentSid(mHelper.getSid());
		loginparam.setPhoneNo(phoneNo);
		// getBytes() uses the platform default charset, and the MD5 of those bytes is sent instead
		// of the plain password.
		byte[] bytes = pwd.getBytes();
		loginparam.setPwd(MD5.getMD5(bytes));
		final UserApi api = ApiClient.create(UserApi.class);
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		// Both callbacks dismiss this dialog with dismissAllowingStateLoss, which does not throw
		// if the activity state has already been saved.
		dialogFragment.show(getSupportFragmentManager(), "");
		api.login(loginparam, new HttpCallback<MessageTo<UserInfoTo>>(this) {

			@Override
			public void success(MessageTo<UserInfoTo> msg, Response response) {
				dialogFragment.dismissAllowingStateLoss();
				// A success code of 0 means the login was accepted. Any other value shows the
				// server message and leaves the screen open.
				if (msg.getSuccess() == 0) {
					// The apartment captured before the request gets the sid returned by the
					// server and is written back through mHelper.
					apartmentInfoTo.setApartmentSid(msg.getData().getApartmentSid());
					mUserHelper.updateUser(msg.getData());
					mUserHelper.updateLogin(true);
					mHelper.updateApartment(apartmentInfoTo);
					String cid = PushManager.getInstance().getClientid(getThisContext());
					// If the push id is not yet available, the upload is skipped and the login
					// still completes.
					if (!TextUtils.isEmpty(cid)) {
						UploadDevice(msg.getData().getSid(), cid);
					}
					Intent intent = new Intent(getThisContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					// RESULT_OK reports the login to a caller that started this screen for a
					// result, and finish() removes the login screen.
					setResult(RESULT_OK);
					finish();
				} else {
					AndTools.showToast(getThisContext(),
							msg.getMessage());
				}

			}

			@Override
			public void failure(RetrofitError retrofitError) {
				dialogFragment.dismissAllowingStateLoss();
				// After the dialog is dismissed, the shared HttpCallback error handling still
				// runs.
				super.failure(retrofitError);
			}
		});
	}

	/**
	 * Sends the push id, owner sid, apartment sid, app version and package name; latitude and
	 * longitude are added only when the stored place has a location. The reply is ignored.
	 * getVersion() must parse as a float, such as "1.2"; "1.2.3" makes parseFloat throw
	 * NumberFormatException.
	 */
	private void UploadDevice(String id, String cid) {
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
				new HttpCallback<MessageTo<DeviceTo>>(LoginUserActivity.this) {
					@Override
					public void success(MessageTo<DeviceTo> msg,
							Response response) {
					}

				});
	}

	/**
	 * Acts only when a view loses focus. For the et_phones id it runs checkMobile, whose toast is
	 * the only effect.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (!hasFocus) {
			switch (id) {
			case R.id.et_phones:
				if (checkMobile()) {
				}
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Applies the same phone rules as checking(), with a separate length message. It returns true
	 * after a toast on failure and false when the number is valid.
	 */
	private boolean checkMobile() {
		boolean result = true;
		if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			AndTools.showToast(this, "似乎您忘记输入手机号码了");
		} else if (etPhone.getText().toString().trim().length() != 11) {
			AndTools.showToast(this, "请输入正确的11位手机号码");
		} else if (!etPhone.getText().toString().trim()
				.matches("^(1\\d{10})$")) {
			AndTools.showToast(this, "糟糕！登录失败，输入的手机或密码似乎有问题");
		} else {
			result = false;
		}

		return result;
	}

	@Override
	protected Context getThisContext() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);

	}


}
