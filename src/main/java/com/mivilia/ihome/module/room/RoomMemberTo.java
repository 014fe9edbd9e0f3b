/*
 * Serializable output with RoomMemberParam's member fields minus userSid, plus memberApp; Lombok
 * generates getters and setters.
 */
package com.mivilia.ihome.module.room;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

@Setter
@Getter
public class RoomMemberTo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String memberSid;
	private String apartmentSid;
	private String roomSid;
    private String memberTitle;
    private String memberName;
    private String memberBirthday;
    private int birthdayFlag;
    private String memberPhone;
    /**
     * A primitive, so it is 0 when never set.
     */
    private int memberApp;
}
