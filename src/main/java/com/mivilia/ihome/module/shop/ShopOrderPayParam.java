package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

/**
 * pay order param.
 */
@Data
public class ShopOrderPayParam implements Serializable {

	/**
	 * Fixed version id shared by serialized pay params; change only when the field layout changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * order sid
	 */
	private String orderSid;

	/**
	 * user sid
	 */
	private String userSid;

	/**
	 * apartment sid
	 */
	private String apartmentSid;
}
