package cn.com.jalrenia.issland;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the user agreement or the privacy policy: the String extra "html" is the page address
 * (Constant.yonghuxieyi or Constant.yinsi). It is opened from the consent dialog, before any SDK
 * is started, so it uses none.
 */
public class GameSettingDetail extends Activity {
    public static GameSettingDetail self;

    WebView yinsi_html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_setting_detail);
        self = this;

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        yinsi_html = (WebView) findViewById(R.id.yinsi_html);
        yinsi_html.setWebViewClient(new WebViewClient());
        yinsi_html.loadUrl(getIntent().getStringExtra("html"));
    }

    @Override
    protected void onDestroy() {
        yinsi_html.destroy();
        super.onDestroy();
    }
}
