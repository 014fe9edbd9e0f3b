/*
 * Holds one parcel record with its apartment, owner, courier, status, timestamps, submitter and a
 * flow list; Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package com.mivilia.ihome.module.express;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ExpressTo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String expressSid;           //快递包裹ID
	private String apartmentSid;         //小区ID
	private String apartmentName;        //小区名称
	private String ownerSid;             //业主ID     
	private String expressOwnerNo;       //业主编号
	private String expressCompany;       //快递公司
	private String expressIcon;          //快递图标 
	private String expressNo;            //快递单号
	private String expressPhone;         //快递手机号
	private String expressRemark;        //快递备注
	/**
	 * Boxed, so an unset status stays null rather than zero.
	 */
	private Integer expressStatus;       //快递状态
	private Timestamp createdOn;         //创建时间
	private Timestamp modifiedOn;	     //修改时间
	private String submitExpress;        //提交人
	/**
	 * Each step is a string-to-string map; until it is set, the list is null.
	 */
	private List<Map<String, String>> flow;      //流程
	

}
