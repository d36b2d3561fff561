package com.evralix.event;

/**
 * 校准罗盘事件
 */
public class CheckMagneticEvent {
}
