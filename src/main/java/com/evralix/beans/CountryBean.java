package com.evralix.beans;

/**
 * Reply of the drone's Wi-Fi module to a country or channel request: "success" or the value asked for.
 */
public class CountryBean {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
