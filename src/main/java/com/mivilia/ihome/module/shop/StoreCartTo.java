/*
 * price and price2 are BigDecimal, and images is a single String. buyQty, tag and valid are ints
 * that default to 0 when absent.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class StoreCartTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemSid;
	private String name;
	private BigDecimal price;
	private BigDecimal price2;
	private String images;
	private int buyQty;
	private int tag;
	private int valid;

}
