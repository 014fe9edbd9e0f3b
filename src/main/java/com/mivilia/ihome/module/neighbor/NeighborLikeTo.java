/*
 * likeSid and postSid strings plus a UserBasicTo likeOwner. NeighborPostTo carries a list of these
 * as likeList.
 */
package com.mivilia.ihome.module.neighbor;

import com.mivilia.ihome.module.owner.UserBasicTo;

import java.io.Serializable;

import lombok.Data;

@Data
public class NeighborLikeTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String likeSid;
	private String postSid;
	private UserBasicTo likeOwner;

}
