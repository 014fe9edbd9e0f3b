/*
 * One string, verificationTag, which UserInfoTo also carries under the same name.
 */
package com.mivilia.ihome.module.owner;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserVerificationTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verificationTag;

}
