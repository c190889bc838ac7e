package cn.com.jalrenia.issland.util;

import android.content.Context;
import android.media.SoundPool;

import java.util.Map;

/**
 * App-wide constants. Server addresses are settings: each is read from a system property and
 * falls back to the default given here, so a test or a local build can point them elsewhere.
 */
public class Constant {

    //三方配置：{"ad":"true|false","noadvalue":"<versionCode>"}
    public static String APP_SERVER_URL = System.getProperty("issland.config.url", "http://127.0.0.1:8310/config.json");

    // Parse server (the app mostly works from its local datastore). The URL must end with "/".
    public static String PARSE_SERVER_URL = System.getProperty("issland.parse.url", "http://127.0.0.1:8311/parse/");
    public static final String PARSE_APP_ID = "issland";
    public static final String PARSE_CLIENT_KEY = "issland-client-key";
    // Parse class that holds the account objects (fields status, head, vip, expireAt).
    public static final String PARSE_SERVER_DB = "Account";

    public static String LIVESCORE_URL = System.getProperty("issland.livescore.url", "https://m.leisu.com");
    public static String WEATHER_URL = System.getProperty("issland.weather.url", "http://127.0.0.1:8313/weather");

    // 友盟
    public static final String UMENG_APPKEY = "issland-umeng-appkey";
    public static final String UMENG_CHANNEL = "default";

    // 穿山甲开屏广告位
    public static final String TT_SPLASH_SID = "887000000";

    // 帮助页面，随应用打包在 assets 中
    public static final String HELP_URL_ACTIVATION = "file:///android_asset/help/activation.html";
    public static final String HELP_URL_NOTIF = "file:///android_asset/help/notif.html";
    public static final String HELP_URL_QA = "file:///android_asset/help/qa.html";
    public static final String HELP_URL_START = "file:///android_asset/help/start.html";
    public static final String HELP_URL_ACTIVATION_AUTOSTART = "file:///android_asset/help/activation_autostart.html";
    public static final String HELP_URL_ACTIVATION_LOCKAPP = "file:///android_asset/help/activation_lockapp.html";
    public static final String HELP_URL_ACTIVATION_BATTERY = "file:///android_asset/help/activation_battery.html";
    public static final String HELP_URL_LOCKSCREEN_DISABLE = "file:///android_asset/help/lockscreen_disable.html";

    // 用户协议、隐私政策
    public static final String yonghuxieyi = "file:///android_asset/agreement.html";
    public static final String yinsi = "file:///android_asset/privacy.html";

    // Stride of the byte swap that undoes the obfuscation of the *.dll GIF assets. It is even, so
    // the loops, which touch b[i + 1] while i < 1000000, stay inside their 1,000,000-byte buffer.
    public static final int KMDSize = 2;

    // Which ad lock the next rewarded video unlocks; set right before AD.showRewardVideo.
    public static String REWARD_VIDEO_PARM = "";

    // Ad locks. Each name is a T.getSP file name, and its lower-case form is the key.
    public static final String AD_LOCK_X = "AD_LOCK_X";
    public static final String AD_LOCK_Y = "AD_LOCK_Y";
    public static final String AD_LOCK_WIDTH = "AD_LOCK_WIDTH";
    public static final String AD_LOCK_HEIGHT = "AD_LOCK_HEIGHT";
    public static final String AD_LOCK_COLOR = "AD_LOCK_COLOR";
    public static final String AD_LOCK_LOCKSCREEN = "AD_LOCK_LOCKSCREEN";
    public static final String AD_LOCK_LANDSCAPESCREEN = "AD_LOCK_LANDSCAPESCREEN";
    public static final String AD_LOCK_FULLSCREEN = "AD_LOCK_FULLSCREEN";
    public static final String AD_LOCK_WALLPAPER = "AD_LOCK_WALLPAPER";
    public static final String AD_LOCK_AUTOSTART = "AD_LOCK_AUTOSTART";

    /**
     * Plays the raw resource named rawName. The first call for a name loads it and plays it once
     * loading has finished; the sample id is kept in soundPoolMap, so later calls play at once.
     */
    public static void playSound(Context context, SoundPool soundPool, Map<String, Integer> soundPoolMap, String rawName) {
        Integer soundId = soundPoolMap.get(rawName);
        if (soundId != null) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
            return;
        }
        int resId = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        // SoundPool.load is asynchronous: play from the listener once this sample is ready.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0) {
                    pool.play(sampleId, 1, 1, 0, 0, 1);
                }
            }
        });
        soundPoolMap.put(rawName, soundPool.load(context, resId, 1));
    }

    /**
     * Releases the pool; its cached sample ids are dropped with it.
     */
    public static void destroySound(SoundPool soundPool, Map<String, Integer> soundPoolMap) {
        soundPool.release();
        soundPoolMap.clear();
    }
}
