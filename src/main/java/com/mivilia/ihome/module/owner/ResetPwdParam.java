/*
 * apartmentSid, phoneNo, pwd and verifyCode strings, with Lombok-generated getters, setters,
 * equals and hashCode.
 */
package com.mivilia.ihome.module.owner;

import java.io.Serializable;

import lombok.Data;

@Data
public class ResetPwdParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String phoneNo;
	private String pwd;
	private String verifyCode;

}
