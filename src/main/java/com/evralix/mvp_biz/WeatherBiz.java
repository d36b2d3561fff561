package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.beans.WeatherBeans;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current weather of a city from the weather service (WebUrlConfig.Weather_map, metric units).
 * Runs on the calling thread.
 */
public class WeatherBiz {

    public WeatherBeans weatherBeans;

    /**
     * @return 0 with the answer in weatherBeans, -1 when there is none
     */
    public int getWeather(String city) {
        weatherBeans = null;
        if (TextUtils.isEmpty(city)) {
            return ServerApi.NO_ANSWER;
        }
        try {
            String url = WebUrlConfig.Weather_map + "q=" + URLEncoder.encode(city, "UTF-8")
                    + "&units=metric" + WebUrlConfig.APPID;
            String result = HttpUtil.sendGet(url);
            if (TextUtils.isEmpty(result)) {
                return ServerApi.NO_ANSWER;
            }
            // The service answers "cod" 200 when it knows the city.
            if (new JSONObject(result).optInt("cod") != 200) {
                return ServerApi.NO_ANSWER;
            }
            weatherBeans = new Gson().fromJson(result, WeatherBeans.class);
            return weatherBeans == null ? ServerApi.NO_ANSWER : 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return ServerApi.NO_ANSWER;
    }
}
