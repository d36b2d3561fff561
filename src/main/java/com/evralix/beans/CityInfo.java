package com.evralix.beans;

/**
 * A country or region of the country list: its name and its code.
 */
public class CityInfo {
    public String name;
    public String abbreviation;
}
