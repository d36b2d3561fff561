package com.evralix.beans;

/**
 * A Wi-Fi channel of the video link and how busy it is (0..40).
 */
public class ImgChannelBean {
    private int channel;
    private int value;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
