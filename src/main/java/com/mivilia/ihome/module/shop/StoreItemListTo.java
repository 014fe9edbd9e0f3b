package com.mivilia.ihome.module.shop;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * item List Page TO.
 * 
 */
@Data
public class StoreItemListTo implements Serializable {

	/**
	 * Fixed version id; prices are BigDecimal to keep exact decimal amounts, and itemQty defaults
	 * to zero.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * item sid
	 */
	private String itemSid;

	/**
	 * item name
	 */
	private String name;

	/**
	 * price2
	 */
	private BigDecimal price2;

	/**
	 * price
	 */
	private BigDecimal price;

	/**
	 * item qty
	 */
	private int itemQty;

	/**
	 * item images
	 */
	private String images;

}
