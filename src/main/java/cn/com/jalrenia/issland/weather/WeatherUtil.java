package cn.com.jalrenia.issland.weather;

import cn.com.jalrenia.issland.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a weather condition name to its icon among the weather_* drawables.
 */
public class WeatherUtil {
    /**
     * Condition names as the forecast gives them, keyed to the drawable named by their pinyin.
     */
    private static final Map<String, Integer> ICONS = new HashMap<String, Integer>();

    static {
        ICONS.put("暴雪", R.drawable.weather_baoxue);
        ICONS.put("冰雹", R.drawable.weather_bingbao);
        ICONS.put("大风", R.drawable.weather_dafeng);
        ICONS.put("大雾", R.drawable.weather_dawu);
        ICONS.put("大雪", R.drawable.weather_daxue);
        ICONS.put("大雨", R.drawable.weather_dayu);
        ICONS.put("多云", R.drawable.weather_duoyun);
        ICONS.put("风暴", R.drawable.weather_fengbao);
        ICONS.put("浮尘", R.drawable.weather_fuchen);
        ICONS.put("雷阵雨", R.drawable.weather_leizhengyu);
        ICONS.put("霾", R.drawable.weather_mai);
        ICONS.put("浓雾", R.drawable.weather_nongwu);
        ICONS.put("晴", R.drawable.weather_qing);
        ICONS.put("轻雾", R.drawable.weather_qinwu);
        ICONS.put("热带风暴", R.drawable.weather_redaifengbao);
        ICONS.put("沙尘暴", R.drawable.weather_shachenbao);
        ICONS.put("微风", R.drawable.weather_weifeng);
        ICONS.put("小雪", R.drawable.weather_xiaoxue);
        ICONS.put("小雨", R.drawable.weather_xiaoyu);
        ICONS.put("严重霾", R.drawable.weather_yanzhongmai);
        ICONS.put("阴", R.drawable.weather_yin);
        ICONS.put("雨夹雪", R.drawable.weather_yuxue);
        ICONS.put("中度霾", R.drawable.weather_zhongdumai);
        ICONS.put("中雪", R.drawable.weather_zhongxue);
        ICONS.put("中雨", R.drawable.weather_zhongyu);
        ICONS.put("重度霾", R.drawable.weather_zongdumai);
    }

    /**
     * A changing condition such as "晴转多云" takes the icon of its first part. A null or unknown
     * name gives icon_weather.
     */
    public static int getWeatherIconByName(String weatherName) {
        if (weatherName == null) {
            return R.drawable.icon_weather;
        }
        String name = weatherName.trim();
        int turn = name.indexOf("转");
        if (turn > 0) {
            name = name.substring(0, turn);
        }
        Integer icon = ICONS.get(name);
        return icon != null ? icon : R.drawable.icon_weather;
    }
}
