package com.mivilia.ihome.module.shop;

import com.mivilia.ihome.module.owner.UserBasicTo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * comment Item to.
 */
@Data
public class StoreItemCommentTo implements Serializable {

	/**
	 * Fixed version id; user is a nested UserBasicTo, which is serialized with this object.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * comment sid
	 */
	private String commentSid;
	
	/**
	 * comment user
	 */
	private UserBasicTo user;
	
	/**
	 * content
	 */
	private String content;
	
	/**
	 * create on
	 */
	private Date createOn;
	
}
