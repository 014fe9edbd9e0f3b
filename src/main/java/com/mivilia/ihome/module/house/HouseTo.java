package com.mivilia.ihome.module.house;

import com.mivilia.ihome.module.apartment.ApartmentInfoTo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class HouseTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String propertySid;
	private String apartmentSid;
	private String title;
	private String houseOrientation;
	private Integer housePrice;
	private String houseFloor;
	private String rentType;
	private String houseImages;
	private Float houseArea;
	private String houseCity;
	private String houseDate;
	private String houseNo;
	private String status;
	private String houseDecoration;
	private String houseDesc;
	private String houseYear;
	private String housePhone;
	private String houseType;
	private Date publishTime;
	private String publishOwnerSid;
	private String publishType;
	private ApartmentInfoTo apartmentInfoTo;

	/**
	 * The title given, else the community's name: the list builds the resident's own rows with
	 * apartmentInfoTo only, and shows the title of any row that has it.
	 */
	public String getTitle() {
		// Only a null title falls back, so an empty title still wins; with no apartmentInfoTo
		// either, the result is null.
		return title != null || apartmentInfoTo == null ? title : apartmentInfoTo.getApartmentName();
	}

}
