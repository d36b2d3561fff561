package com.evralix;

/**
 * Raw values from the drone's state frames, kept for the test and state screens.
 */
public class GlobalVariableTest {

    // ---- attitude and motion ----
    public static short AccelerationBack;
    public static short AccelerationRight;
    public static short AccelerationDown;
    public static float EKF2;
    public static float ertical_acceleration_deviation;
    public static short GPS_velD;
    public static short mix_velocity_north;
    public static short mix_velocity_east;
    public static byte x_velocity_high;
    public static byte x_velocity_low;
    public static short y_velocity;
    public static byte d_velocity_high;
    public static byte d_velocity_low;
    public static short optical_velocity_x;
    public static short optical_velocity_y;
    public static byte optical_confidence_level_0_1;
    public static int optical_texture;
    public static int OpticalFlowQuality;
    public static short visual_gimabl_pitch;
    public static int DroneMaxSpeed;
    public static byte fuseSpeed;

    // ---- height ----
    public static byte barometric_height_high;
    public static byte barometric_height_low;
    public static byte ultrasonic_height_high;
    public static byte ultrasonic_height_low;
    public static byte distanceHeight_high;
    public static byte distanceHeight_low;
    /** 1 when the height comes from the barometer, 0 otherwise. */
    public static byte isBarometer;
    public static byte locationUltrasonic;
    public static short SetTargetHight;
    public static int testHegiht;

    // ---- compass and GPS ----
    public static short x_MAG;
    public static byte y_MAG_high;
    public static byte y_MAG_low;
    public static byte z_MAG_high;
    public static byte z_MAG_low;
    public static short magnetic_calibration;
    public static short magnetic_heading;
    public static byte magnetic_raw;
    public static float gps_heading;
    public static byte gps_confidence;
    public static byte requestAGPS;

    // ---- sticks ----
    public static byte controlOrientation;
    public static byte controlRoll;
    public static byte controlPitch;
    public static byte controlThrottle;
    public static byte realOrientation;
    public static byte realRoll;
    public static byte realPitch;
    public static byte realThrottle;
    public static short raw_ailerons;
    public static short raw_elevator;
    public static short raw_rudder;
    public static short raw_throttle;
    public static byte hoverThrottle;

    // ---- vibration ----
    public static byte vibration_coefficient_x;
    public static byte vibration_coefficient_z;
    public static byte vibration_range_y;
    public static byte vibration_range_z;
    public static byte sloshing_coefficient_x;
    public static byte sloshing_coefficient_y;
    public static byte sloshing_coefficient_z;
    public static byte calman_fusion_frequency;

    // ---- home, route and smart modes ----
    /** Home point state: 1 and 2 mean the home point was (re)recorded. */
    public static byte gimbal_status;
    public static byte backHomeState;
    public static float backHomeLan;
    public static float backHomeLon;
    public static float targetLan;
    public static float targetLon;
    public static byte target_surround_distance;
    public static byte currentPlanPoint;
    /** Way points the drone has taken; 0 and 99 mean none or failed. */
    public static byte updatePlanPoints;
    public static short NearestDistanceOfNoFly;
    public static byte alert_to_no_takeOff_distance;
    public static byte DroneBackWhy;
    public static byte DroneLandWhy;
    public static byte flight_reason_lock;
    public static byte BinocularErr;
    public static byte alarmFlag;
    public static byte falg_001;
    public static byte falg_002;
    public static byte HolderImgOff;

    // ---- time and version ----
    public static byte year;
    public static byte month;
    public static byte day;
    public static byte hour;
    public static byte minute;
    public static byte second;
    public static short AllFlyTime;
    public static short FlyTimeOnSky;
    public static int DroneFirmwareVersion;
    public static byte versionIndex_high;
    public static byte versionIndex_low;
    public static byte csIsLastVersion;

    // ---- link and video ----
    public static byte wifiQuality;
    public static byte noiseQuality;
    public static byte rcHadGetPreView;
    public static int num_GetImgChannel;
    /** Video data received per second in KB. */
    public static int receiverDataLength;
    /** Size of the decoder queue, -1 when a frame could not be queued. */
    public static int addDataQueueErrAndSize;
    /** Bit rate switch value sent to the drone. */
    public static byte autoChangeBite;

    // ---- switches ----
    public static boolean isRotate180;
    /** Keeps a copy of the drone's photos and videos on the phone while flying. */
    public static boolean isOpenLocalCacheMedia = true;
}
