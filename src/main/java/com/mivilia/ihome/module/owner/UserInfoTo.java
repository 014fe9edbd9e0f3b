/*
 * UserInfoHelper saves it as fastjson JSON in preferences and hands out an empty instance when
 * none is saved.
 */
package com.mivilia.ihome.module.owner;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserInfoTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;
	private String apartmentSid;
	private String image;
	private String familyName;
	private String name;
	private String phone;
	private String no;
	private String verificationTag;

}
