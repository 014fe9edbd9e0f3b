/*
 * apartmentSid, userSid, postContent, a single postImages String, and an int postTag that defaults
 * to 0.
 */
package com.mivilia.ihome.module.neighbor;

import java.io.Serializable;

import lombok.Data;

@Data
public class NeighborPostParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String userSid;
	private String postContent;
	private String postImages;
	private int postTag;
}
