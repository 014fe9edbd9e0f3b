/*
 * unitPrice and unitPrice2 are floats and reminTime is a String. The shop types use BigDecimal for
 * their prices instead.
 */
package com.mivilia.ihome.module.purchase;

import java.io.Serializable;

import lombok.Data;

@Data
public class GroupPurchaseTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String purchaseSid;
	private String purchaseTitle;
	private String purchaseDesc;
	private int purchaseQty;
	private String purchaseImage;
	private String reminTime;
	private float unitPrice;
	private float unitPrice2;

}
