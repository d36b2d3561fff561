/*
 * Maps a numeric weather condition code to a drawable id: codes are first collapsed by leading
 * digits into groups 200, 300, 500, 600, 700 or 900, while other codes such as 800 to 804 keep
 * their exact value, and a switch then picks the icon.
 */
package com.evralix.mvp_view.helper;

import com.evralix.phonedrone.R;

public class WeatherQueryHelper {

	/**
	 * Holds the last result, shared by all callers.
	 */
	private static int weatherId;
	
	public static int getWeather(int id){
		
		// Prefix tests on the decimal text; for example, 501 becomes 500, 904 becomes 900, and 951
		// matches no prefix and falls to the default icon.
		String weather = id + "";
		if (weather.startsWith("7")) {
			id = 700;

		} else if (weather.startsWith("3")) {
			id = 300;

		} else if (weather.startsWith("5")) {
			id = 500;

		} else if (weather.startsWith("2")) {
			id = 200;

		} else if (weather.startsWith("6")) {
			id = 600;

		} else if (weather.startsWith("90")) {
			id = 900;
		}
		
		switch (id) {
		case 200:
			weatherId = R.drawable.icons_leibao_weather;
			break;
		case 300:
			weatherId = R.drawable.icons_rain_weather;
			break;
		case 500:
			weatherId = R.drawable.icons_baoyu_weather;
			break;
		case 600:
			weatherId = R.drawable.icons_baoxue_weather;
			break;
		case 700:
			weatherId = R.drawable.icons_wumai_weather;
			break;
		case 800:
			weatherId = R.drawable.icons_qingtian_weather;
			break;
		case 801:
			weatherId = R.drawable.icons_duoyun_weather;

			break;
		case 802:

			weatherId = R.drawable.icons_duoyunzhuanqing_weather;
			break;
		case 803:

			weatherId = R.drawable.icons_duoyun_weather;
			break;
		case 804:

			weatherId = R.drawable.icons_yintian_weather;
			break;

		case 900:
			weatherId = R.drawable.icons_leibao_weather;

			break;
		default:
			weatherId = R.drawable.icons_leibao_weather;

			break;
		}
		
		return weatherId;
		
	}
}
