/*
 * A tree node: one apartmentTag string plus a childList of the same type, which can nest to any
 * depth.
 */
package com.mivilia.ihome.module.apartment;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ApartmentTagTreeTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentTag;
	private List<ApartmentTagTreeTo> childList;

}
