/*
 * apartmentSid, category and usid strings, with an int pageIndex that is 0 when unset.
 */
package com.mivilia.ihome.module.home;

import java.io.Serializable;

import lombok.Data;

@Data
public class ServiceFindParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String category;
	private int pageIndex;
	private String usid;

}
