/*
 * Retrofit service for house listings; both calls post a JSON body and get MessageTo-wrapped
 * replies.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.house.HouseListParam;
import com.mivilia.ihome.module.house.HouseParam;
import com.mivilia.ihome.module.house.HouseTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * House rent and sale listings. Results arrive wrapped in MessageTo.
 */
public interface HouseApi {
	/**
	 * The filter in HouseListParam is the body; listings return as a list of HouseTo.
	 */
	@POST("/api/v1/house/find_all_house_info")
	public void findAllHouseInfo(@Body HouseListParam param, Callback<MessageTo<List<HouseTo>>> callback);

	/**
	 * Publishes the listing in HouseParam and returns it as HouseTo.
	 */
	@POST("/api/v1/house/publish_house_info")
	public void publishHouseInfo(@Body HouseParam param, Callback<MessageTo<HouseTo>> callback);
}
