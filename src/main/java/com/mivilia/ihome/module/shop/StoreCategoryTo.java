package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

/**
 * store category TO.
 * 
 */
@Data
public class StoreCategoryTo implements Serializable {

	/**
	 * Fixed version id; every field here is a String and may be null when unset.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * category code
	 */
	private String categoryCode;

	/**
	 * category image
	 */
	private String categoryImage;

	/**
	 * category name
	 */
	private String categoryName;

}
