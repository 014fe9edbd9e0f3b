/*
 * An int index that is 0 when unset, plus an apartmentSid string.
 */
package com.mivilia.ihome.module.vote;

import java.io.Serializable;

import lombok.Data;

@Data
public class VoteFindParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private String apartmentSid;

}
