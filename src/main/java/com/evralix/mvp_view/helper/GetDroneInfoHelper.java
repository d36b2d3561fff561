/*
 * Decodes the byte payloads of incoming telemetry frames from the aircraft, remote controller and
 * gimbal into the static fields of GlobalVariable and GlobalVariableTest, which the rest of the
 * app reads. Each public get method handles one frame kind. The long status data arrives either as
 * one 94-byte frame (getDroneInfoBC, getDroneInfo_BD) or split into numbered sub-packets
 * (getDroneInfo_A, getDroneInfo_B); the split form carries values between sub-packets through
 * fields such as lastDistenseHight, versonIndex_low and lastXelXHigh. Once a D frame has been
 * decoded, the sub-packet decoders stop writing position, height, distance and lock state, so
 * those values come from one source. Side effects include EventBus location posts, a stored
 * preference, a listener callback and an on-screen message.
 */
package com.evralix.mvp_view.helper;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.DroneInfoType;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.event.LocationEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.listener.OnDroneInfoListener;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.DroneUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.SaveFileUtils;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds decoding state across frames, so one instance should receive every frame kind in arrival
 * order; the sub-packet methods depend on values cached by earlier sub-packets.
 */
public class GetDroneInfoHelper {
    /**
     * Counts C frames whose self-check byte was ignored. It is static, so the count is shared by
     * all instances and is never reset here.
     */
    public static int igoneNum = 0 ;
    /**
     * Set by the first valid D frame and never cleared. Afterwards getDroneInfo_A and
     * getDroneInfo_B leave lock, fly state, position, height and distance to getDroneInfoD.
     */
    private boolean hadGetDroneInfoD;
    /**
     * Last raw distance written to GlobalVariable.flyDistance. The D, BC and A decoders all share
     * it, so a repeated value is not rewritten.
     */
    private short lastDistance;
    /**
     * Last raw height word seen by any decoder; height_drone is only recomputed when a new raw
     * value differs from it.
     */
    private int lastHeight;
    private int lastShowGPSLowWarn;
    private byte lastDronePower;
    private byte lastSatellite;
    private short gpsQuality;
    /**
     * Byte 13 of A sub-packet 3 (byte 79 of the BC frame), kept so the following bytes can build
     * xekf_VelX from it.
     */
    private byte lastXelXHigh;
    private SaveFileUtils saveFileUtils;
    private SimpleDateFormat simpleDateFormat;
    /**
     * High byte of the distance, cached from A sub-packet 1 or byte 42 of BC and combined with a
     * low byte that is read later.
     */
    private byte lastDistenseHight;
    /**
     * Low byte of the version index, cached so it can be combined with the high byte received in a
     * later sub-packet.
     */
    private byte versonIndex_low;
    /**
     * Selects which component the next version code belongs to, through the switch in
     * getDroneInfoBC and getDroneInfo_A.
     */
    private int versionIndex;
    private byte lastSerailNumberPcg1;
    /**
     * Largest five-bit frame counter seen on A sub-packet 1. Sub-packets 3 and 4 only apply
     * version data when their counter matches it.
     */
    private byte infoA_Serial;
    private OnDroneInfoListener mOnDroneInfoListener;

    /**
     * Previous value of GlobalVariable.heartPpsSps, used to detect changes. It starts at -1, so
     * the first C frame counts as a change unless byte 4 is itself -1.
     */
    private byte preHeartPpsSps = -1;


    /**
     * Stores the single listener that is told the plane type on each C frame; passing null stops
     * the callbacks.
     */
    public void setOnDroneInfoListener(OnDroneInfoListener listener){
        mOnDroneInfoListener = listener;
    }

