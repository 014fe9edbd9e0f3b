/*
 * A tree of types: each node has typeSid, typeName, typeDescription and categorySid strings, plus
 * a childList of further ServiceTypeTo nodes.
 */
package com.mivilia.ihome.module.home;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ServiceTypeTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeSid;
	private String typeName;
	private String typeDescription;
	private String categorySid;
	private List<ServiceTypeTo> childList;

}
