/*
 * Nine strings, among them sid, ownerSid, ownerNo, ownerPhone, visitorName, visitorCarNo and
 * endDate, which is text rather than a Date.
 */
package com.mivilia.ihome.module.visitor;

import java.io.Serializable;

import lombok.Data;

@Data
public class VisitorCardParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;
	private String ownerSid;
	private String ownerNo;
	private String ownerPhone;
	private String apartName;
	private String apartAddress;
	private String visitorName;
	private String visitorCarNo;
	private String endDate;

}
