/*
 * ownerSid, apartmentSid and keySid, double lat and lng, an int keySuccess, and openTime as a
 * String rather than a Date.
 */
package com.mivilia.ihome.module.key;

import java.io.Serializable;

import lombok.Data;

@Data
public class KeyHistParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerSid;
	private String apartmentSid;
	private String keySid;
	private double lat;
	private double lng;
	private int keySuccess;
	private String openTime;

}
