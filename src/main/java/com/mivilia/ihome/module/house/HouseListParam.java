/*
 * filter, apartmentSid and ownerSid strings, with an int pageIndex that is 0 when unset.
 */
package com.mivilia.ihome.module.house;

import java.io.Serializable;

import lombok.Data;

@Data
public class HouseListParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filter;
	private String apartmentSid;
	private String ownerSid;
	private int pageIndex;

}
