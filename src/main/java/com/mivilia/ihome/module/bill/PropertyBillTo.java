/*
 * billMoney is a BigDecimal and both times are Dates. billStatus is a nullable Integer, whereas
 * payTag is an int that defaults to 0.
 */
package com.mivilia.ihome.module.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class PropertyBillTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String billSid;
	private Integer billStatus;
	private String billName;
	private BigDecimal billMoney;
	private Date billCreatedTime;
	private Date payDateTime;
	private String roomNo;
	private String billDesc;
	private int payTag;

}
