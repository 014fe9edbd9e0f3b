/*
 * userSid and apartmentSid strings with an int index that is 0 when unset.
 */
package com.mivilia.ihome.module.neighbor;

import java.io.Serializable;

import lombok.Data;

@Data
public class NeighborPostFindParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userSid;
	private String apartmentSid;
	private int index;

}
