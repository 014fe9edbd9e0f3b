/*
 * Carries fifteen fields, each with the same name and type as in HouseTo. houseArea is a Float and
 * housePrice an Integer, so both stay null when not given.
 */
package com.mivilia.ihome.module.house;

import java.io.Serializable;

import lombok.Data;

@Data
public class HouseParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String propertySid;
	private String apartmentSid;
	private Float houseArea;
	private String houseDesc;
	private String houseFloor;
	private String houseImages;
	private String housePhone;
	private Integer housePrice;
	private String publishOwnerSid;
	private String houseType;
	private String publishType;
	private String houseDecoration;
	private String rentType;
	private String houseYear;
	private String houseOrientation;

}
