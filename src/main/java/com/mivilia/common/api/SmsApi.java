/*
 * Declares one Retrofit POST that sends an SMS request body and reports a Boolean result
 * asynchronously.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.message.SmsParam;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface SmsApi {
    @POST("/api/v1/sms/send")
    public void send(@Body SmsParam smsParam, Callback<MessageTo<Boolean>> callback);
}
