/*
 * Retrofit service for group buying. Lookups are GET with the sid in the path, and orders and
 * payment details post a JSON body. Replies are wrapped in MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.purchase.GroupPurchaseOrderParam;
import com.mivilia.ihome.module.purchase.GroupPurchaseOrderTo;
import com.mivilia.ihome.module.purchase.GroupPurchasePayInfoTo;
import com.mivilia.ihome.module.purchase.GroupPurchasePayParam;
import com.mivilia.ihome.module.purchase.GroupPurchaseTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Group buying: current purchases, orders and their pay info. Results arrive wrapped in MessageTo.
 */
public interface PurchaseApi {
	/**
	 * Takes only the community sid, as a path segment; the reply is a list of GroupPurchaseTo.
	 */
	@GET("/api/v1/purchase/find_group_purchase_data_by_apartment_sid_and_date/{apartmentSid}")
	public void findGroupPurchaseDataByApartmentSidAndDate(@Path("apartmentSid") String apartmentSid, Callback<MessageTo<List<GroupPurchaseTo>>> callback);

	/**
	 * One group purchase by its sid.
	 */
	@GET("/api/v1/purchase/find_group_purchase_by_sid/{purchaseSid}")
	public void findGroupPurchaseBySid(@Path("purchaseSid") String purchaseSid, Callback<MessageTo<GroupPurchaseTo>> callback);

	/**
	 * The order in GroupPurchaseOrderParam is the body; the created order returns as
	 * GroupPurchaseOrderTo.
	 */
	@POST("/api/v1/purchase/add_group_purchase_order")
	public void addGroupPurchaseOrder(@Body GroupPurchaseOrderParam param, Callback<MessageTo<GroupPurchaseOrderTo>> callback);

	/**
	 * Payment details for an order, given as GroupPurchasePayParam.
	 */
	@POST("/api/v1/purchase/pay_info")
	public void payInfo(@Body GroupPurchasePayParam param, Callback<MessageTo<GroupPurchasePayInfoTo>> callback);

	/**
	 * All orders of one user, keyed by the user sid in the path.
	 */
	@GET("/api/v1/purchase/find_group_purchase_order_by_user_sid/{userSid}")
	public void findGroupPurchaseOrderByUserSid(@Path("userSid") String userSid, Callback<MessageTo<List<GroupPurchaseOrderTo>>> callback);
}
