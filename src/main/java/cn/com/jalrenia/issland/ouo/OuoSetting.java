/*
 * Activity that lets the user switch the ouo feature on, and switches it off again for ad-mode
 * users who are not VIP once the screen is left. The start button stores the open flag through
 * SPUtil and broadcasts an "add" status. The broadcast action is "from_ouo_service" plus the
 * package name. onStop undoes both with a "del" broadcast on the same action and sends the user to
 * AccountCenter. Back finishes the activity directly.
 */
package cn.com.jalrenia.issland.ouo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

public class OuoSetting extends FragmentActivity {

    /**
     * Static reference set in onCreate so the click listener and onStop can use the activity as a
     * Context.
     */
    public static OuoSetting self;
    static Tuotuoapp app;

    Button ouo_setting_start;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ouo_setting);
        self = this;
        app = (Tuotuoapp) getApplication();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        ouo_setting_start = (Button) findViewById(R.id.ouo_setting_start);
        ouo_setting_start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // The flag is stored first and the broadcast follows; onStop undoes both in the
                // same order.
                SPUtil.setOuoOpen(self, true);

                // Appending the package name ties the action to this app's package; onStop builds
                // the identical string for "del".
                Intent intent = new Intent("from_ouo_service" + self.getPackageName());
                intent.putExtra("status", "add");
                self.sendBroadcast(intent);

                Toast.makeText(self, R.string.ouo_setting_success, Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        String ad = T.getSP(self, "AD", "ad", "true");
        String isVip = T.getSP(self, "IS_VIP", "is_vip", "false");
        // onStop runs whenever the activity leaves the foreground, including after the back-key
        // finish, so an ad-mode non-VIP user loses the feature on every exit. Both checks are
        // exact string comparisons: any ad value other than "true", or any VIP value other than
        // "false", skips the revoke.
        if(ad.equals("true")){
            if(isVip.equals("false")) {
                SPUtil.setOuoOpen(self, false);
                Intent intent = new Intent("from_ouo_service" + self.getPackageName());
                intent.putExtra("status", "del");
                self.sendBroadcast(intent);
                Toast.makeText(self, R.string.try_over_toast_ouo, Toast.LENGTH_LONG).show();
                Intent intentAccountCenter = new Intent(self, AccountCenter.class);
                self.startActivity(intentAccountCenter);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
