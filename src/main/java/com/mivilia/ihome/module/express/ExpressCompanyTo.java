/*
 * Describes one courier company by ID, name, index and icon; Lombok's @Data generates getters,
 * setters, equals, hashCode and toString.
 */
package com.mivilia.ihome.module.express;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExpressCompanyTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companySid;        //快递公司ID 
	private String companyName;       //快递公司名称
	private Integer companyIndex;
	private String companyIcon;       //快递公司图标
	

}
