/*
 * Seven string fields. serviceImages is one String rather than a list, as are postImages and
 * houseImages in other types.
 */
package com.mivilia.ihome.module.home;

import java.io.Serializable;

import lombok.Data;

@Data
public class ServiceRequestParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String ownerSid;
	private String serviceDesc;
	private String typeName;
	private String typeSid;
	private String serviceImages;
	private String serviceCategory;

}
