/*
 * Holds only ownerSid and apartmentSid strings, with getters and setters from Lombok.
 */
package com.mivilia.ihome.module.key;

import java.io.Serializable;

import lombok.Data;

@Data
public class OwnerKeyFindParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerSid;
	private String apartmentSid;

}
