/*
 * sid, name and icon strings. The neighbor comment, like, post and store comment types embed it as
 * their owner.
 */
package com.mivilia.ihome.module.owner;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserBasicTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;
	private String name;
	private String icon;

}
