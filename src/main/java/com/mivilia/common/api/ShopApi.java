/*
 * Retrofit service for the shop. Only the category lookup is a GET, with the community sid in its
 * path. All other methods post a parameter object as JSON. StoreCartParam serves both reading and
 * changing the cart, and ShopOrderPayParam serves paying, cancelling and confirming an order.
 * Replies come wrapped in MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.OrderCommentParam;
import com.mivilia.ihome.module.shop.ShopCommentParam;
import com.mivilia.ihome.module.shop.ShopOrderPayParam;
import com.mivilia.ihome.module.shop.ShopPayInfoTo;
import com.mivilia.ihome.module.shop.StoreCartParam;
import com.mivilia.ihome.module.shop.StoreCartTo;
import com.mivilia.ihome.module.shop.StoreCategoryTo;
import com.mivilia.ihome.module.shop.StoreItemCommentTo;
import com.mivilia.ihome.module.shop.StoreItemListParam;
import com.mivilia.ihome.module.shop.StoreItemListTo;
import com.mivilia.ihome.module.shop.StoreItemParam;
import com.mivilia.ihome.module.shop.StoreItemTo;
import com.mivilia.ihome.module.shop.StoreOrderListParam;
import com.mivilia.ihome.module.shop.StoreOrderMainTo;
import com.mivilia.ihome.module.shop.StoreOrderParam;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The convenience shop: categories, goods, comments, cart, orders and pay info. Results arrive wrapped in MessageTo.
 */
public interface ShopApi {
	/**
	 * Categories of one community's shop, as a list of StoreCategoryTo.
	 */
	@GET("/api/v1/shop/find_by_apartment/{apartmentSid}")
	public void findByApartment(@Path("apartmentSid") String apartmentSid, Callback<MessageTo<List<StoreCategoryTo>>> callback);

	/**
	 * Goods selected by StoreItemListParam, as list entries.
	 */
	@POST("/api/v1/shop/find_store_item_list")
	public void findStoreItemList(@Body StoreItemListParam param, Callback<MessageTo<List<StoreItemListTo>>> callback);

	/**
	 * Full details of one item, as StoreItemTo.
	 */
	@POST("/api/v1/shop/find_by_item")
	public void findByItem(@Body StoreItemParam param, Callback<MessageTo<StoreItemTo>> callback);

	/**
	 * Comments on an item, as a list.
	 */
	@POST("/api/v1/shop/find_comment")
	public void findComment(@Body ShopCommentParam param, Callback<MessageTo<List<StoreItemCommentTo>>> callback);

	/**
	 * Reads the cart; the reply has the same list type as updateCart.
	 */
	@POST("/api/v1/shop/get_cart")
	public void getCart(@Body StoreCartParam param, Callback<MessageTo<List<StoreCartTo>>> callback);

	/**
	 * Changes the cart and returns it as a list of StoreCartTo.
	 */
	@POST("/api/v1/shop/update_cart")
	public void updateCart(@Body StoreCartParam param, Callback<MessageTo<List<StoreCartTo>>> callback);

	/**
	 * Places an order from StoreOrderParam; the created order returns as StoreOrderMainTo.
	 */
	@POST("/api/v1/shop/add_order")
	public void addOrder(@Body StoreOrderParam param, Callback<MessageTo<StoreOrderMainTo>> callback);

	/**
	 * Pay details for an order, as ShopPayInfoTo.
	 */
	@POST("/api/v1/shop/pay_info")
	public void payInfo(@Body ShopOrderPayParam param, Callback<MessageTo<ShopPayInfoTo>> callback);

	/**
	 * The user's orders that StoreOrderListParam selects.
	 */
	@POST("/api/v1/shop/find_order_list")
	public void findOrderList(@Body StoreOrderListParam param, Callback<MessageTo<List<StoreOrderMainTo>>> callback);

	/**
	 * Cancels with the same body as payInfo and returns the changed order.
	 */
	@POST("/api/v1/shop/cancel_order")
	public void cancelOrder(@Body ShopOrderPayParam param, Callback<MessageTo<StoreOrderMainTo>> callback);

	/**
	 * Confirms with the same body and returns the changed order.
	 */
	@POST("/api/v1/shop/confirm_order")
	public void confirmOrder(@Body ShopOrderPayParam param, Callback<MessageTo<StoreOrderMainTo>> callback);

	/**
	 * Adds a comment to an ordered item and returns it as StoreItemCommentTo.
	 */
	@POST("/api/v1/shop/add_order_comment")
	public void addOrderComment(@Body OrderCommentParam param, Callback<MessageTo<StoreItemCommentTo>> callback);
}
