/*
 * Serializable input carrying a room and user identifier, three tags and a remark; Lombok
 * generates setters and the getters are hand-written.
 */
package com.mivilia.ihome.module.room;

import lombok.Setter;

import java.io.Serializable;

@Setter
public class RoomInfoParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roomSid;
    private String userSid;
    /**
     * The tags are boxed Integer, so an unset tag stays null rather than 0, and unboxing it
     * without a check throws.
     */
    private Integer babyTag;
    private Integer olderTag;
    private Integer petTag;
    private String remark;
    
	public String getRoomSid() {
		return roomSid;
	}
	public String getUserSid() {
		return userSid;
	}
	public Integer getBabyTag() {
		return babyTag;
	}
	public Integer getOlderTag() {
		return olderTag;
	}
	public Integer getPetTag() {
		return petTag;
	}
	public String getRemark() {
		return remark;
	}
	
}
