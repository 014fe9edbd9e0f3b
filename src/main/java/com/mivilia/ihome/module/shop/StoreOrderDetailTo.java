/*
 * Holds one order line: an int itemQty, a BigDecimal itemPrice and a StoreItemCommentTo.
 * StoreOrderMainTo keeps a list of these as details.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class StoreOrderDetailTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemSid;
	private String name;
	private String images;
	private int itemQty;
	private BigDecimal itemPrice;
	private StoreItemCommentTo commentTo;

}
