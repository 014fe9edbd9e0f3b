package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Settings of the community web pages. Results arrive wrapped in MessageTo.
 */
public interface WebApi {
	/**
	 * The answer data is a single string inside MessageTo.
	 */
	@GET("/api/v1/web/loading/{apartmentSid}")
	public void loading(@Path("apartmentSid") String apartmentSid, Callback<MessageTo<String>> callback);
}
