/*
 * price and price2 are BigDecimal, and itemQty and status are ints that default to 0. comment is a
 * StoreItemCommentTo, which StoreOrderDetailTo also carries.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class StoreItemTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemSid;
	private String name;
	private String unit;
	private String images;
	private String content;
	private BigDecimal price;
	private BigDecimal price2;
	private int itemQty;
	private int status;
	private StoreItemCommentTo comment;

}
