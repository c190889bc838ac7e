package cn.com.jalrenia.issland;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.T;

/**
 * Island wallpapers: eleven thumbnails in a row, a preview of the picked one and a button that
 * sets it as the system wallpaper.
 */
public class WallPaper extends Activity {
    public static WallPaper self;
    static Tuotuoapp app;

    // Index i of these three arrays belongs to the same wallpaper.
    static final int[] WALLPAPERS = {
            R.drawable.wallpaper_0, R.drawable.wallpaper_1, R.drawable.wallpaper_2,
            R.drawable.wallpaper_3, R.drawable.wallpaper_4, R.drawable.wallpaper_5,
            R.drawable.wallpaper_6, R.drawable.wallpaper_7, R.drawable.wallpaper_8,
            R.drawable.wallpaper_9, R.drawable.wallpaper_10};
    static final int[] THN_RL_IDS = {
            R.id.wallpaper_thn_0_rl, R.id.wallpaper_thn_1_rl, R.id.wallpaper_thn_2_rl,
            R.id.wallpaper_thn_3_rl, R.id.wallpaper_thn_4_rl, R.id.wallpaper_thn_5_rl,
            R.id.wallpaper_thn_6_rl, R.id.wallpaper_thn_7_rl, R.id.wallpaper_thn_8_rl,
            R.id.wallpaper_thn_9_rl, R.id.wallpaper_thn_10_rl};
    static final int[] THN_RIGHT_IDS = {
            R.id.wallpaper_thn_0_right, R.id.wallpaper_thn_1_right, R.id.wallpaper_thn_2_right,
            R.id.wallpaper_thn_3_right, R.id.wallpaper_thn_4_right, R.id.wallpaper_thn_5_right,
            R.id.wallpaper_thn_6_right, R.id.wallpaper_thn_7_right, R.id.wallpaper_thn_8_right,
            R.id.wallpaper_thn_9_right, R.id.wallpaper_thn_10_right};

    ImageView wallpaper_iv;
    Button wallpaper_set_btn;
    ProgressBar wallpaper_loading;
    ImageView[] thn_right = new ImageView[WALLPAPERS.length];

    int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper);
        self = this;
        app = (Tuotuoapp) getApplication();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        wallpaper_iv = (ImageView) findViewById(R.id.wallpaper_iv);
        wallpaper_set_btn = (Button) findViewById(R.id.wallpaper_set_btn);
        wallpaper_loading = (ProgressBar) findViewById(R.id.wallpaper_loading);

        for (int i = 0; i < WALLPAPERS.length; i++) {
            thn_right[i] = (ImageView) findViewById(THN_RIGHT_IDS[i]);
            RelativeLayout thn_rl = (RelativeLayout) findViewById(THN_RL_IDS[i]);
            final int index = i;
            thn_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        select(0);

        wallpaper_set_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As LiveScore's first pick, the first Set is free: "wallpaper_first" stays "true"
                // until a wallpaper is set. After that a trial user (ad "true", VIP "false") is
                // sent to AccountCenter and nothing is set.
                String wallpaper_first = T.getSP(self, "WALLPAPER_FIRST", "wallpaper_first", "true");
                String ad = T.getSP(self, "AD", "ad", "true");
                String sp_is_vip = T.getSP(self, "IS_VIP", "is_vip", "false");
                if (!wallpaper_first.equals("true")) {
                    if (ad.equals("true") && sp_is_vip.equals("false")) {
                        Toast.makeText(self, R.string.try_over_toast_wallpaper, Toast.LENGTH_LONG).show();
                        self.startActivity(new Intent(self, AccountCenter.class));
                        return;
                    }
                }
                setWallpaper(WALLPAPERS[selectedIndex]);
            }
        });
    }

    /**
     * Marks thumbnail index with the check mark and shows it in the preview.
     */
    public void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < thn_right.length; i++) {
            thn_right[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        wallpaper_iv.setImageResource(WALLPAPERS[index]);
    }

    /**
     * Sets the drawable as the system wallpaper on a worker thread; the button is disabled and the
     * spinner shown until it is done, then a toast reports the result.
     */
    public void setWallpaper(final int resId) {
        wallpaper_set_btn.setEnabled(false);
        wallpaper_loading.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                boolean success;
                try {
                    WallpaperManager.getInstance(self).setResource(resId);
                    success = true;
                    // From here on, later Sets need VIP while ads are on.
                    T.putSP(self, "WALLPAPER_FIRST", "wallpaper_first", "false");
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean result = success;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wallpaper_loading.setVisibility(View.GONE);
                        wallpaper_set_btn.setEnabled(true);
                        Toast.makeText(self, result ? R.string.wallpaper_set_success : R.string.wallpaper_set_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
