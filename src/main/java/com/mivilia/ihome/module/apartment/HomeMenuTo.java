/*
 * Carries a single String-to-String map, modelShop, behind a Lombok-generated getter and setter.
 */
package com.mivilia.ihome.module.apartment;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class HomeMenuTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> modelShop;

}
