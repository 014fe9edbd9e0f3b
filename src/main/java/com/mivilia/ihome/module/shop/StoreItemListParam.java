/*
 * Query parameters for a paged item list filtered by apartment and category.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

/**
 * item List Param.
 */
@Data
public class StoreItemListParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;

	private String categoryCode;

	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int pageIndex;
}
