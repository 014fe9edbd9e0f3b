package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Outside vendors: the cloud storage upload token. Results arrive wrapped in MessageTo.
 */
public interface VendorApi {
	/**
	 * Takes no parameters. The token arrives as a string inside MessageTo.
	 */
	@GET("/api/v1/vendor/get_qn_token")
	public void getQnToken(Callback<MessageTo<String>> callback);
}
