/*
 * Seven strings plus an int type (0 when unset) and a nested PlaceTo. The phone field here is
 * named mobileNo, whereas the other param types use phoneNo.
 */
package com.mivilia.ihome.module.owner;

import com.mivilia.ihome.module.apartment.PlaceTo;

import java.io.Serializable;

import lombok.Data;

@Data
public class RegisterParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mobileNo;
	private String no;
	private String nickname;
	private String pwd;
	private String apartmentSid;
	private String inviteCode;
	private String verifyCode;
	private int type;
	private PlaceTo placeTo;

}
