/*
 * aroundSid, userSid, commentContent and commentType strings. aroundSid has the same name as the
 * key field of StoreTo.
 */
package com.mivilia.ihome.module.store;

import java.io.Serializable;

import lombok.Data;

@Data
public class StoreCommentParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String aroundSid;
	private String userSid;
	private String commentContent;
	private String commentType;

}
