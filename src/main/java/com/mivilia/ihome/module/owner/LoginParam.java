/*
 * Four strings, uid, apartmentSid, phoneNo and pwd, with Lombok-generated accessors, equals and
 * hashCode.
 */
package com.mivilia.ihome.module.owner;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String apartmentSid;
	private String phoneNo;
	private String pwd;

}
