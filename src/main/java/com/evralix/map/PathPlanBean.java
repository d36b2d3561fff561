package com.evralix.map;

/** One waypoint or fence corner as sent to the drone: WGS-84 degrees times 1e7. */
public class PathPlanBean {
    public int longitude;
    public int latitude;
}
