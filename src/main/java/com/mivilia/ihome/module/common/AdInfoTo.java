/*
 * Two strings, adImage and adUrl, with Lombok-generated getters and setters.
 */
package com.mivilia.ihome.module.common;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdInfoTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String adImage;
	private String adUrl;

}
