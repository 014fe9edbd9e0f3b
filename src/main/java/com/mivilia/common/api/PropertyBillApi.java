/*
 * Declares the Retrofit endpoints for property bills: one GET reads a bill by two path ids, and
 * POSTs fetch payment info, release a bill, list bills and pull report data. Each method returns
 * void and hands a MessageTo-wrapped result to its Callback, so every call runs asynchronously.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.bill.PropertyBillItemReportParam;
import com.mivilia.ihome.module.bill.PropertyBillItemReportTo;
import com.mivilia.ihome.module.bill.PropertyBillParam;
import com.mivilia.ihome.module.bill.PropertyBillPayInfoTo;
import com.mivilia.ihome.module.bill.PropertyBillPayParam;
import com.mivilia.ihome.module.bill.PropertyBillReleaseParam;
import com.mivilia.ihome.module.bill.PropertyBillReportParam;
import com.mivilia.ihome.module.bill.PropertyBillReportTo;
import com.mivilia.ihome.module.bill.PropertyBillTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PropertyBillApi {
    /**
     * The sid and userSid arguments fill the matching path segments by name, and Retrofit
     * URL-encodes them before sending.
     */
    @GET("/api/v1/propertybill/{sid}/{userSid}")
    public void getBill(@Path("sid") String sid,@Path("userSid") String userSid,Callback<MessageTo<PropertyBillTo>> callback);

    @POST("/api/v1/propertybill/info")
    public void findBillPayInfo(@Body PropertyBillPayParam param, Callback<MessageTo<PropertyBillPayInfoTo>> callback);

    /**
     * Release yields a plain String payload, not a bill object.
     */
    @POST("/api/v1/propertybill/release")
    public void releasePropertyBill(@Body PropertyBillReleaseParam param, Callback<MessageTo<String>> callback);

    /**
     * The list call and the report calls below take a parameter object in the body, so filters
     * travel as fields, not as path or query values.
     */
    @POST("/api/v1/propertybill/list")
    public void findByBillList(@Body PropertyBillParam param, Callback<MessageTo<List<PropertyBillTo>>> callback);

    @POST("/api/v1/propertybill/report_item_list")
    public void findByReportList(@Body PropertyBillReportParam param,Callback<MessageTo<List<PropertyBillReportTo>>> callback);

    @POST("/api/v1/propertybill/report_group_item")
    public void reportItem(@Body PropertyBillItemReportParam param,Callback<MessageTo<List<PropertyBillItemReportTo>>> callback);

    /**
     * This takes the same parameter type and returns the same result type as reportItem; only the
     * endpoint path differs.
     */
    @POST("/api/v1/propertybill/report_apartment_count")
    public void reportItemApartmentCount(@Body PropertyBillItemReportParam param,Callback<MessageTo<List<PropertyBillItemReportTo>>> callback);
}
