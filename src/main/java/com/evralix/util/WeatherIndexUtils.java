package com.evralix.util;

import android.view.View;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * The Device tab's flying index: from the weather (an OpenWeatherMap condition id) and the wind
 * speed (m/s) it tells whether the weather suits flying, in the tv_can_fly label.
 */
public class WeatherIndexUtils {

    /** Wind from which flying needs care, and from which it is not advised (m/s). */
    private static final float WIND_CAUTION = 6f;
    private static final float WIND_UNSUITABLE = 10f;

    private final TextView flyLevelView;

    public WeatherIndexUtils(View root) {
        flyLevelView = (TextView) root.findViewById(R.id.tv_can_fly);
    }

    public void setFlyLevel(int weatherId, float wind) {
        int group = weatherId / 100;
        int text;
        if (group == 2 || group == 6 || (group == 5 && weatherId >= 502) || weatherId == 771
                || weatherId == 781 || wind >= WIND_UNSUITABLE) {
            // thunderstorm, snow, heavy rain, squalls, tornado or strong wind
            text = R.string.weather_fly_unsuitable;
        } else if (group == 3 || group == 5 || group == 7 || wind >= WIND_CAUTION) {
            // drizzle, light rain, mist/fog/haze or a fresh wind
            text = R.string.weather_fly_caution;
        } else {
            text = R.string.weather_fly_suitable;
        }
        if (flyLevelView != null) {
            flyLevelView.setText(text);
        }
    }

    /** No weather known: the label shows that the index is unknown. */
    public void defalutFlyLevel() {
        if (flyLevelView != null) {
            flyLevelView.setText(R.string.weather_fly_unknown);
        }
    }
}
