/*
 * Serializable input for one room member, with user, member, apartment and room identifiers plus
 * title, name, birthday, flag and phone. Lombok generates the setters; the getters are
 * hand-written.
 */
package com.mivilia.ihome.module.room;

import lombok.Setter;

import java.io.Serializable;

@Setter
public class RoomMemberParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userSid;
	
	private String memberSid;
	
	private String apartmentSid;
	
	private String roomSid;
	
    private String memberTitle;
    private String memberName;
    /**
     * The birthday is a plain String, so no date format is checked here.
     */
    private String memberBirthday;
    /**
     * A primitive int, so an unset flag reads as 0 rather than null.
     */
    private int birthdayFlag;
    private String memberPhone;
    
	public String getUserSid() {
		return userSid;
	}
	public String getMemberSid() {
		return memberSid;
	}
	public String getApartmentSid() {
		return apartmentSid;
	}
	public String getRoomSid() {
		return roomSid;
	}
	public String getMemberTitle() {
		return memberTitle;
	}
	public String getMemberName() {
		return memberName;
	}
	public String getMemberBirthday() {
		return memberBirthday;
	}
	public int getBirthdayFlag() {
		return birthdayFlag;
	}
	public String getMemberPhone() {
		return memberPhone;
	}
	
}
