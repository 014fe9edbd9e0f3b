/*
 * Seven strings. imageData is one String, and visitorName, visitorCarNo, apartName, apartAddress
 * and endDate match the fields of VisitorCardParam.
 */
package com.mivilia.ihome.module.visitor;

import java.io.Serializable;

import lombok.Data;

@Data
public class VisitorCardTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardNo;
	private String visitorName;
	private String visitorCarNo;
	private String imageData;
	private String apartName;
	private String apartAddress;
	private String endDate;

}
