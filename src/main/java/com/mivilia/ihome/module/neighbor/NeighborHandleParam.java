/*
 * Only two sid strings, postSid and userSid, with Lombok-generated accessors.
 */
package com.mivilia.ihome.module.neighbor;

import java.io.Serializable;

import lombok.Data;

@Data
public class NeighborHandleParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String postSid;
	private String userSid;

}
