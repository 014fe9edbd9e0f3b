/*
 * Has the fields of NeighborCommentTo except atOwner: commentSid, postSid, a UserBasicTo
 * commentOwner, commentContent and commentTimeStr.
 */
package com.mivilia.ihome.module.neighbor;

import com.mivilia.ihome.module.owner.UserBasicTo;

import java.io.Serializable;

import lombok.Data;

@Data
public class NeighborUserCommentTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentSid;
	private String postSid;
	private UserBasicTo commentOwner;
	private String commentContent;
	private String commentTimeStr;

}
