package com.evralix.beans;

import java.util.List;

/**
 * The Wi-Fi channels allowed in each country, read from the assets (city/channels.json).
 */
public class ChannelBean {
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    public static class ValueBean {
        /** Country code, e.g. "CN". */
        private String country;
        /** Channel numbers as text, e.g. "36". */
        private List<String> channel;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public List<String> getChannel() {
            return channel;
        }

        public void setChannel(List<String> channel) {
            this.channel = channel;
        }
    }
}
