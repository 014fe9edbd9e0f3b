/*
 * Three sid strings, postSid, commentSid and userSid, with Lombok-generated getters, setters and
 * equals.
 */
package com.mivilia.ihome.module.neighbor;

import java.io.Serializable;

import lombok.Data;

@Data
public class NeighborCommentHandleParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String postSid;
	private String commentSid;
	private String userSid;

}
