/*
 * messageSid, ownerSid, title, content and createdOn are all strings, so the timestamp is text,
 * not a Date.
 */
package com.mivilia.ihome.module.message;

import java.io.Serializable;

import lombok.Data;

@Data
public class OwnerMessageTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageSid;
	private String ownerSid;
	private String title;
	private String content;
	private String createdOn;

}
