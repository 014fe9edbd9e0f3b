/*
 * Serializable output that gathers one room's details, apartment, dates, status, tags and remark
 * with lists of cars, family members, services and bills.
 */
package com.mivilia.ihome.module.room;

import com.mivilia.ihome.module.bill.PropertyBillTo;
import com.mivilia.ihome.module.car.CarTo;
import com.mivilia.ihome.module.home.ServiceMainTo;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

@Setter
@Getter
public class StewardRoomInfoTo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String roomSid;
	private String apartmentSid;
	private String apartmentName;
	private String roomNo;
	/**
	 * Kept as float, so prices and areas carry binary rounding.
	 */
	private float unitPrice;
	private float roomArea;
	private String joinDate;
	private String startDate;
	private int roomStatus;
	/**
	 * Unlike RoomInfoParam's Integer tags, these are primitive int and cannot hold null.
	 */
	private int babyTag;
	private int olderTag;
	private int petTag;
	private String remark;
	private List<CarTo> carToList;
	private List<RoomMemberTo> families;
	private List<ServiceMainTo> serviceList;
	private List<PropertyBillTo> billList;

}
