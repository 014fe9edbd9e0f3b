/*
 * Holds serviceSid, a Date createdOn, and the strings typeName, serviceDesc, statusStr and
 * serviceCategory.
 */
package com.mivilia.ihome.module.home;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class ServiceMainTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceSid;
	private Date createdOn;
	private String typeName;
	private String serviceDesc;
	private String statusStr;
	private String serviceCategory;

}
