/*
 * Two strings, queryImage and queryName, with Lombok-generated getters and setters.
 */
package com.mivilia.ihome.module.query;

import java.io.Serializable;

import lombok.Data;

@Data
public class HomeQueryTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String queryImage;
	private String queryName;

}
