/*
 * Holds name, money as a String rather than a number, apartmentName, roomNo and a list of
 * PayPartnerTo entries.
 */
package com.mivilia.ihome.module.bill;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PropertyBillPayInfoTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String money;
	private String apartmentName;
	private String roomNo;
	private List<PayPartnerTo> payPartners;

}
