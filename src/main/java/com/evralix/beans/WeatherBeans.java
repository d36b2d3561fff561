/*
 * Holds the parsed weather reply in three parts: main with the temperature, wind with its speed,
 * and a list of conditions, each with a numeric code. There are only getters and setters; nothing
 * is computed or checked, and each part stays null until its setter is called.
 */
package com.evralix.beans;

import java.util.List;

/**
 * Reply of the weather query: temperature (degrees Celsius), wind speed (m/s) and the weather
 * condition codes (2xx thunderstorm ... 800 clear, 80x clouds).
 */
public class WeatherBeans {
    private MainBean main;
    private WindBean wind;
    /**
     * A reply can carry several conditions, so check that the list is non-null and non-empty
     * before reading a code from it.
     */
    private List<WeatherBean> weather;

    public MainBean getMain() {
        return main;
    }

    public void setMain(MainBean main) {
        this.main = main;
    }

    public WindBean getWind() {
        return wind;
    }

    public void setWind(WindBean wind) {
        this.wind = wind;
    }

    public List<WeatherBean> getWeather() {
        return weather;
    }

    public void setWeather(List<WeatherBean> weather) {
        this.weather = weather;
    }

    public static class MainBean {
        /**
         * This defaults to 0.0 when it is never set, which cannot be told apart from a real
         * reading of 0 degrees.
         */
        private double temp;

        public double getTemp() {
            return temp;
        }

        public void setTemp(double temp) {
            this.temp = temp;
        }
    }

    public static class WindBean {
        private float speed;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }

    public static class WeatherBean {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
