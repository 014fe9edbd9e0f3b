/*
 * Four strings, keySid, keyUid, keyName and keyPwd, and an int keyTag that defaults to 0.
 */
package com.mivilia.ihome.module.key;

import java.io.Serializable;

import lombok.Data;

@Data
public class KeyTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keySid;
	private String keyUid;
	private String keyName;
	private String keyPwd;
	private int keyTag;

}
