package com.evralix.util;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;

/**
 * The state of the link to the aircraft.
 */
public class ConnectUtil {

    public static PlanType getPlanType() {
        return GlobalVariable.planType;
    }

    public static GlobalVariable.ConnType getConnectType() {
        return GlobalVariable.connType;
    }

    /** True while exactly one aircraft is connected. */
    public static boolean isConnect() {
        return GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess;
    }
}
