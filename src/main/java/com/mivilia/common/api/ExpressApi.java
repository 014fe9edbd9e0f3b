/*
 * Retrofit service for parcel records. Reads and the delete and status change are GET requests
 * with their values in the URL path. Adding a parcel posts an ExpressParam body. Replies arrive
 * wrapped in MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.express.ExpressCompanyTo;
import com.mivilia.ihome.module.express.ExpressParam;
import com.mivilia.ihome.module.express.ExpressTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Parcel collection: an owner's parcels, the courier companies and appointments. Results arrive wrapped in MessageTo.
 */
public interface ExpressApi {
	/**
	 * Paged list: pageIndex is an int placed in the path after the owner sid.
	 */
	@GET("/api/v1/express/find_express_page_by_owner_sid/{ownerSid}/{pageIndex}")
	public void findExpressPageByOwnerSid(@Path("ownerSid") String ownerSid, @Path("pageIndex") int pageIndex, Callback<MessageTo<List<ExpressTo>>> callback);

	/**
	 * One parcel by its sid.
	 */
	@GET("/api/v1/express/get_express_info_by_sid/{expressSid}")
	public void getExpressInfoBySid(@Path("expressSid") String expressSid, Callback<MessageTo<ExpressTo>> callback);

	/**
	 * Courier companies, with no argument.
	 */
	@GET("/api/v1/express/find_express_company_list")
	public void findExpressCompanyList(Callback<MessageTo<List<ExpressCompanyTo>>> callback);

	/**
	 * ExpressParam is serialized as the JSON body; the stored parcel comes back as ExpressTo.
	 */
	@POST("/api/v1/express/add_express_info")
	public void addExpressInfo(@Body ExpressParam param, Callback<MessageTo<ExpressTo>> callback);

	/**
	 * A GET that deletes; its Void payload is read as null by the mapper in ApiClient, so success
	 * carries no data.
	 */
	@GET("/api/v1/express/del_express_info/{expressSid}")
	public void delExpressInfo(@Path("expressSid") String expressSid, Callback<MessageTo<Void>> callback);

	/**
	 * The new status is an int path segment, sent after the parcel sid.
	 */
	@GET("/api/v1/express/update_express_info/{expressSid}/{status}")
	public void updateExpressInfo(@Path("expressSid") String expressSid, @Path("status") int status, Callback<MessageTo<ExpressTo>> callback);
}
