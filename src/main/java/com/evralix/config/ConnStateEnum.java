package com.evralix.config;

/**
 * State of the link to the drone: nothing connected, a drone found but not yet confirmed, one
 * drone connected, or more than one phone connected to the same drone.
 */
public enum ConnStateEnum {
    Conn_None,
    Conn_Drone,
    Conn_Sucess,
    Conn_MoreOne
}
