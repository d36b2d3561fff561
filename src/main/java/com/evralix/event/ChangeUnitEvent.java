package com.evralix.event;

/**
 * Posted when the display unit changed: metric or imperial.
 */
public class ChangeUnitEvent {
    public boolean isMetric;

    public ChangeUnitEvent(boolean isMetric) {
        this.isMetric = isMetric;
    }
}
