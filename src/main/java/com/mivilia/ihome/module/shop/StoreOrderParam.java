/*
 * apartmentSid, userSid, phone, remark and address strings, plus an orderItems list of
 * StoreOrderItemParam.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StoreOrderParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String userSid;
	private String phone;
	private String remark;
	private String address;
	private List<StoreOrderItemParam> orderItems;

}
