package com.mivilia.ihome.module.shop;

import com.mivilia.ihome.module.bill.PayPartnerTo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * shop pay info
 * 
 */
@Data
public class ShopPayInfoTo implements Serializable {

	/**
	 * Fixed version id; money is a String, not a number, so callers parse or display it as text.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * item name
	 */
	private String name;

	/**
	 * item price money
	 */
	private String money;
	
	/**
	 * pay methods
	 */
	private List<PayPartnerTo> payPartners;

}
