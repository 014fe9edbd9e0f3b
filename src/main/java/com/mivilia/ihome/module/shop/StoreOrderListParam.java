/*
 * apartmentSid and userSid strings, with an int pageIndex that is 0 when not set.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

/**
 * order List Param.
 */
@Data
public class StoreOrderListParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;

	private String userSid;

	private int pageIndex;
}
