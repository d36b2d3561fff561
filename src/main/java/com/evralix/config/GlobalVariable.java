package com.evralix.config;

import com.evralix.AlgorithmMark;
import com.evralix.drone.ControlHand;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;

/**
 * App-wide state: the link, the drone's reported values and the camera modes. The socket code
 * writes most of these fields from the drone's frames; the screens read them.
 */
public class GlobalVariable {

    /** How the phone reaches the drone: the drone's own Wi-Fi or the remote control over USB. */
    public enum ConnType {
        MGP03_WIFI,
        MGP03_RC_USB
    }

    // ---- link ----
    public static ConnStateEnum connStateEnum = ConnStateEnum.Conn_None;
    public static ConnType connType = ConnType.MGP03_WIFI;
    public static boolean isConnDrone;
    /** 1 while the remote control is attached over USB, 0 otherwise. */
    public static int RC_usb_hadConn;
    public static int UDPSOCKETPORT;
    public static int UDPSocketIMGPort;
    public static boolean wifiDelay;
    public static boolean isKuXin;
    public static boolean isRestartAoa;
    public static byte protocalVersion;
    public static byte heartPpsSps;
    /** SPS/PPS index of the video stream; -1 until the drone reported it. */
    public static byte ppsspsIndex = -1;
    public static boolean hadChangeByte;
    public static byte[] frame_contentBC;
    public static byte[] frame_contentBD;
    public static byte heart_serven;

    // ---- drone ----
    public static PlanType planType = PlanType.O2Plan_Other;
    public static GimbalType gimbalType = GimbalType.O2Plan;
    public static ControlHand controlHand = ControlHand.HAND_AMERICA;
    public static String SN = "";
    public static byte factoryCode;
    public static String countryCode = "";

    // ---- firmware ----
    public static short flyVersion;
    public static double gimbelVersion;
    public static short CEVersion;
    public static short CSVersion;
    public static short EISVersion;
    public static short OpticalFlowVersion;
    public static short UltrasonicVersion;
    public static short faceVersion;
    public static short trackVersion;
    public static short insertVersion;
    public static short version_code;
    public static long OTAVersion;
    public static byte bigVersion;
    public static byte smallVersion;
    public static String planeVersion;
    public static String flyFirmwareMd5;
    public static String gimbalFirmwareMd5;
    public static String batterFirmwareMd5;
    public static String OTAFirmwareMd5;
    public static String AP12FirmwareMd5;
    public static boolean isNewOTAVersion;

    // ---- flight state ----
    /** Flight state as the drone reports it. */
    public static byte droneFlyState;
    /** 2 while returning home. */
    public static byte backState;
    public static byte flyMode;
    /** 0 normal, 1 sport. */
    public static byte DroneFlyMode;
    public static byte gearMode;
    public static boolean planeHadLock = true;
    public static boolean droneCanFly;
    public static boolean droneIsIndoor;
    public static byte locationed_type;
    public static byte lastHomeState;
    /** Battery of the drone in percent; -1 when unknown. */
    public static byte power_drone = -1;
    /** Battery of the remote control in percent; -1 when unknown. */
    public static int power_rc = -1;
    public static boolean isBatteryCellWaring;
    public static float FlyControlV;
    public static byte DroneTemp;
    public static byte Shaking;
    public static byte Shock;
    public static byte satellite_drone;
    public static short GPSQuality;
    public static double GPS_Lat;
    public static double GPS_Lon;
    /** Last position with a fix; -1 until there is one. */
    public static double GPS_Lat_valid = -1;
    public static double GPS_Lon_valid = -1;
    public static short GPS_VELX;
    public static short GPS_VELY;
    public static short xekf_VelX;
    public static short xekf_VelD;
    /** Height in cm. */
    public static int height_drone;
    public static short backHeight;
    /** Distance from home in cm; -1 until the drone reported it. */
    public static int flyDistance = -1;
    public static short limitHeight = 1000;
    public static short limitDiatsnce = 20000;
    public static boolean hadTipLimitHeightHadGet;
    public static boolean hadTipLimitDistanseHadGet;
    public static short planeAngle;
    public static int pitchAngle;
    public static int rollAngle;
    public static int LatPhone;
    public static int LonPhone;

