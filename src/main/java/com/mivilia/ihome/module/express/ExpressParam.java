/*
 * Two sid strings plus expressCompany, expressNo, expressPhone and expressRemark, all strings,
 * with Lombok-generated accessors.
 */
package com.mivilia.ihome.module.express;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExpressParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String ownerSid;
	private String expressCompany;
	private String expressNo;
	private String expressPhone;
	private String expressRemark;

}
