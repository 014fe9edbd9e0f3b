/*
 * Retrofit service that creates a visitor pass from a JSON body and returns it wrapped in
 * MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.visitor.VisitorCardParam;
import com.mivilia.ihome.module.visitor.VisitorCardTo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Visitor passes. Results arrive wrapped in MessageTo.
 */
public interface VisitorApi {
	/**
	 * VisitorCardParam is the body; the created pass returns as VisitorCardTo.
	 */
	@POST("/api/v1/visitor/add_visitor_card")
	public void addVisitorCard(@Body VisitorCardParam param, Callback<MessageTo<VisitorCardTo>> callback);
}
