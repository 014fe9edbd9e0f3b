/*
 * Declares no fields, so @Data yields only equals, hashCode and toString.
 */
package com.mivilia.ihome.module.car;

import java.io.Serializable;

import lombok.Data;

@Data
public class CarTo implements Serializable {

	private static final long serialVersionUID = 1L;

}
