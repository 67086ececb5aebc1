/* Stand-in for the Baidu location SDK's client options. */
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps;
	int mScanSpan;
	boolean mNeedAddress;

	public enum LocationMode {
		/**
		 * Baidu's SDK also offers Battery_Saving and Device_Sensors; only this mode exists here.
		 */
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
		// one mode only: every provider that the options allow is asked
	}

	public void setCoorType(String coorType) {
		// the stand-in reports the device's coordinates as the device gives them
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}
}
