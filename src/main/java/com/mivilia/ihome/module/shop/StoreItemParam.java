/*
 * apartmentSid and itemSid strings, with getters and setters generated by Lombok.
 */
package com.mivilia.ihome.module.shop;

import java.io.Serializable;

import lombok.Data;

@Data
public class StoreItemParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String itemSid;

}
