/*
 * Declares no fields, so @Data yields only equals, hashCode and toString.
 */
package com.mivilia.ihome.module.common;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeviceTo implements Serializable {

	private static final long serialVersionUID = 1L;

}
