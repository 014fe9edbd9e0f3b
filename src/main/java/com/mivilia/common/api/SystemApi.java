/*
 * Declares one Retrofit POST that fetches group menu entries for the given parameter, returning a
 * list wrapped in MessageTo through an asynchronous Callback.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.system.GroupMenuParam;
import com.mivilia.ihome.module.system.GroupMenuTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface SystemApi {
    @POST("/api/v1/system/group_menu")
    public void findByUser(@Body GroupMenuParam param, Callback<MessageTo<List<GroupMenuTo>>> callback);
}
