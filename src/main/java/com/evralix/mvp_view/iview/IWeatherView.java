package com.evralix.mvp_view.iview;

import com.evralix.beans.WeatherBeans;

/**
 * Weather at the current city: code 0 with the parsed answer, else no data (bean null).
 */
public interface IWeatherView {

    void getWeather(int code, WeatherBeans bean);
}
