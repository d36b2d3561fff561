package com.evralix.beans;

/**
 * Posted when obstacle avoidance was switched on or off.
 */
public class ObstacleStateEvnet {
    public boolean isOpen;

    public ObstacleStateEvnet(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