    /**
     * Decodes a gimbal status frame of at least 10 bytes. Null or shorter frames are ignored and
     * change no state.
     */
    public void getHolderInfo(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null || gduFrame.frame_content.length < 10) {
            return;
        }
        // The three angles are little-endian 16-bit values at offsets 0, 2 and 4.
        GlobalVariable.HolderYAW = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 0);
        GlobalVariable.HolderRoll = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 2);
        GlobalVariable.HolderPitch = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 4);
        // Every decoded frame clears the gimbal error flag, and the last step marks a gimbal as
        // present.
        GlobalVariable.HolderIsErr = 0x00;
        // Only for the ByrdT plan type, as last decoded from a C frame. The card flag is true when
        // bit 7 of byte 6 is clear, e.g. 0x80 gives false and 0x00 gives true.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            GlobalVariable.insertSD = (gduFrame.frame_content[6] & 0x80) == 0 ? true : false;
        }
        byte gimbelInfo = gduFrame.frame_content[7];
        // Unknown type bytes fall back to O2Plan, the same result as 0x09.
        switch (gimbelInfo) {
            case 0x03:
                GlobalVariable.gimbalType = GimbalType.ByrdT_4k;
                break;
            case 0x06:
                GlobalVariable.gimbalType = GimbalType.ByrdT_Zoom;
                break;
            case 0x09:
                GlobalVariable.gimbalType = GimbalType.O2Plan;
                break;
            case 0x0A:
                GlobalVariable.gimbalType = GimbalType.ByrdT_GTIR800;
                break;
            default:
                GlobalVariable.gimbalType = GimbalType.O2Plan;
                break;
        }
        // Byte 8 holds the version times ten, e.g. 23 becomes 2.3. The byte is signed, so raw
        // values above 127 come out negative.
        double gimbelVersion = gduFrame.frame_content[8] / 10.0;
        GlobalVariable.gimbelVersion = gimbelVersion;
        GlobalVariable.HolderSmallRoll = gduFrame.frame_content[9];
        GlobalVariable.ExitHolder = true;
    }

    /**
     * Decodes the C status frame, which needs at least 9 bytes. It sets self-check, algorithm
     * flags, the heartPpsSps/ppsspsIndex pair and the plane type, then persists and reports that
     * type.
     */
    public void getDroneInfoC(GduFrame gduFrame) {
        if (gduFrame.frame_content.length < 9) return;
        // The self-check byte is ignored for the first three C frames of valid length, counted by
        // the static igoneNum. From the fourth frame on it is copied every time.
        if(igoneNum >= 3) {
            GlobalVariable.CheckSelfResult_C = gduFrame.frame_content[0];
        } else {
            igoneNum ++;
        }
        GlobalVariableTest.BinocularErr = gduFrame.frame_content[1];
        ByteUtils.getBit(gduFrame.frame_content[0]);
        GlobalVariable.AlgOpenType = gduFrame.frame_content[2];
        // When DroneFlyMode is 0, bit 0 of the algorithm flags is cleared, e.g. 0x05 becomes 0x04.
        // The BC and A decoders set DroneFlyMode to 0 from gear mode 3.
        if (GlobalVariable.DroneFlyMode == 0) {
            GlobalVariable.AlgOpenType &= 0xFE;
        }
        GlobalVariable.heartPpsSps = gduFrame.frame_content[4];
        GlobalVariable.protocalVersion = gduFrame.frame_content[6];

        // A value of 1 is replaced by 101 when the protocol byte 6 is positive. For example, byte
        // 4 = 1 with byte 6 = 2 stores 101, while byte 4 = 1 with byte 6 = 0 keeps 1.
        if (GlobalVariable.heartPpsSps == 0x01) {
            if (gduFrame.frame_content[6] > 0) {
                GlobalVariable.heartPpsSps = 101;
            }
        }
        // A ppsspsIndex of -1 means unset, and it is seeded once from a nonzero byte 4. The plan
        // type tested here is the one from the previous C frame, because the switch below updates
        // it afterwards.
        if (GlobalVariable.ppsspsIndex == -1) {
            if (gduFrame.frame_content[4] != 0
                    && GlobalVariable.planType != PlanType.O2Plan_ByrdT) {
                GlobalVariable.ppsspsIndex = GlobalVariable.heartPpsSps;
                preHeartPpsSps = GlobalVariable.heartPpsSps;
            }
        }
        // Any later change of the value is also copied into ppsspsIndex.
        if (preHeartPpsSps != GlobalVariable.heartPpsSps) {
            preHeartPpsSps = GlobalVariable.heartPpsSps;
            GlobalVariable.ppsspsIndex = GlobalVariable.heartPpsSps;
        }

        // Byte 5 selects the plane type. Both 0 and 3 map to O2Plan_5_8G, and unknown values map
        // to O2Plan_Other.
        switch (gduFrame.frame_content[5]) {
            case 0:
                GlobalVariable.planType = PlanType.O2Plan_5_8G;
                break;
            case 1:
                GlobalVariable.planType = PlanType.O2Plan_Plus;
                break;
            case 2:
                GlobalVariable.planType = PlanType.O2Plan_Gek;
                break;
            case 3:
                GlobalVariable.planType = PlanType.O2Plan_5_8G;
                break;
            case 4:
                GlobalVariable.planType = PlanType.O2Plan_ByrdT;
                break;
            default:
                GlobalVariable.planType = PlanType.O2Plan_Other;
                break;
        }

        // Byte 9 is optional; a 9-byte frame leaves csIsLastVersion unchanged.
        if (gduFrame.frame_content.length > 9) {
            GlobalVariableTest.csIsLastVersion = gduFrame.frame_content[9];
        }

        // The type key is persisted and the listener notified on every C frame, not only when the
        // type changes.
        SPUtils.put(GduApplication.context, "user_last_plantype", GlobalVariable.planType.getKey());
        if (mOnDroneInfoListener != null) {
            mOnDroneInfoListener.onInfoGot(DroneInfoType.DRONE_TYPE.getKey(), GlobalVariable.planType.getKey());
        }

        // Only the exact value 2 in byte 3 raises the battery cell warning.
        GlobalVariable.isBatteryCellWaring = gduFrame.frame_content[3] == 0x02 ? true : false;
        GlobalVariable.heart_serven = gduFrame.frame_content[7];
    }

    /**
     * Appends one line of link-quality diagnostics to a file through SaveFileUtils and also logs
     * it. The writer and the timestamp format are created on the first call and reused. Signal and
     * noise come from the last getWifiQuality frame, and the distance is the current flyDistance
     * passed through DroneUtil.
     */
    public void saveTest(boolean isRCData, GduFrame gduFrame) {
        if (saveFileUtils == null) {
            saveFileUtils = new SaveFileUtils();
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        // The record starts with labels for time and source, where the source is either the remote
        // controller or the aircraft. It continues with signal strength, signal-to-noise, distance
        // and a list of surrounding channels with their strengths.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("时间:");
        stringBuilder.append(simpleDateFormat.format(new Date()));
        stringBuilder.append(",");
        stringBuilder.append(isRCData ? "遥控器" : "飞机端");
        stringBuilder.append(";");
        int distance = DroneUtil.PDRealDidstance2FakeDistance(GlobalVariable.flyDistance);
        stringBuilder.append("信号强度:").append(GlobalVariableTest.wifiQuality).append("\n");
        stringBuilder.append("信噪比:").append(GlobalVariableTest.noiseQuality).append("\n");
        stringBuilder.append("距离:").append(distance).append("\n");
        stringBuilder.append("周围(信道,强度):");
        // Aircraft data is read in pairs from byte 0, each written as (channel,strength). For
        // example, bytes 36,-60,149,-72 give (36,-60),(149,-72),. An odd trailing byte leaves an
        // open parenthesis.
        if (!isRCData) {
            for (int i = 0; i < gduFrame.frame_content.length;) {
                if (i % 2 != 0) {
                    stringBuilder.append(",").append(gduFrame.frame_content[i]).append(")").append(",");
                } else {
                    stringBuilder.append("(").append(gduFrame.frame_content[i]);
                }
                i++;
            }
        } else {
            // Controller data skips byte 0 and reads triples from byte 1 as (a,b,c),. The value (i
            // - 1) % 3 picks the position in the triple, e.g. bytes x,1,2,3 give (1,2,3),.
            for (int i = 1; i < gduFrame.frame_content.length;) {
                switch ((i - 1) % 3) {
                    case 0:
                        stringBuilder.append("(").append(gduFrame.frame_content[i]).append(",");
                        break;
                    case 1:
                        stringBuilder.append(gduFrame.frame_content[i]).append(",");
                        break;
                    case 2:
                        stringBuilder.append(gduFrame.frame_content[i]).append(")").append(",");
                        break;
                }
                i++;
            }
        }

        String string = stringBuilder.append("\n").toString();
        // getBytes encodes the labels with the platform default charset.
        saveFileUtils.saveFile(string.getBytes());
        BBLog.LogI("SaveChannelFile", string);
    }

    /**
     * Logs the event and passes a non-null aircraft scan frame to saveTest as aircraft data.
     */
    public void getDroneRoundWifiInfo(GduFrame gduFrame) {
        RonLog.LogE("getDroneRoundWifiInfo");
        if (gduFrame != null && gduFrame.frame_content != null) {
            saveTest(false, gduFrame);
        }
    }

    public void getRoundWifiInfo(GduFrame gduFrame) {
        if (gduFrame.frame_content.length < 13) return;
    }

    /**
     * Stores the controller battery from byte 1 with bit 7 masked off, e.g. 0xE4 gives 100. Frames
     * shorter than 2 bytes are ignored.
     */
    public void getRCInfo(GduFrame gduFrame) {
        if (gduFrame.frame_content == null) return;
        if (gduFrame.frame_content.length < 2) return;
        GlobalVariable.power_rc = (gduFrame.frame_content[1] & 0xff) & 0x7f;
    }

    /**
     * Decodes the D frame of at least 15 bytes: position, fly state, height, distance, lock and
     * return state. Its first success sets hadGetDroneInfoD, after which the sub-packet decoders
     * no longer write these values.
     */
    public void getDroneInfoD(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null || gduFrame.frame_content.length < 15) {
            return;
        }
        hadGetDroneInfoD = true;
        // Longitude and latitude are little-endian ints in units of 1e-7 degree, e.g. 1139876543
        // becomes 113.9876543.
        GlobalVariable.GPS_Lon = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 0) / 10000000.0;
        GlobalVariable.GPS_Lat = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 4) / 10000000.0;
        // The valid copies are updated only when both values are nonzero, so a 0,0 fix keeps the
        // last known position. The event below is posted in either case, with -1 as its third
        // argument.
        if (GlobalVariable.GPS_Lon != 0 && GlobalVariable.GPS_Lat != 0) {
            GlobalVariable.GPS_Lon_valid = GlobalVariable.GPS_Lon;
            GlobalVariable.GPS_Lat_valid = GlobalVariable.GPS_Lat;
        }
        EventBus.getDefault().post(new LocationEvent(GlobalVariable.GPS_Lon, GlobalVariable.GPS_Lat, -1));

        // getFlyState must run after droneFlyState is set. It reads planeHadLock as it stood
        // before this frame, because lock is decoded last here.
        GlobalVariable.droneFlyState = gduFrame.frame_content[8];
        getFlyState();


        // Heights above 20000 encode a value offset by 20000 and clear isBarometer; smaller ones
        // are multiplied by 10 and set isBarometer. For example, 20350 gives 350 and 35 also gives
        // 350. The raw word is compared with lastHeight, which the BC and A decoders also update.
        short nowHeight = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 9);
        if (lastHeight != nowHeight) {
            lastHeight = nowHeight;
            if (nowHeight > 20000) {
                if (nowHeight < 65535) {
                    GlobalVariable.height_drone = (short) (nowHeight - 20000);
                    GlobalVariableTest.isBarometer = 0;
                }
            } else {
                GlobalVariable.height_drone = (short) (nowHeight * 10);
                GlobalVariableTest.isBarometer = 1;
            }
        }

        // Distance is read with ByteUtils rather than the little-endian helper used for the other
        // fields, and it is only republished when it changes.
        short nowDistance = ByteUtils.byte2short(gduFrame.frame_content, 11);
        if (nowDistance != lastDistance) {
            lastDistance = nowDistance;
            GlobalVariable.flyDistance = lastDistance;
        }

        // Zero in byte 13 means locked.
        GlobalVariable.planeHadLock = gduFrame.frame_content[13] == 0;
        GlobalVariable.backState = gduFrame.frame_content[14];
    }

    /**
     * Keeps the signal, noise and preview bytes of the link report; saveTest reads the first two.
     */
    public void getWifiQuality(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null || gduFrame.frame_content.length < 3) {
            return;
        }
        GlobalVariableTest.wifiQuality = gduFrame.frame_content[0];
        GlobalVariableTest.noiseQuality = gduFrame.frame_content[1];
        GlobalVariableTest.rcHadGetPreView = gduFrame.frame_content[2];
    }

    /**
     * Decodes the combined 94-byte form of the A status data. The five A sub-packets lie back to
     * back at offsets 0, 22, 44, 66 and 88, so byte n of sub-packet k sits at 22k + n. Unlike
     * getDroneInfo_A, it writes height and distance regardless of hadGetDroneInfoD and applies
     * version data without a counter check.
     */
    public void getDroneInfoBC(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null || gduFrame.frame_content.length < 94) {
            return;
        }
        // The heading is a float in radians at offset 16, converted to whole degrees by
        // truncation, e.g. 1.5708 gives 90.
        float angle = ByteUtils.byte2float(gduFrame.frame_content, 16);
        GlobalVariable.planeAngle = (short) (int) (angle * 180.0f / Math.PI);
        // Satellite and indoor state are only re-evaluated when the count differs from the shown
        // one (which the flight screen resets to 0), so a report of 0 leaves both untouched.
        if (GlobalVariable.satellite_drone != gduFrame.frame_content[20]) {
            this.lastSatellite = gduFrame.frame_content[20];
            GlobalVariable.satellite_drone = this.lastSatellite;

            // Counts above 90 (91 to 127, since the byte is signed) mark the aircraft as indoor.
            if (lastSatellite > 90) {
                GlobalVariable.droneIsIndoor = true;
            } else {
                GlobalVariable.droneIsIndoor = false;
            }
        }

        GlobalVariableTest.targetLan = ByteUtils.byte2float(gduFrame.frame_content, 8);
        GlobalVariableTest.targetLon = ByteUtils.byte2float(gduFrame.frame_content, 12);
        GlobalVariableTest.year = gduFrame.frame_content[21];

        // These two bytes are cached in fields because the distance and version index below
        // combine them with bytes further on.
        lastDistenseHight = gduFrame.frame_content[42];
        versonIndex_low = gduFrame.frame_content[40];

        GlobalVariableTest.month = gduFrame.frame_content[22];
        GlobalVariableTest.day = gduFrame.frame_content[23];

        GlobalVariableTest.hour = gduFrame.frame_content[24];
        GlobalVariableTest.minute = gduFrame.frame_content[25];

        GlobalVariableTest.second = gduFrame.frame_content[26];
        GlobalVariableTest.updatePlanPoints = gduFrame.frame_content[27];
        GlobalVariableTest.controlOrientation = gduFrame.frame_content[28];

        GlobalVariableTest.controlRoll = gduFrame.frame_content[29];

        GlobalVariableTest.controlPitch = gduFrame.frame_content[30];

        GlobalVariableTest.controlThrottle = gduFrame.frame_content[31];
        GlobalVariableTest.realOrientation = gduFrame.frame_content[32];
        GlobalVariableTest.realRoll = gduFrame.frame_content[33];

        GlobalVariableTest.realPitch = gduFrame.frame_content[34];
        GlobalVariableTest.realThrottle = gduFrame.frame_content[35];

        GlobalVariableTest.x_MAG = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 36);

        GlobalVariableTest.y_velocity = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 38);
        GlobalVariableTest.versionIndex_low = gduFrame.frame_content[40];

        GlobalVariableTest.hoverThrottle = gduFrame.frame_content[41];

        GlobalVariableTest.distanceHeight_high = gduFrame.frame_content[42];

        GlobalVariableTest.z_MAG_low = gduFrame.frame_content[43];

        // Distance is the unsigned high byte 42 times 256 plus the unsigned low byte 48, e.g. 0x01
        // and 0x2C give 300.
        short nowDistance = (short) ((lastDistenseHight & 0xff) * 256 + (gduFrame.frame_content[48] & 0xff));
        if (nowDistance != lastDistance) {
            lastDistance = nowDistance;
            GlobalVariable.flyDistance = lastDistance;
        }
        // This uses the same height encoding as getDroneInfoD. Here, however, an offset height
        // above 10000 is treated as invalid and reset to 0, e.g. raw 31000 gives 11000 and then 0.
        int nowHeight = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 44) & 0xffff;
        GlobalVariableTest.testHegiht = nowHeight;
        if (lastHeight != nowHeight) {
            lastHeight = nowHeight;
            if (nowHeight > 20000) {
                if (nowHeight < 65535) {
                    GlobalVariable.height_drone = nowHeight - 20000;
                    if (GlobalVariable.height_drone > 10000) {
                        GlobalVariable.height_drone = 0;
                    }
                    GlobalVariableTest.isBarometer = 0;
                }
            } else {
                GlobalVariable.height_drone = nowHeight * 10;
                GlobalVariableTest.isBarometer = 1;
            }
        }
        GlobalVariable.power_drone = gduFrame.frame_content[49];
        GlobalVariable.GPS_VELX = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 46);
        GlobalVariableTest.distanceHeight_low = gduFrame.frame_content[48];
        GlobalVariable.Shaking = gduFrame.frame_content[50];

        GlobalVariable.gearMode = gduFrame.frame_content[51];

        RonLog.LogE("eeeeeeeeeeeeee:" + GlobalVariable.gearMode);
        GlobalVariable.Shock = gduFrame.frame_content[52];
        GlobalVariable.DroneTemp = gduFrame.frame_content[53];

        GlobalVariable.pitchAngle = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 58) ;
        GlobalVariable.rollAngle = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 62) ;

        GlobalVariableTest.AccelerationRight = ByteUtils.byte2short(gduFrame.frame_content, 54);
        GlobalVariableTest.AccelerationBack = ByteUtils.byte2short(gduFrame.frame_content, 56);
        // Gear mode 3 sets DroneFlyMode to 0 and mode 2 sets it to 1; other values leave it
        // unchanged. getDroneInfoC reads DroneFlyMode.
        if (GlobalVariable.gearMode == 0X03) {
            GlobalVariable.DroneFlyMode = 0;
        } else if (GlobalVariable.gearMode == 0X02) {
            GlobalVariable.DroneFlyMode = 1;
        }

        // The raw word at 66 is scaled by 20/4096, e.g. raw 2458 gives about 12.0.
        GlobalVariable.FlyControlV = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 66) * 20.0f / 4096.0f;
        GlobalVariable.flyMode = gduFrame.frame_content[71];
        GlobalVariableTest.AccelerationDown = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 68);
        GlobalVariableTest.currentPlanPoint = gduFrame.frame_content[70];

        GlobalVariableTest.AllFlyTime = ByteUtils.byte2short(gduFrame.frame_content, 72);
        GlobalVariableTest.alarmFlag = gduFrame.frame_content[74];

        GlobalVariableTest.d_velocity_high = gduFrame.frame_content[75];

        GlobalVariableTest.y_MAG_low = gduFrame.frame_content[76];

        GlobalVariableTest.y_MAG_high = gduFrame.frame_content[77];

        GlobalVariableTest.z_MAG_high = gduFrame.frame_content[78];

        GlobalVariableTest.x_velocity_high = gduFrame.frame_content[79];

        GlobalVariableTest.versionIndex_high = gduFrame.frame_content[82];

        GlobalVariableTest.d_velocity_low = gduFrame.frame_content[85];


        GlobalVariable.xekf_VelD = appendByte(gduFrame.frame_content[75], gduFrame.frame_content[85]);

        GlobalVariableTest.GPS_velD = appendByte(gduFrame.frame_content[75], gduFrame.frame_content[85]);
        GlobalVariableTest.SetTargetHight = ByteUtils.byte2short(gduFrame.frame_content, 80);
        GlobalVariableTest.magnetic_heading = ByteUtils.byte2short(gduFrame.frame_content, 83);
        GlobalVariableTest.FlyTimeOnSky = ByteUtils.byte2short(gduFrame.frame_content, 86);
        // Cached the same way as in A sub-packet 3, although here byte 89 follows in the same
        // frame.
        lastXelXHigh = gduFrame.frame_content[79];
        versionIndex = appendByte(gduFrame.frame_content[82], versonIndex_low);
        GlobalVariableTest.gimbal_status = gduFrame.frame_content[88];

        GlobalVariable.GPS_VELY = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 90);

        GlobalVariable.xekf_VelX = appendByte(gduFrame.frame_content[89], lastXelXHigh);

        // The version code at 92 is always stored in version_code and also in the component slot
        // chosen by versionIndex. Index 6 and values above 9 only update version_code.
        short versionCode = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 92);
        GlobalVariable.version_code = versionCode;
        switch (versionIndex) {
            case 0:
                GlobalVariable.flyVersion = versionCode;
                break;
            case 1:
                GlobalVariable.insertVersion = versionCode;
                break;
            case 2:
                GlobalVariable.CSVersion = versionCode;
                break;
            case 3:
                GlobalVariable.CEVersion = versionCode;
                break;
            case 4:
                GlobalVariable.UltrasonicVersion = versionCode;
                break;
            case 5:
                GlobalVariable.OpticalFlowVersion = versionCode;
                break;
            case 7:
                GlobalVariable.EISVersion = versionCode;
                break;
            case 8:
                GlobalVariable.faceVersion = versionCode;
                break;
            case 9:
                GlobalVariable.trackVersion = versionCode;
                break;
            default:
                break;
        }
        if (versionIndex % 3 == 0) {
            GlobalVariable.GPSQuality = gpsQuality;
        }
    }

    /**
     * Decodes the combined 94-byte form of the B status data, with the five B sub-packets laid out
     * at offsets 0, 22, 44, 66 and 88. Unlike getDroneInfo_B, it always writes lock, fly state and
     * position, and it also latches the magnetometer calibration flag.
     */
    public void getDroneInfo_BD(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null || gduFrame.frame_content.length < 94) {
            return;
        }
        // Byte 2 is a bit set: bit 2 (value 4) gives locationUltrasonic and bit 5 (value 32) gives
        // droneCanFly.
        GlobalVariable.locationed_type = gduFrame.frame_content[2];
        GlobalVariable.planeHadLock = gduFrame.frame_content[0] == 0;
        GlobalVariable.droneFlyState = gduFrame.frame_content[1];
        GlobalVariable.backState = gduFrame.frame_content[3];
        getFlyState();
        GlobalVariableTest.locationUltrasonic = ((gduFrame.frame_content[2] & 4) == 4)?(byte)1:(byte)0;
        GlobalVariable.droneCanFly = ((gduFrame.frame_content[2] & 32) == 32);

        // A return height above 30000 is stored minus 30000, e.g. 30120 gives 120; otherwise it is
        // used as is.
        if (ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 12) > 30000) {
            GlobalVariable.backHeight = (short) (ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 12) - 30000);
        } else {
            GlobalVariable.backHeight = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 12);
        }

        GlobalVariableTest.backHomeState = gduFrame.frame_content[3];

        GlobalVariableTest.backHomeLan = ByteUtils.byte2float(gduFrame.frame_content, 4);

        GlobalVariableTest.backHomeLon = ByteUtils.byte2float(gduFrame.frame_content, 8);

        GlobalVariableTest.OpticalFlowQuality = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 14);

        GlobalVariableTest.DroneMaxSpeed = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 18);
        GlobalVariable.CheckSelfResult = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 22);
        // The aircraft display flag is set when bit 2 or bit 3 of the self-check word is set, e.g.
        // 0x4 or 0x8.
        GlobalVariable.isShowAircraft = (GlobalVariable.CheckSelfResult & 0xC) > 0;
        GlobalVariableTest.visual_gimabl_pitch = ByteUtils.byte2short(gduFrame.frame_content, 26);

        GlobalVariableTest.HolderImgOff = gduFrame.frame_content[28];

        // The calibration flag latches: once set to 1, it is not cleared here. It becomes 1 when
        // the tens digit of byte 28 is 1, e.g. 15 or 115 give 1 while 25 gives 0.
        if (GlobalVariable.magnetometerNeedCalibration == 0) {
            GlobalVariable.magnetometerNeedCalibration = GlobalVariableTest.HolderImgOff / 10 % 10 == 1 ? (byte) 1 : 0;
        }

        GlobalVariableTest.sloshing_coefficient_x = gduFrame.frame_content[29];

        GlobalVariableTest.sloshing_coefficient_y = gduFrame.frame_content[30];

        GlobalVariableTest.sloshing_coefficient_z = gduFrame.frame_content[31];

        GlobalVariableTest.barometric_height_high = gduFrame.frame_content[32];

        GlobalVariableTest.barometric_height_low = gduFrame.frame_content[33];

        GlobalVariableTest.ultrasonic_height_high = gduFrame.frame_content[34];

        GlobalVariableTest.ultrasonic_height_low = gduFrame.frame_content[35];

        GlobalVariableTest.optical_velocity_x = ByteUtils.byte2short(gduFrame.frame_content, 36);

        GlobalVariableTest.optical_velocity_y = ByteUtils.byte2short(gduFrame.frame_content, 38);

        GlobalVariableTest.optical_confidence_level_0_1 = gduFrame.frame_content[40];

        GlobalVariableTest.gps_confidence = gduFrame.frame_content[41];

        GlobalVariableTest.mix_velocity_east = ByteUtils.byte2short(gduFrame.frame_content, 42);

        GlobalVariableTest.mix_velocity_north = ByteUtils.byte2short(gduFrame.frame_content, 44);

        GlobalVariableTest.vibration_coefficient_z = gduFrame.frame_content[46];

        GlobalVariableTest.vibration_coefficient_x = gduFrame.frame_content[47];

        GlobalVariableTest.vibration_range_y = gduFrame.frame_content[48];

        GlobalVariableTest.vibration_range_z = gduFrame.frame_content[49];

        GlobalVariableTest.target_surround_distance = gduFrame.frame_content[50];
        GlobalVariableTest.DroneLandWhy = gduFrame.frame_content[51];
        GlobalVariableTest.gps_heading = ByteUtils.byte2float(gduFrame.frame_content, 52);
        GlobalVariableTest.raw_rudder = ByteUtils.byte2short(gduFrame.frame_content, 56);

        GlobalVariableTest.raw_ailerons = ByteUtils.byte2short(gduFrame.frame_content, 58);

        GlobalVariableTest.raw_elevator = ByteUtils.byte2short(gduFrame.frame_content, 60);

        GlobalVariableTest.raw_throttle = ByteUtils.byte2short(gduFrame.frame_content, 62);

        GlobalVariableTest.DroneBackWhy = gduFrame.frame_content[64];

        GlobalVariableTest.flight_reason_lock = gduFrame.frame_content[65];

        GlobalVariableTest.calman_fusion_frequency = gduFrame.frame_content[66];

        GlobalVariableTest.ertical_acceleration_deviation = ByteUtils.byte2float(gduFrame.frame_content, 67);

        GlobalVariableTest.EKF2 = ByteUtils.byte2float(gduFrame.frame_content, 71);

        GlobalVariableTest.optical_texture = ByteUtils.byte2Int(gduFrame.frame_content, 75);

        // Position uses the same 1e-7 degree scaling as getDroneInfoD. Here the event is posted
        // before the valid copies are checked.
        GlobalVariable.GPS_Lon = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 79) / 10000000.0;

        GlobalVariable.GPS_Lat = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 83) / 10000000.0;
        EventBus.getDefault().post(new LocationEvent(GlobalVariable.GPS_Lon, GlobalVariable.GPS_Lat, -1));

        if (GlobalVariable.GPS_Lon != 0 && GlobalVariable.GPS_Lat != 0) {
            GlobalVariable.GPS_Lon_valid = GlobalVariable.GPS_Lon;
            GlobalVariable.GPS_Lat_valid = GlobalVariable.GPS_Lat;
        }
        GlobalVariableTest.magnetic_raw = gduFrame.frame_content[87];

        GlobalVariableTest.magnetic_calibration = ByteUtils.byte2short(gduFrame.frame_content, 89);

        GlobalVariableTest.alert_to_no_takeOff_distance = gduFrame.frame_content[91];

        GlobalVariableTest.falg_001 = gduFrame.frame_content[92];

        GlobalVariableTest.falg_002 = gduFrame.frame_content[93];

        // Byte 91 is read as unsigned, e.g. -56 becomes 200.
        GlobalVariableTest.NearestDistanceOfNoFly = (short) (gduFrame.frame_content[91] & 0xff);

        // Byte 93 carries flags: bit 0 for fuseSpeed, bit 1 for requestAGPS and bit 7 for
        // HadNearWarnZone.
        GlobalVariableTest.fuseSpeed = ((gduFrame.frame_content[93] & 0x01) == 0x01) ? (byte) 1 : 0;

        GlobalVariableTest.requestAGPS = ((gduFrame.frame_content[93] & 0x02) == 0x02) ? (byte) 1 : 0;
        GlobalVariable.HadNearWarnZone = (gduFrame.frame_content[93] & 0x80) == 0x80;
    }

    /**
     * Decodes one sub-packet of the B status data, where the top three bits of frame_Serial give
     * its index, e.g. serial 0x45 is sub-packet 2. Indexes 0 to 3 need 22 bytes, index 4 needs 6,
     * and 5 to 7 are ignored. Fields already owned by getDroneInfoD are skipped once
     * hadGetDroneInfoD is set.
     */
    public void getDroneInfo_B(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null) {
            return;
        }

        byte packageNumberMuch3 = (byte) (((gduFrame.frame_Serial & 0xFF)) >> 5);
        byte serialNumber = gduFrame.frame_Serial;

        switch (packageNumberMuch3) {
            case 0:
                if (gduFrame.frame_content.length < 22) {
                    break;
                }
                GlobalVariable.locationed_type = gduFrame.frame_content[2];
                // Lock, fly state and return state, and with them the fly-state message, are only
                // taken from here until a D frame has been seen.
                if (!hadGetDroneInfoD) {
                    GlobalVariable.planeHadLock = gduFrame.frame_content[0] == 0;
                    GlobalVariable.droneFlyState = gduFrame.frame_content[1];
                    GlobalVariable.backState = gduFrame.frame_content[3];
                    getFlyState();
                }
                GlobalVariableTest.locationUltrasonic = ((gduFrame.frame_content[2] & 4) == 4)?(byte)1:(byte)0;
                GlobalVariable.droneCanFly = ((gduFrame.frame_content[2] & 32) == 32);

                if (ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 12) > 30000) {
                    GlobalVariable.backHeight = (short) (ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 12) - 30000);
                } else {
                    GlobalVariable.backHeight = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 12);
                }

                GlobalVariableTest.backHomeState = gduFrame.frame_content[3];

                GlobalVariableTest.backHomeLan = ByteUtils.byte2float(gduFrame.frame_content, 4);

                GlobalVariableTest.backHomeLon = ByteUtils.byte2float(gduFrame.frame_content, 8);

                GlobalVariableTest.OpticalFlowQuality = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 14);

                GlobalVariableTest.DroneMaxSpeed = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 18);
                break;
            case 1:
                if (gduFrame.frame_content.length < 22) {
                    break;
                }
                // Sub-packet 1 carries the same fields as bytes 22 to 43 of the BD frame.
                GlobalVariable.CheckSelfResult = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 0);
                GlobalVariable.isShowAircraft = (GlobalVariable.CheckSelfResult & 0xC) > 0;
                GlobalVariableTest.visual_gimabl_pitch = ByteUtils.byte2short(gduFrame.frame_content, 4);

                GlobalVariableTest.HolderImgOff = gduFrame.frame_content[6];

                GlobalVariableTest.sloshing_coefficient_x = gduFrame.frame_content[7];

                GlobalVariableTest.sloshing_coefficient_y = gduFrame.frame_content[8];

                GlobalVariableTest.sloshing_coefficient_z = gduFrame.frame_content[9];

                GlobalVariableTest.barometric_height_high = gduFrame.frame_content[10];

                GlobalVariableTest.barometric_height_low = gduFrame.frame_content[11];

                GlobalVariableTest.ultrasonic_height_high = gduFrame.frame_content[12];

                GlobalVariableTest.ultrasonic_height_low = gduFrame.frame_content[13];

                GlobalVariableTest.optical_velocity_x = ByteUtils.byte2short(gduFrame.frame_content, 14);

                GlobalVariableTest.optical_velocity_y = ByteUtils.byte2short(gduFrame.frame_content, 16);

                GlobalVariableTest.optical_confidence_level_0_1 = gduFrame.frame_content[18];

                GlobalVariableTest.gps_confidence = gduFrame.frame_content[19];

                GlobalVariableTest.mix_velocity_east = ByteUtils.byte2short(gduFrame.frame_content, 20);
                break;
            case 2:
                if (gduFrame.frame_content.length < 22) {
                    break;
                }
                // Sub-packet 2 matches bytes 44 to 65 of the BD layout.
                GlobalVariableTest.mix_velocity_north = ByteUtils.byte2short(gduFrame.frame_content, 0);

                GlobalVariableTest.vibration_coefficient_z = gduFrame.frame_content[2];

                GlobalVariableTest.vibration_coefficient_x = gduFrame.frame_content[3];

                GlobalVariableTest.vibration_range_y = gduFrame.frame_content[4];

                GlobalVariableTest.vibration_range_z = gduFrame.frame_content[5];

                GlobalVariableTest.target_surround_distance = gduFrame.frame_content[6];
                GlobalVariableTest.DroneLandWhy = gduFrame.frame_content[7];

                GlobalVariableTest.gps_heading = ByteUtils.byte2float(gduFrame.frame_content, 8);

                GlobalVariableTest.raw_rudder = ByteUtils.byte2short(gduFrame.frame_content, 12);

                GlobalVariableTest.raw_ailerons = ByteUtils.byte2short(gduFrame.frame_content, 14);

                GlobalVariableTest.raw_elevator = ByteUtils.byte2short(gduFrame.frame_content, 16);

                GlobalVariableTest.raw_throttle = ByteUtils.byte2short(gduFrame.frame_content, 18);

                GlobalVariableTest.DroneBackWhy = gduFrame.frame_content[20];

                GlobalVariableTest.flight_reason_lock = gduFrame.frame_content[21];

                break;
            case 3:
                if (gduFrame.frame_content.length < 22) {
                    break;
                }
                // Sub-packet 3 matches bytes 66 to 87. Position is only applied before the first D
                // frame, and no location event is posted from here.
                GlobalVariableTest.calman_fusion_frequency = gduFrame.frame_content[0];

                GlobalVariableTest.ertical_acceleration_deviation = ByteUtils.byte2float(gduFrame.frame_content, 1);

                GlobalVariableTest.EKF2 = ByteUtils.byte2float(gduFrame.frame_content, 5);

                GlobalVariableTest.optical_texture = ByteUtils.byte2Int(gduFrame.frame_content, 9);

                if (!hadGetDroneInfoD) {
                    GlobalVariable.GPS_Lon = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 13) / 10000000.0;

                    GlobalVariable.GPS_Lat = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 17) / 10000000.0;
                    if (GlobalVariable.GPS_Lon != 0 && GlobalVariable.GPS_Lat != 0) {
                        GlobalVariable.GPS_Lon_valid = GlobalVariable.GPS_Lon;
                        GlobalVariable.GPS_Lat_valid = GlobalVariable.GPS_Lat;
                    }
                }

                GlobalVariableTest.magnetic_raw = gduFrame.frame_content[21];

                break;
            case 4:
                if (gduFrame.frame_content.length < 6) {
                    break;
                }
                // Only bytes 1 to 5 are read, matching BD bytes 89 to 93, which is why the length
                // check here is shorter.
                GlobalVariableTest.magnetic_calibration = ByteUtils.byte2short(gduFrame.frame_content, 1);

                GlobalVariableTest.alert_to_no_takeOff_distance = gduFrame.frame_content[3];

                GlobalVariableTest.falg_001 = gduFrame.frame_content[4];

                GlobalVariableTest.falg_002 = gduFrame.frame_content[5];

                GlobalVariableTest.NearestDistanceOfNoFly = (short) (gduFrame.frame_content[3] & 0xff);

                GlobalVariableTest.fuseSpeed = ((gduFrame.frame_content[5] & 0x01) == 0x01) ? (byte) 1 : 0;

                GlobalVariableTest.requestAGPS = ((gduFrame.frame_content[5] & 0x02) == 0x02) ? (byte) 1 : 0;

                GlobalVariable.HadNearWarnZone = (gduFrame.frame_content[5] & 0x80) == 0x80;
                break;
            default:
                break;
        }
    }

    /**
     * Needs at least 4 bytes and keeps only byte 3 as the gimbal zoom value.
     */
    public void getGimbalInfo_A(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null || gduFrame.frame_content.length <= 3) {
            return;
        }

        GlobalVariable.HolderZoom = gduFrame.frame_content[3];
        RonLog.LogD("test code 1: " + GlobalVariable.HolderZoom);
    }

    /**
     * Decodes one sub-packet of the A status data, the split form of getDroneInfoBC. The top three
     * bits of frame_Serial give the sub-packet index and the low five bits a counter, e.g. 0x45 is
     * sub-packet 2 with counter 5. Sub-packet 1 must come before 2, 3 and 4 of the same cycle,
     * since they use the distance high byte, version index low byte and counter it records.
     * Sub-packet 3 must also precede 4 for the velocity high byte.
     */
    public void getDroneInfo_A(GduFrame gduFrame) {
        if (gduFrame == null || gduFrame.frame_content == null) {
            return;
        }

        byte packageNumberMuch3 = (byte) (((gduFrame.frame_Serial & 0xFF)) >> 5);
        byte serialNumber = (byte) (gduFrame.frame_Serial & 0x1F);


        switch (packageNumberMuch3) {
            case 0:
                if (gduFrame.frame_content.length < 22) {
                    break;
                }
                // Uses the same heading conversion and satellite handling as getDroneInfoBC, here
                // taken from sub-packet 0.
                float angle = ByteUtils.byte2float(gduFrame.frame_content, 16);
                GlobalVariable.planeAngle = (short) (int) (angle * 180.0f / Math.PI);
                if (GlobalVariable.satellite_drone != gduFrame.frame_content[20]) {
                    this.lastSatellite = gduFrame.frame_content[20];
                    GlobalVariable.satellite_drone = this.lastSatellite;

                    if (lastSatellite > 90) {
                        GlobalVariable.droneIsIndoor = true;
                    } else {
                        GlobalVariable.droneIsIndoor = false;
                    }
                }

                GlobalVariableTest.targetLan = ByteUtils.byte2float(gduFrame.frame_content, 8);
                GlobalVariableTest.targetLon = ByteUtils.byte2float(gduFrame.frame_content, 12);
                GlobalVariableTest.year = gduFrame.frame_content[21];
                break;
            case 1:
                if (gduFrame.frame_content.length < 22) {
                    break;
                }
                // Cached for sub-packet 2 (distance) and sub-packet 3 (version index).
                lastDistenseHight = gduFrame.frame_content[20];
                versonIndex_low = gduFrame.frame_content[18];

                GlobalVariableTest.month = gduFrame.frame_content[0];

                GlobalVariableTest.day = gduFrame.frame_content[1];

                GlobalVariableTest.hour = gduFrame.frame_content[2];

                GlobalVariableTest.minute = gduFrame.frame_content[3];

                GlobalVariableTest.second = gduFrame.frame_content[4];
                GlobalVariableTest.updatePlanPoints = gduFrame.frame_content[5];
                GlobalVariableTest.controlOrientation = gduFrame.frame_content[6];

                GlobalVariableTest.controlRoll = gduFrame.frame_content[7];

                GlobalVariableTest.controlPitch = gduFrame.frame_content[8];

                GlobalVariableTest.controlThrottle = gduFrame.frame_content[9];
                GlobalVariableTest.realOrientation = gduFrame.frame_content[10];
                GlobalVariableTest.realRoll = gduFrame.frame_content[11];

                GlobalVariableTest.realPitch = gduFrame.frame_content[12];
                GlobalVariableTest.realThrottle = gduFrame.frame_content[13];

                GlobalVariableTest.x_MAG = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 14);

                GlobalVariableTest.y_velocity = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 16);
                GlobalVariableTest.versionIndex_low = gduFrame.frame_content[18];

                GlobalVariableTest.hoverThrottle = gduFrame.frame_content[19];

                GlobalVariableTest.distanceHeight_high = gduFrame.frame_content[20];
                GlobalVariableTest.z_MAG_low = gduFrame.frame_content[21];
                // The comparison is on signed bytes, but the counter ranges from 0 to 31, so it
                // stays non-negative.
                if (serialNumber > infoA_Serial) {
                    infoA_Serial = serialNumber;
                }
                break;
            case 2:
                if (gduFrame.frame_content.length < 22) {
                    break;
                }
                // Distance and height follow the getDroneInfoBC rules without the 10000 limit, and
                // only until a D frame has been seen. The distance high byte is the cached
                // sub-packet 1 value.
                if (!hadGetDroneInfoD) {
                    short nowDistance = (short) ((lastDistenseHight & 0xff) * 256 + (gduFrame.frame_content[4] & 0xff));
                    if (nowDistance != lastDistance) {
                        lastDistance = nowDistance;
                        GlobalVariable.flyDistance = lastDistance;
                    }
                    int nowHeight = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 0) & 0xffff;
                    if (lastHeight != nowHeight) {
                        lastHeight = nowHeight;
                        if (nowHeight > 20000) {
                            if (nowHeight < 65535) {
                                GlobalVariable.height_drone = (short) (nowHeight - 20000);
                                GlobalVariableTest.isBarometer = 0;
                            }
                        } else {
                            GlobalVariable.height_drone = (short) (nowHeight * 10);
                            GlobalVariableTest.isBarometer = 1;
                        }
                    }
                }
                GlobalVariable.power_drone = gduFrame.frame_content[5];
                GlobalVariable.GPS_VELX = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 2);

                GlobalVariableTest.distanceHeight_low = gduFrame.frame_content[4];
                GlobalVariable.Shaking = gduFrame.frame_content[6];

				GlobalVariable.gearMode = gduFrame.frame_content[7];
                GlobalVariable.Shock = gduFrame.frame_content[8];
                GlobalVariable.DroneTemp = gduFrame.frame_content[9];

                GlobalVariable.pitchAngle = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 14);
                GlobalVariable.rollAngle = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 18);

                GlobalVariableTest.AccelerationRight = ByteUtils.byte2short(gduFrame.frame_content, 10);
                GlobalVariableTest.AccelerationBack = ByteUtils.byte2short(gduFrame.frame_content, 12);
                if (GlobalVariable.gearMode == 0X03) {
                    GlobalVariable.DroneFlyMode = 0;
                } else if (GlobalVariable.gearMode == 0X02) {
                    GlobalVariable.DroneFlyMode = 1;
                }
                break;
            case 3:
                if (gduFrame.frame_content.length < 22) {
                    // Returning instead of breaking has the same effect, since nothing follows the
                    // switch.
                    return;
                }
                GlobalVariable.FlyControlV = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 0) * 20.0f / 4096.0f;
                GlobalVariable.flyMode = gduFrame.frame_content[5];
                GlobalVariableTest.AccelerationDown = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 2);
                // currentPlanPoint is byte 4, while flyMode above is byte 5.
                GlobalVariableTest.currentPlanPoint = gduFrame.frame_content[5 - 1];
                GlobalVariableTest.AllFlyTime = ByteUtils.byte2short(gduFrame.frame_content, 6);
                GlobalVariableTest.alarmFlag = gduFrame.frame_content[8];

                GlobalVariableTest.d_velocity_high = gduFrame.frame_content[9];

                GlobalVariableTest.y_MAG_low = gduFrame.frame_content[10];

                GlobalVariableTest.y_MAG_high = gduFrame.frame_content[11];
                GlobalVariableTest.z_MAG_high = gduFrame.frame_content[12];
                GlobalVariableTest.x_velocity_high = gduFrame.frame_content[13];

                GlobalVariableTest.versionIndex_high = gduFrame.frame_content[16];

                GlobalVariableTest.d_velocity_low = gduFrame.frame_content[19];

                GlobalVariable.xekf_VelD = appendByte(gduFrame.frame_content[9], gduFrame.frame_content[19]);

                GlobalVariableTest.GPS_velD = appendByte(gduFrame.frame_content[9], gduFrame.frame_content[19]);
                GlobalVariableTest.SetTargetHight = ByteUtils.byte2short(gduFrame.frame_content, 14);
                GlobalVariableTest.magnetic_heading = ByteUtils.byte2short(gduFrame.frame_content, 17);
                GlobalVariableTest.FlyTimeOnSky = ByteUtils.byte2short(gduFrame.frame_content, 20);
                lastXelXHigh = gduFrame.frame_content[13];
                // The version index is only rebuilt when this counter matches the one recorded
                // from sub-packet 1, so its low byte comes from the same cycle.
                if (infoA_Serial == serialNumber) {
                    versionIndex = appendByte(gduFrame.frame_content[16], versonIndex_low);
                    RonLog.LogE("versionIndex ============" + versionIndex + serialNumber);
                }
                break;
            case 4:
                if (gduFrame.frame_content.length < 6) {
                    break;
                }
                GlobalVariableTest.gimbal_status = gduFrame.frame_content[0];
                GlobalVariableTest.x_velocity_low = gduFrame.frame_content[1];
                GlobalVariable.GPS_VELY = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 2);
                // Velocity and version code are applied only for the recorded cycle. Gimbal
                // status, the low velocity byte and GPS_VELY are stored for any counter. The
                // version switch matches the one in getDroneInfoBC.
                if (infoA_Serial == serialNumber) {
                    GlobalVariable.xekf_VelX = appendByte(gduFrame.frame_content[1], lastXelXHigh);

                    short versionCode = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 4);
                    GlobalVariable.version_code = versionCode;
                    switch (versionIndex) {
                        case 0:
                            GlobalVariable.flyVersion = versionCode;
                            break;
                        case 1:
                            GlobalVariable.insertVersion = versionCode;
                            break;
                        case 2:
                            GlobalVariable.CSVersion = versionCode;
                            break;
                        case 3:
                            GlobalVariable.CEVersion = versionCode;
                            break;
                        case 4:
                            GlobalVariable.UltrasonicVersion = versionCode;
                            break;
                        case 5:
                            GlobalVariable.OpticalFlowVersion = versionCode;
                            break;
                        case 7:
                            GlobalVariable.EISVersion = versionCode;
                            break;
                        case 8:
                            GlobalVariable.faceVersion = versionCode;
                            break;
                        case 9:
                            GlobalVariable.trackVersion = versionCode;
                            break;
                        default:
                            break;
                    }
                    if (versionIndex % 3 == 0) {
                        GlobalVariable.GPSQuality = gpsQuality;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the fly state is 3 and the aircraft is not locked, shows the Label_OneKeyDown_ING
     * string through the application. The message repeats on every frame that reports this state.
     */
    private void getFlyState() {
        switch (GlobalVariable.droneFlyState) {
            case 3:
                if (!GlobalVariable.planeHadLock) {
                    GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_OneKeyDown_ING));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to the End_VDRLOG_Run method of the OutPutDroneInfoFileHelper singleton.
     */
    public void hearHadBreak() {
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
    }

    private short appendByte(byte byte1, byte byte2) {
        return (short) ((byte1 & 0xff00) + (byte2 & 0xff));
    }

}
