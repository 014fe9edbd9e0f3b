/*
 * Three sid strings, userSid, apartmentSid and billSid, with accessors supplied by Lombok.
 */
package com.mivilia.ihome.module.bill;

import java.io.Serializable;

import lombok.Data;

@Data
public class PropertyBillPayParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userSid;
	private String apartmentSid;
	private String billSid;

}
