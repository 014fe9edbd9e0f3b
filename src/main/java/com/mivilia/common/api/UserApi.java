/*
 * Retrofit service for resident accounts. Logins, registration, codes, resets and profile changes
 * post a JSON body. The lookups, invite check and icon change are GET with values in the path.
 * Replies arrive wrapped in MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.owner.FindVerCodeParam;
import com.mivilia.ihome.module.owner.LoginParam;
import com.mivilia.ihome.module.owner.RegVerCodeParam;
import com.mivilia.ihome.module.owner.RegisterParam;
import com.mivilia.ihome.module.owner.ResetPwdParam;
import com.mivilia.ihome.module.owner.UserBasicParam;
import com.mivilia.ihome.module.owner.UserInfoTo;
import com.mivilia.ihome.module.owner.UserVerificationParam;
import com.mivilia.ihome.module.owner.UserVerificationTo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Resident accounts: login, registration, password reset and profile. Results arrive wrapped in MessageTo.
 */
public interface UserApi {
	/**
	 * Both the user sid and the phone go into the path, in that order.
	 */
	@GET("/api/v1/user/find_user_info/{userSid}/{phone}")
	public void findUserInfo(@Path("userSid") String userSid, @Path("phone") String phone, Callback<MessageTo<UserInfoTo>> callback);

	/**
	 * Credentials in LoginParam are the body; the account returns as UserInfoTo.
	 */
	@POST("/api/v1/user/login")
	public void login(@Body LoginParam param, Callback<MessageTo<UserInfoTo>> callback);

	/**
	 * Registration also returns the account as UserInfoTo.
	 */
	@POST("/api/v1/user/register")
	public void register(@Body RegisterParam param, Callback<MessageTo<UserInfoTo>> callback);

	/**
	 * Asks for a registration code; the reply payload is a String.
	 */
	@POST("/api/v1/user/send_register_verification_code")
	public void sendRegisterVerificationCode(@Body RegVerCodeParam param, Callback<MessageTo<String>> callback);

	/**
	 * Checks an invite code against one community; both are path segments.
	 */
	@GET("/api/v1/user/verify_invite_code/{inviteCode}/{apartmentSid}")
	public void verifyInviteCode(@Path("inviteCode") String inviteCode, @Path("apartmentSid") String apartmentSid, Callback<MessageTo<String>> callback);

	/**
	 * Asks for a code used to recover a password.
	 */
	@POST("/api/v1/user/send_find_password_verification_code")
	public void sendFindPasswordVerificationCode(@Body FindVerCodeParam param, Callback<MessageTo<String>> callback);

	/**
	 * Resets the password from ResetPwdParam and returns the account.
	 */
	@POST("/api/v1/user/reset")
	public void reset(@Body ResetPwdParam param, Callback<MessageTo<UserInfoTo>> callback);

	/**
	 * Updates basic profile fields and returns the changed account.
	 */
	@POST("/api/v1/user/update_user_info")
	public void updateUserInfo(@Body UserBasicParam param, Callback<MessageTo<UserInfoTo>> callback);

	/**
	 * Sends verification details and gets a UserVerificationTo back.
	 */
	@POST("/api/v1/user/verify_user_info")
	public void verifyUserInfo(@Body UserVerificationParam param, Callback<MessageTo<UserVerificationTo>> callback);

	/**
	 * A GET that changes the icon, with user sid and key both in the path; the updated account
	 * returns.
	 */
	@GET("/api/v1/user/update_owner_icon/{userSid}/{key}")
	public void updateOwnerIcon(@Path("userSid") String userSid, @Path("key") String key, Callback<MessageTo<UserInfoTo>> callback);
}
