/*
 * Screen with a single download button that passes the package name "cn.com.jalrenia.skin" to
 * T.installApp; nothing else happens on it. onCreate finds the button before init attaches its
 * listener, and back finishes the activity.
 */
package cn.com.jalrenia.issland.skin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.util.T;

public class SkinSetting extends FragmentActivity {

    public static SkinSetting self;
    static Tuotuoapp app;

    Button skin_setting_download;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_setting);
        self = this;
        app = (Tuotuoapp) getApplication();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        skin_setting_download = (Button) findViewById(R.id.skin_setting_download);

        // init must come after findViewById, because it sets the listener on
        // skin_setting_download.
        init();
    }

    public void init(){

        skin_setting_download.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                T.installApp(self, "cn.com.jalrenia.skin");

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back key-down the activity finishes and returns true, so the default back handling
        // does not run as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
