/*
 * Nine strings keyed by aroundSid. callQty is a boxed Integer that can stay null, while the int
 * good and bad counts default to 0.
 */
package com.mivilia.ihome.module.store;

import java.io.Serializable;

import lombok.Data;

@Data
public class StoreTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String aroundSid;
	private String businessName;
	private String categoryName;
	private String businessIcon;
	private String businessImage;
	private String businessHours;
	private String businessAdd;
	private String contentsDesc;
	private String telphone;
	private Integer callQty;
	private int good;
	private int bad;

}
