/*
 * Retrofit service for property service requests. Type lookups and single-request reads are GET
 * with path values, and searches and new requests post a parameter body. Replies come wrapped in
 * MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.home.ServiceFindParam;
import com.mivilia.ihome.module.home.ServiceMainTo;
import com.mivilia.ihome.module.home.ServiceRequestParam;
import com.mivilia.ihome.module.home.ServiceTypeTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Property service requests (complaint, repair, service) and their types. Results arrive wrapped in MessageTo.
 */
public interface HomeApi {
	/**
	 * Path order is category first, then community sid; category is an int.
	 */
	@GET("/api/v1/home/find_service_type_info_by_apartment_and_category/{category}/{apartmentSid}")
	public void findServiceTypeInfoByApartmentAndCategory(@Path("category") int category, @Path("apartmentSid") String apartmentSid, Callback<MessageTo<List<ServiceTypeTo>>> callback);

	/**
	 * The filter travels as a ServiceFindParam JSON body; matches return as a list of
	 * ServiceMainTo.
	 */
	@POST("/api/v1/home/find_service_info_by_owner_and_type")
	public void findServiceInfoByOwnerAndType(@Body ServiceFindParam param, Callback<MessageTo<List<ServiceMainTo>>> callback);

	/**
	 * Creates a request from the body; the created record returns as ServiceMainTo.
	 */
	@POST("/api/v1/home/add_service_request")
	public void addServiceRequest(@Body ServiceRequestParam param, Callback<MessageTo<ServiceMainTo>> callback);

	/**
	 * One request by its sid.
	 */
	@GET("/api/v1/home/get_service_info_by_sid/{serviceSid}")
	public void getServiceInfoBySid(@Path("serviceSid") String serviceSid, Callback<MessageTo<ServiceMainTo>> callback);
}
