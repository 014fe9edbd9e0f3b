/*
 * Two double coordinates, lat and lng, each of which is 0.0 until set.
 */
package com.mivilia.ihome.module.apartment;

import java.io.Serializable;

import lombok.Data;

@Data
public class LocationTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;

}
