package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

/**
 * comment Param
 */
@Data
public class ShopCommentParam implements Serializable {

	/**
	 * Fixed version id; pageIndex is a primitive int, so an unset value defaults to zero.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * item sid
	 */
	private String itemSid;

	/**
	 * page index
	 */
	private int pageIndex;
}
