/*
 * Four int counters, newNeighborPostQty, newNoticeQty, newPurchaseQty and newMsgQty, each 0 until
 * set.
 */
package com.mivilia.ihome.module.common;

import java.io.Serializable;

import lombok.Data;

@Data
public class TipTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int newNeighborPostQty;
	private int newNoticeQty;
	private int newPurchaseQty;
	private int newMsgQty;

}
