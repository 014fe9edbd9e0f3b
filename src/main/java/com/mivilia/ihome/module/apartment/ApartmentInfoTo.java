/*
 * Holds an apartmentSid, an apartmentName and a PlaceTo. HouseTo.getTitle returns this name when
 * its own title is null.
 */
package com.mivilia.ihome.module.apartment;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApartmentInfoTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String apartmentName;
	private PlaceTo place;

}
