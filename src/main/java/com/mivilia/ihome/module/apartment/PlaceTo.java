/*
 * A uid and an address plus a nested LocationTo. ApartmentInfoTo and RegisterParam each embed one.
 */
package com.mivilia.ihome.module.apartment;

import java.io.Serializable;

import lombok.Data;

@Data
public class PlaceTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String address;
	private LocationTo location;

}
