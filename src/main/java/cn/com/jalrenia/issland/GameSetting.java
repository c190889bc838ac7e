/*
 * Wires the two rows of the game_setting layout so that each starts GameSettingDetail with a
 * different Constant page address in the "html" extra. onCreate tints the status bar, then stores
 * the instance in the static self, which both click listeners use as the Context for the Intent
 * and for startActivity.
 */
package cn.com.jalrenia.issland;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.com.jalrenia.issland.util.Constant;

/**
 * The "more" screen: rows that open the user agreement and the privacy policy.
 */
public class GameSetting extends Activity {
    /**
     * Set in every onCreate to the newest instance; the listeners read it at click time.
     */
    public static GameSetting self;
    static Tuotuoapp app;

    RelativeLayout setting_yonghuxieyi;
    RelativeLayout setting_yingsi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_setting);
        self = this;
        app = (Tuotuoapp) getApplication();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        setting_yonghuxieyi = (RelativeLayout) findViewById(R.id.setting_yonghuxieyi);
        setting_yingsi = (RelativeLayout) findViewById(R.id.setting_yingsi);

        // 用户协议
        setting_yonghuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, GameSettingDetail.class);
                // The key must stay "html", the name GameSettingDetail reads with getStringExtra
                // before loading the page.
                intent.putExtra("html", Constant.yonghuxieyi);
                self.startActivity(intent);
            }
        });

        // 隐私政策
        setting_yingsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, GameSettingDetail.class);
                intent.putExtra("html", Constant.yinsi);
                self.startActivity(intent);
            }
        });
    }
}
