package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.query.HomeQueryTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * The entries of the home query page. Results arrive wrapped in MessageTo.
 */
public interface QueryApi {
	/**
	 * Takes no parameters, so the entries are the same for every apartment.
	 */
	@GET("/api/v1/query/get_home_query_info")
	public void getHomeQueryInfo(Callback<MessageTo<List<HomeQueryTo>>> callback);
}
