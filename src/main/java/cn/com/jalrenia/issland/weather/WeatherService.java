package cn.com.jalrenia.issland.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.FindYouHttpPost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the forecast of one city from the weather address in Constant. Not an Android
 * Service: a helper that downloads on a worker thread and answers on the main thread.
 *
 * The answer is a JSON object {"code": ..., "reportTime": ..., "forecast": [{"date", "weather",
 * "temp", "wind"}, ...]} with today first.
 */
public class WeatherService {
    Context context;
    Handler handler;

    public WeatherService(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts the download for cityCode. cityName is copied into every Weather, because the answer
     * carries only the code. The listener gets an empty list when the request or the parsing
     * fails, including when no city was ever chosen (cityCode "").
     */
    public void setWeatherListener(final String cityCode, final String cityName, final WeatherListener listener) {
        new Thread() {
            public void run() {
                final List<Weather> list = new ArrayList<Weather>();
                try {
                    JSONObject answer = FindYouHttpPost.get(Constant.WEATHER_URL + "?code=" + URLEncoder.encode(cityCode, "UTF-8"));
                    if (answer != null) {
                        String reportTime = answer.optString("reportTime");
                        JSONArray days = answer.getJSONArray("forecast");
                        for (int i = 0; i < days.length(); i++) {
                            JSONObject day = days.getJSONObject(i);
                            Weather weather = new Weather();
                            weather.setCity(cityName);
                            weather.setReportTime(reportTime);
                            weather.setDate(day.optString("date"));
                            weather.setWeather(day.optString("weather"));
                            weather.setTemp(day.optString("temp"));
                            weather.setWind(day.optString("wind"));
                            list.add(weather);
                        }
                    }
                } catch (Exception e) {
                    // A partly read answer is not shown: the listener gets an empty list.
                    list.clear();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(list);
                    }
                });
            }
        }.start();
    }
}
