/*
 * The author is a nested UserBasicTo rather than a sid, createdOn is a Date, and commentType is a
 * String.
 */
package com.mivilia.ihome.module.store;

import com.mivilia.ihome.module.owner.UserBasicTo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class StoreCommentTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserBasicTo userBasicTo;
	private Date createdOn;
	private String commentContent;
	private String commentType;

}
