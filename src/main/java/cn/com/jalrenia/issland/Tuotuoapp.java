package cn.com.jalrenia.issland;

import android.app.Application;
import android.content.Context;

import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.parse.Parse;
import com.umeng.commonsdk.UMConfigure;

/**
 * The application. The SDKs start only after the privacy policy was accepted: SplashActivity calls
 * appInit once the user agrees, and onCreate calls it on later starts, which also covers a process
 * started for the accessibility service alone.
 */
public class Tuotuoapp extends Application {

    private static boolean isInit = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if ("true".equals(T.getSP(this, "IS_AGREE_YINGSI", "is_agree_yingsi", "false"))) {
            appInit(this);
        }
    }

    /**
     * Starts Parse (with its local datastore), Umeng and the ad SDK. Runs once per process; later
     * calls return at once.
     */
    public static synchronized void appInit(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        Context appContext = context.getApplicationContext();

        // Parse: to-do items and the account are pinned in the local datastore.
        Parse.initialize(new Parse.Configuration.Builder(appContext)
                .applicationId(Constant.PARSE_APP_ID)
                .clientKey(Constant.PARSE_CLIENT_KEY)
                .server(Constant.PARSE_SERVER_URL)
                .enableLocalDataStore()
                .build());

        // 友盟统计
        UMConfigure.init(appContext, Constant.UMENG_APPKEY, Constant.UMENG_CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE, "");

        // 穿山甲广告
        TTAdSdk.init(appContext);
    }
}
