/*
 * Carries a cart request: apartment and user sids plus an item list whose entries are
 * string-to-string maps, with Lombok @Data generating accessors.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * cart param.
 */
@Data
public class StoreCartParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * apartment Sid.
	 */
	private String apartmentSid;

	/**
	 * user sid
	 */
	private String userSid;

	/**
	 * items list.
	 */
	private List<Map<String, String>> itemList;
}
