/*
 * itemSid, an int buyQty, and price as a float, unlike the BigDecimal prices of StoreItemTo.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

@Data
public class StoreOrderItemParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemSid;
	private int buyQty;
	private float price;

}
