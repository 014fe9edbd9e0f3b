/*
 * Declares Retrofit POST endpoints for door keys: finding an owner's keys, asking for access and
 * uploading open-door records, each sending its parameter as the request body.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.key.KeyHistParam;
import com.mivilia.ihome.module.key.KeyTo;
import com.mivilia.ihome.module.key.OwnerKeyFindParam;
import com.mivilia.ihome.module.key.OwnerKeyRequestParam;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Every method returns void and takes a Callback, so Retrofit runs it asynchronously;
 * recordOpenDoor posts a whole list, so several records go in one request.
 */
public interface KeyApi {
	
	/**
	 * 找到钥匙
	 * @param param
	 * @param callback
	 */
	@POST("/api/v1/key/find")
	public void findOwnerKey(@Body OwnerKeyFindParam param,Callback<MessageTo<List<KeyTo>>> callback);

	/**
	 * 申请授权
	 * @param param
	 * @param callback
	 */
	@POST("/api/v1/key/request")
	public void requestKey(@Body OwnerKeyRequestParam param,Callback<MessageTo<Boolean>> callback);

	/**
	 * 记录开门记录
	 * @param param
	 * @param callback
	 */
	@POST("/api/v1/key/record")
	public void recordOpenDoor(@Body List<KeyHistParam> param,Callback<MessageTo<Boolean>> callback);
}
