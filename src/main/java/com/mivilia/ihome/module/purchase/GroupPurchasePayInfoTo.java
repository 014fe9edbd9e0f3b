/*
 * Serializable result carrying a name, a money value and a list of PayPartnerTo entries, with
 * Lombok-generated getters and setters.
 */
package com.mivilia.ihome.module.purchase;

import com.mivilia.ihome.module.bill.PayPartnerTo;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

@Setter
@Getter
public class GroupPurchasePayInfoTo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Held as a String, so no numeric format or scale is enforced here.
	 */
	private String money;

	private List<PayPartnerTo> payPartners;
}
