/*
 * orderSid, a Date createdOn, an int orderStatus, an orderRemark string, and a details list of
 * StoreOrderDetailTo lines.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class StoreOrderMainTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderSid;
	private Date createdOn;
	private int orderStatus;
	private String orderRemark;
	private List<StoreOrderDetailTo> details;

}
