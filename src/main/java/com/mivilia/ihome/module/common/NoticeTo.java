/*
 * noticeSid, apartmentSid, title and createdOn are all strings, so createdOn is kept as text, not
 * a Date.
 */
package com.mivilia.ihome.module.common;

import java.io.Serializable;

import lombok.Data;

@Data
public class NoticeTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noticeSid;
	private String apartmentSid;
	private String title;
	private String createdOn;

}
