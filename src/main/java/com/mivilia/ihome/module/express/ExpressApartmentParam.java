/*
 * Holds an apartment (小区) ID, page number and type as one serializable parameter object with
 * Lombok-generated accessors.
 */
package com.mivilia.ihome.module.express;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExpressApartmentParam implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**小区ID**/
	private String apartmentSid;
	
	/**页码**/
	private int pageIndex;
	
	private int type;
	
	
}
