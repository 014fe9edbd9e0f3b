package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

/**
 * order Comment para obj
 * 
 */
@Data
public class OrderCommentParam implements Serializable {

	/**
	 * Fixed version id; changing it breaks deserialization of order comment params serialized with
	 * the current value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * order sid
	 */
	private String orderSid;
	/**
	 * item sid
	 */
	private String itemSid;
	/**
	 * user sid
	 */
	private String userSid;
	/**
	 * comment content
	 */
	private String content;
}
