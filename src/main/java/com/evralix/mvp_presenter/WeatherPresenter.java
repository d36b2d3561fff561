package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.WeatherBiz;
import com.evralix.mvp_view.iview.IWeatherView;

/**
 * Weather of the located city for the Device tab.
 */
public class WeatherPresenter {

    private final IWeatherView view;
    private AsyncTask<Void, Void, Integer> task;

    public WeatherPresenter(IWeatherView view) {
        this.view = view;
    }

    /** city in latin letters (pinyin for Chinese cities) */
    public void getWeatherInfor(final String city) {
        cancalTask();
        final WeatherBiz weatherBiz = new WeatherBiz();
        task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return weatherBiz.getWeather(city);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.getWeather(code, weatherBiz.weatherBeans);
            }
        };
        task.execute();
    }

    /** A cancelled query does not report to the view. */
    public void cancalTask() {
        if (task != null) {
            task.cancel(true);
        }
    }
}
