package com.evralix.socket;

import com.evralix.config.UavStaticVar;
import com.evralix.map.PathPlanBean;

import java.util.List;

/**
 * Route plan and electronic fence commands (see the table in GduCommunication). Points go as
 * longitude and latitude in 1e-7 degrees, little-endian.
 */
public class GduMapComm {

    private final GduUDPSocket gduSocket;

    public GduMapComm(GduUDPSocket gduSocket) {
        this.gduSocket = gduSocket;
    }

    /** Uploads the waypoints, flown at UavStaticVar.Pf_FlightHei metres. */
    public void updatePlanPath(List<PathPlanBean> points, SocketCallBack cb) {
        byte[] content = new byte[3 + points.size() * 8];
        content[0] = (byte) points.size();
        GduCommunication.putShort(content, 1, (short) UavStaticVar.Pf_FlightHei);
        putPoints(content, 3, points);
        gduSocket.sendMsg(cb, GduCommunication.CMD_PLAN_PATH, GduCommunication.TO_FLY, content);
    }

    /** 0 stop, 1 fly the route, 2 pause, 3 go on, 4 clear the waypoints. */
    public void controlPathPlan(byte control, SocketCallBack cb) {
        gduSocket.sendMsg(cb, GduCommunication.CMD_PLAN_CONTROL, GduCommunication.TO_FLY, control);
    }

    /** Uploads the fence corners and turns the fence on. */
    public void updateWallPoints(List<PathPlanBean> points, SocketCallBack cb) {
        byte[] content = new byte[1 + points.size() * 8];
        content[0] = (byte) points.size();
        putPoints(content, 1, points);
        gduSocket.sendMsg(cb, GduCommunication.CMD_WALL_POINTS, GduCommunication.TO_FLY, content);
    }

    public void clearWallPoint(SocketCallBack cb) {
        gduSocket.sendMsg(cb, GduCommunication.CMD_WALL_CLEAR, GduCommunication.TO_FLY);
    }

    private static void putPoints(byte[] content, int offset, List<PathPlanBean> points) {
        for (PathPlanBean point : points) {
            GduCommunication.putInt(content, offset, point.longitude);
            GduCommunication.putInt(content, offset + 4, point.latitude);
            offset += 8;
        }
    }
}
