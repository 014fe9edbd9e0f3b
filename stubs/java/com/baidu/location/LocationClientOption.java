// Stands in for Baidu's location SDK (com.baidu.location.LocationClientOption): the coordinate type
// asked for and which location sources to use.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private String coorType = "gcj02";
	private LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}
}
