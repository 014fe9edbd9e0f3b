/*
 * orderSid, purchaseSid and purchaseTitle, an int purchaseQty, and money and payStatus, both held
 * as strings rather than numbers.
 */
package com.mivilia.ihome.module.purchase;

import java.io.Serializable;

import lombok.Data;

@Data
public class GroupPurchaseOrderTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderSid;
	private String purchaseSid;
	private String purchaseTitle;
	private int purchaseQty;
	private String money;
	private String payStatus;

}
