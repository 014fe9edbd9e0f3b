/*
 * Retrofit service for endpoints several features share. GET methods carry their identifier as a
 * URL path segment. POST methods send their parameter object as a JSON body written by the Jackson
 * converter. Every reply comes to the Callback wrapped in MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.common.AdInfoTo;
import com.mivilia.ihome.module.common.DeviceParam;
import com.mivilia.ihome.module.common.DeviceTo;
import com.mivilia.ihome.module.common.NoticeTo;
import com.mivilia.ihome.module.common.TipParam;
import com.mivilia.ihome.module.common.TipTo;
import com.mivilia.ihome.module.message.OwnerMessageTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Shared endpoints: ads of a community, home tip counts, the owner's device record, the app's newest version, notices and the owner's messages. Results arrive wrapped in MessageTo.
 */
public interface CommonApi {
	/**
	 * The ads for one community, as a list of AdInfoTo.
	 */
	@GET("/api/v1/common/find_ad_list_info_by_apartment_sid/{apartmentSid}")
	public void findAdListInfoByApartmentSid(@Path("apartmentSid") String apartmentSid, Callback<MessageTo<List<AdInfoTo>>> callback);

	/**
	 * TipParam goes out as the JSON body; the tip data returns as one TipTo.
	 */
	@POST("/api/v1/common/get_app_tip_info_data")
	public void getAppTipInfoData(@Body TipParam param, Callback<MessageTo<TipTo>> callback);

	/**
	 * Sends the device details in DeviceParam; the reply carries a DeviceTo.
	 */
	@POST("/api/v1/common/update_owner_device_info")
	public void updateOwnerDeviceInfo(@Body DeviceParam param, Callback<MessageTo<DeviceTo>> callback);

	/**
	 * The version comes back as a plain String inside MessageTo; deviceType is placed in the path.
	 */
	@GET("/api/v1/common/get_app_version/{deviceType}")
	public void getAppVersion(@Path("deviceType") String deviceType, Callback<MessageTo<String>> callback);

	/**
	 * Notices for one community, as a list.
	 */
	@GET("/api/v1/common/find_notice_list_by_apartment_sid/{apartmentSid}")
	public void findNoticeListByApartmentSid(@Path("apartmentSid") String apartmentSid, Callback<MessageTo<List<NoticeTo>>> callback);

	/**
	 * Messages addressed to one owner, keyed by the owner sid in the path.
	 */
	@GET("/api/v1/common/find_message_list_by_owner_sid/{ownerSid}")
	public void findMessageListByOwnerSid(@Path("ownerSid") String ownerSid, Callback<MessageTo<List<OwnerMessageTo>>> callback);
}
