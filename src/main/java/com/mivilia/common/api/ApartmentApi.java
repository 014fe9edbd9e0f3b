/*
 * Retrofit service for community-level data. Each method is asynchronous and returns nothing
 * itself; Retrofit calls the Callback with the payload wrapped in MessageTo, and path values are
 * filled into the URL.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.mivilia.ihome.module.apartment.ApartmentTagTreeTo;
import com.mivilia.ihome.module.apartment.HomeMenuTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Apartment settings, such as the home menu model of a community. Results arrive wrapped in MessageTo.
 */
public interface ApartmentApi {
	/**
	 * The sid is substituted into the URL path, so it travels as part of the address rather than
	 * in a body.
	 */
	@GET("/api/v1/apartment/find_model_by_sid/{sid}")
	public void findModelBySid(@Path("sid") String sid, Callback<MessageTo<HomeMenuTo>> callback);

	/**
	 * Needs no argument; the reply is a list of ApartmentInfoTo inside MessageTo.
	 */
	@GET("/api/v1/apartment/find_apartment_list")
	public void findApartmentList(Callback<MessageTo<List<ApartmentInfoTo>>> callback);

	/**
	 * Tag tree of one community, returned as a list of ApartmentTagTreeTo.
	 */
	@GET("/api/v1/apartment/find_apartment_tag_tree/{apartmentSid}")
	public void findApartmentTagTree(@Path("apartmentSid") String apartmentSid, Callback<MessageTo<List<ApartmentTagTreeTo>>> callback);
}
