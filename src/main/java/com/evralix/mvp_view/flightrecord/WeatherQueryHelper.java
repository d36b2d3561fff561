/*
 * Maps weather codes to drawable resource ids for two icon sets: a large set chosen from numeric
 * codes and a small set chosen from the string codes "1" to "11". A code that neither method
 * recognises gets the jiduantianqi icon of its set. Both methods store their result in a static
 * field before returning it, so each field holds the last id looked up.
 */
package com.evralix.mvp_view.flightrecord;

import com.evralix.phonedrone.R;

public class WeatherQueryHelper {
    private static int weathericon_Id;
    private static int flightRecordWeather_icon;
    /**
     * Codes starting with 2, 3, 5, 6 or 7, or with 90, collapse to that group's hundred before the
     * switch. Any other code is matched unchanged against 800 to 804. For example, 701 becomes 700
     * and gives the wumai icon, while 802 stays 802 and gives duoyunzhuanqing. Codes such as 951
     * and 8 stay unchanged and hit the default.
     */
    public static int getWeatherPic_id(int id) {
        int tempid = 0;
        // The prefix checks work on the decimal text of the code, so 3 and 312 both start with "3"
        // and map to 300. A negative code starts with "-" and ends in the default.
        String idText = id + "";

        // 按天气代码首位归类
        if (idText.startsWith("7")) {
            tempid = 700;
        } else if (idText.startsWith("3")) {
            tempid = 300;
        } else if (idText.startsWith("5")) {
            tempid = 500;
        }else if (idText.startsWith("2")) {
            tempid = 200;
        }else if (idText.startsWith("6")) {
            tempid = 600;
        }else if (idText.startsWith("90")) {
            tempid = 900;
        }else{
            tempid = id;
        }
        switch (tempid) {
            case 500:
                weathericon_Id = R.drawable.icons_big_dayu_weather;
                break;
            case 200:
                weathericon_Id = R.drawable.icons_big_leibao_weather;
                break;
            case 900:
                weathericon_Id = R.drawable.icons_big_jiduantianqi_weather;
                break;
            case 700:
                weathericon_Id = R.drawable.icons_big_wumai_weather;
                break;
            case 600:
                weathericon_Id = R.drawable.icons_big_daxue_weather;
                break;
            case 300:
                weathericon_Id = R.drawable.icons_big_xiaoyu_weather;
                break;
            case 800:
                weathericon_Id = R.drawable.icons_big_qingtian_weather;
                break;
            case 801:
                weathericon_Id = R.drawable.icons_big_duoyun_weather;
                break;
            case 802:
                weathericon_Id = R.drawable.icons_big_duoyunzhuanqing_weather;
                break;
            case 803:
                weathericon_Id = R.drawable.icons_big_duoyun_weather;
                break;
            case 804:
                weathericon_Id = R.drawable.icons_big_yintian_weather;
                break;
            default:
                weathericon_Id = R.drawable.icons_big_jiduantianqi_weather;
                break;
        }
        return weathericon_Id;
    }

    /**
     * Matching is exact on the string, so "01" or " 1" fall to the default. Codes "2", "4" and "5"
     * share the duoyun icon. A null id makes the string switch throw NullPointerException.
     */
    public static int getFlightRecordWeather_PicId(String id) {
        switch (id) {
            case "1":
                flightRecordWeather_icon = R.drawable.icons_small_qingtian;
                break;
            case "2":
                flightRecordWeather_icon = R.drawable.icons_small_duoyun;
                break;
            case "3":
                flightRecordWeather_icon = R.drawable.icons_small_duoyunzhuanqing;
                break;
            case "4":
                flightRecordWeather_icon = R.drawable.icons_small_duoyun;
                break;
            case "5":
                flightRecordWeather_icon = R.drawable.icons_small_duoyun;
                break;
            case "6":
                flightRecordWeather_icon = R.drawable.icons_small_wutian;
                break;
            case "7":
                flightRecordWeather_icon = R.drawable.icons_small_xiaoyu;
                break;
            case "8":
                flightRecordWeather_icon = R.drawable.icons_small_dayu;
                break;
            case "9":
                flightRecordWeather_icon = R.drawable.icons_small_leibao;
                break;
            case "10":
                flightRecordWeather_icon = R.drawable.icons_small_daxue;
                break;
            case "11":
                flightRecordWeather_icon = R.drawable.icons_small_jiduantianqi;
                break;
            default:
                flightRecordWeather_icon = R.drawable.icons_small_jiduantianqi;
                break;
        }
        return flightRecordWeather_icon;
    }
}
