/*
 * Declares Retrofit POST endpoints for rooms seen by a steward: reading room detail and lists,
 * editing room info, and removing or editing room members. Each takes one parameter object as the
 * body and answers through an asynchronous Callback wrapped in MessageTo.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.room.RoomInfoParam;
import com.mivilia.ihome.module.room.RoomMemberParam;
import com.mivilia.ihome.module.room.RoomMemberTo;
import com.mivilia.ihome.module.room.StewardRoomInfoTo;
import com.mivilia.ihome.module.room.StewardRoomParam;
import com.mivilia.ihome.module.room.StewardRoomTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface RoomApi {
    @POST("/api/v1/room/steward_detail")
    public void findStewardRoomInfo(@Body StewardRoomParam param,Callback<MessageTo<StewardRoomInfoTo>> callback);

    @POST("/api/v1/room/update_room_info")
    public void updateRoomInfo(@Body RoomInfoParam param,Callback<MessageTo<StewardRoomInfoTo>> callback);

    @POST("/api/v1/room/steward")
    public void findStewardRoom(@Body StewardRoomParam param,Callback<MessageTo<List<StewardRoomTo>>> callback);

    /**
     * With Void as the type, only the MessageTo wrapper matters; there is no payload to read.
     */
    @POST("/api/v1/room/del_room_member")
    public void delRoomMember(@Body RoomMemberParam param,Callback<MessageTo<Void>> callback);

    @POST("/api/v1/room/update_room_member")
    public void updateRoomMember(@Body RoomMemberParam param,Callback<MessageTo<RoomMemberTo>> callback);
}
