/*
 * Retrofit service for nearby shops. Reads are GET requests with their values in the path, and
 * comments are posted as a JSON body. Most replies are MessageTo-wrapped, except the phone-call
 * record.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.store.StoreCommentParam;
import com.mivilia.ihome.module.store.StoreCommentTo;
import com.mivilia.ihome.module.store.StoreTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Nearby shops and their comments. The phone call record answers with no wrapper.
 */
public interface StoreApi {
	/**
	 * Paged shop list: community sid first, then the int page.
	 */
	@GET("/api/v1/store/find_list_by_apartment_sid/{apartmentSid}/{pageIndex}")
	public void findListByApartmentSid(@Path("apartmentSid") String apartmentSid, @Path("pageIndex") int pageIndex, Callback<MessageTo<List<StoreTo>>> callback);

	/**
	 * Paged comments of one shop, keyed by the shop sid.
	 */
	@GET("/api/v1/store/find_store_comment_by_sid/{aroundSid}/{pageIndex}")
	public void findStoreCommentBySid(@Path("aroundSid") String aroundSid, @Path("pageIndex") int pageIndex, Callback<MessageTo<List<StoreCommentTo>>> callback);

	/**
	 * Callback<Void> reads the whole body through the Void deserializer in ApiClient, so success
	 * always delivers null.
	 */
	@GET("/api/v1/store/update_call_phone_by_sid/{aroundSid}")
	public void updateCallPhoneBySid(@Path("aroundSid") String aroundSid, Callback<Void> callback);

	/**
	 * Adds a comment and returns the stored StoreCommentTo.
	 */
	@POST("/api/v1/store/add_comment")
	public void addComment(@Body StoreCommentParam param, Callback<MessageTo<StoreCommentTo>> callback);
}
