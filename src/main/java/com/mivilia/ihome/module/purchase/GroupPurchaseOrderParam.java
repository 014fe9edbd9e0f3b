/*
 * purchaseSid, purchaseOwner and three contact strings, with an int purchaseQty that is 0 unless
 * set.
 */
package com.mivilia.ihome.module.purchase;

import java.io.Serializable;

import lombok.Data;

@Data
public class GroupPurchaseOrderParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String purchaseSid;
	private String purchaseOwner;
	private int purchaseQty;
	private String contactName;
	private String contactPhone;
	private String contactAddress;

}
