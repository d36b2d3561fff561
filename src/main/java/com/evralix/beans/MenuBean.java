package com.evralix.beans;

/**
 * One entry of a menu list.
 */
public class MenuBean {
    public String label;

    public MenuBean(String label) {
        this.label = label;
    }
}
