package cn.com.jalrenia.issland.weather;

import java.util.List;

/**
 * Receives the forecast fetched by WeatherService, today first. The list is empty when the
 * fetch failed.
 */
public interface WeatherListener {
    void onFinish(List<Weather> weatherList);
}
