/*
 * Bundles two sid strings with deviceToken, deviceType and appIdentifier, double deviceLat and
 * deviceLng, and a float appVersion. Unset numbers default to zero.
 */
package com.mivilia.ihome.module.common;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeviceParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apartmentSid;
	private String ownerSid;
	private String deviceToken;
	private String deviceType;
	private String appIdentifier;
	private double deviceLat;
	private double deviceLng;
	private float appVersion;

}
