/*
 * Holds postOwner as a UserBasicTo, three int counts, a boolean userLike, and commentList and
 * likeList of NeighborCommentTo and NeighborLikeTo. The counts are separate fields and are not
 * derived from the lists.
 */
package com.mivilia.ihome.module.neighbor;

import com.mivilia.ihome.module.owner.UserBasicTo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class NeighborPostTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String postSid;
	private UserBasicTo postOwner;
	private String postTimeStr;
	private int postTag;
	private int countLike;
	private int countComment;
	private int countShare;
	private boolean userLike;
	private String postImages;
	private String postContent;
	private List<NeighborCommentTo> commentList;
	private List<NeighborLikeTo> likeList;

}
