/*
 * Two sid strings and four Date fields: messageDate, purchaseDate, noticeDate and
 * neighborPostDate. Any Date left unset stays null.
 */
package com.mivilia.ihome.module.common;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class TipParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerSid;
	private String apartmentSid;
	private Date messageDate;
	private Date purchaseDate;
	private Date noticeDate;
	private Date neighborPostDate;

}
