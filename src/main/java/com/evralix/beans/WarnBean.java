/*
 * Describes one warning: a code from the byte constants below, its message text and a flag for
 * whether it counts as an error.
 */
package com.evralix.beans;

public class WarnBean {

	/**
	 * Several constants share a value (8, 9 and 10 each appear twice), so warnId alone cannot tell
	 * those pairs apart.
	 */
	public byte warnId;
	public String warnStr;
	public boolean isErr;

	public static final byte CHECKSELF = 0;
	public static final byte DRONEPOWERLOW = 1;
	public static final byte RCPOWERLOW = 2;
	public static final byte GPS = 3;
	public static final byte ClOUND = 4;
	public static final byte NEARNOFLY = 5;
	public static final byte INNOFLY = 6;
	public static final byte DISTURBED_MAGNETC_ENVIRONMENT = 7;
	public static final byte MAGNETOMETER = 8;
	public static final byte BAROMETER = 9;
	public static final byte MEMERYISFULL = 9;
	public static final byte GPS_SYSTEM = 10;
	/**
	 * Same value as GPS_SYSTEM.
	 */
	public static final byte AUTOBACK_WARN = 10;
	public static final byte TRANSPORT_DELAY = 8;
	public static final byte IMU = 11;
	public static final byte LIGHT_SENSOR = 12;
	public static final byte ULTRASONIC = 13;
	public static final byte VISION_SYSTEM = 14;
	public static final byte HOLDER_SYSTEM = 15;
	public static final byte SMARTBATTERY_SYSTEM = 16;
	public static final byte TEMP_TOO_HIGHT = 17;

}
