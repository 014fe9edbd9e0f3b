/*
 * Five string fields for one pay partner entry. PropertyBillPayInfoTo holds a list of them as
 * payPartners.
 */
package com.mivilia.ihome.module.bill;

import java.io.Serializable;

import lombok.Data;

@Data
public class PayPartnerTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String payPartner;
	private String payName;
	private String payDesc;
	private String payIcon;
	private String payUrl;

}