    // ---- warnings ----
    public static int CheckSelfResult;
    public static byte CheckSelfResult_C;
    public static boolean isShowInspection;
    public static boolean isShowAircraft;
    public static boolean isShowRemoteControl;
    public static boolean isShowGPS;
    public static boolean isEnvironmentAbnormal;
    public static boolean HadInNoFly;
    public static boolean HadNearWarnZone;
    public static byte magnetometerNeedCalibration;
    /** 0 fine, 1 gimbal fault, 2 gimbal stuck. */
    public static byte HolderIsErr;
    public static boolean isShowMemeryIsFull;
    /** Result of the AGPS update: 0 send failed, 1 valid, 2 download failed, 3 upload failed, 4 other. */
    public static int testAgps = 4;

    // ---- gimbal ----
    public static short HolderYAW;
    public static short HolderRoll;
    public static short HolderPitch;
    public static byte HolderSmallRoll;
    public static byte HolderZoom;
    public static boolean ExitHolder;

    // ---- camera ----
    public static boolean isPhoto = true;
    public static boolean isRecording;
    public static boolean isRaw;
    public static boolean is_4K_Video;
    public static boolean continuePhoto;
    public static byte numPhoto = 3;
    public static boolean timerContinuePhoto;
    public static int timerPhotoNum = 5;
    public static int time = 2;
    public static boolean changePhotoSize;
    /** Delay before a photo: 0 none, 1..3 the chosen delay. */
    public static int DelayPhotoPosition;
    public static boolean DelayVideoMode;
    public static boolean SlowVideoMode;
    public static byte slowFold = 2;
    public static byte qulickFold = 2;
    /** Panorama photo: 0 off, 1 and 2 the two panorama kinds. */
    public static int AllViewPhoto;
    public static boolean insertSD;
    public static float SdCardSum;
    public static float reMainCardSum;
    public static boolean stopPreViewByUser;
    public static boolean isExitPic;

    // ---- smart modes and obstacles ----
    public static AlgorithmMark.AlgorithmType algorithmType = AlgorithmMark.AlgorithmType.NONE;
    public static byte AlgOpenType;
    public static boolean poseModeAlgorithm;
    public static boolean isSmartModel;
    public static boolean remandSelectSmartOrClassModel;
    public static boolean obstacleIsOpen;
    public static boolean obstacleBackIsOpen;
    public static boolean obstacleReturnIsOpen;
    public static boolean hadShowObstacle;
    public static boolean isOpenFlightRoutePlan;
    public static boolean isOpenElectronicRail;

    // ---- phone and screen ----
    public static int screenWidth;
    public static int screenHeight;
    public static int screenRealHeight;
    public static float mapAngle;
    public static float mapRotate;
    public static boolean showAsInch;
    public static boolean isSupprotFD;
    public static boolean isNormalBoot;
    public static boolean CanDelayExit;
    public static boolean ISEXIT;

    /**
     * Puts the drone's reported values back to "nothing known yet", as before a connection.
     * The link, the drone type and the user's settings stay.
     */
    public static void init() {
        droneFlyState = 0;
        backState = 0;
        flyMode = 0;
        gearMode = 0;
        planeHadLock = true;
        droneCanFly = false;
        power_drone = -1;
        power_rc = -1;
        isBatteryCellWaring = false;
        DroneTemp = 0;
        satellite_drone = 0;
        GPSQuality = 0;
        GPS_Lat = 0;
        GPS_Lon = 0;
        GPS_VELX = 0;
        GPS_VELY = 0;
        height_drone = 0;
        backHeight = 0;
        flyDistance = -1;
        hadTipLimitHeightHadGet = false;
        hadTipLimitDistanseHadGet = false;
        planeAngle = 0;
        pitchAngle = 0;
        rollAngle = 0;
        CheckSelfResult = 0;
        isShowInspection = false;
        isShowAircraft = false;
        isShowRemoteControl = false;
        isShowGPS = false;
        isEnvironmentAbnormal = false;
        HadInNoFly = false;
        HadNearWarnZone = false;
        HolderIsErr = 0;
        isShowMemeryIsFull = false;
        isRecording = false;
        SdCardSum = 0;
        reMainCardSum = 0;
        ppsspsIndex = -1;
        AlgOpenType = 0;
        algorithmType = AlgorithmMark.AlgorithmType.NONE;
        poseModeAlgorithm = false;
    }
}
