/*
 * Runs the island settings screen: toggles, sliders and colour pickers that store choices through
 * SPUtil and T, and broadcasts that tell other components to add or remove island entries.
 * onCreate builds the views and attaches their listeners once. onResume then re-syncs each control
 * from stored values, reloads the account tier from the Parse local datastore and the server, and
 * sets the lock icons that send slider touches to AD.showRewardVideo. The stored "AD" and "IS_VIP"
 * strings decide which cards each tab shows and whether a trial feature can be switched on again
 * after its first use. A static self reference lets listeners and static helpers reach the live
 * activity. A separate web-view section, built by initCpu, adds a sticky page with back, forward,
 * home and exit buttons and full-screen video support.
 */
package cn.com.jalrenia.issland;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.carbs.android.library.MDDialog;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.activation.Activation;
import cn.com.jalrenia.issland.battery.BatterySetting;
import cn.com.jalrenia.issland.clock.ClockIslandSetting;
import cn.com.jalrenia.issland.livescore.LiveScore;
import cn.com.jalrenia.issland.lockscreen.LockScreenSetting;
import cn.com.jalrenia.issland.ouo.OuoSetting;
import cn.com.jalrenia.issland.pet.Pet;
import cn.com.jalrenia.issland.skin.SkinSetting;
import cn.com.jalrenia.issland.todolist.ToDoList;
import cn.com.jalrenia.issland.util.AD;
import cn.com.jalrenia.issland.util.ColorUtil;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.PermissionUtil;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.volume.VolumeIslandSetting;
import cn.com.jalrenia.issland.weather.WeatherSetting;

import com.bumptech.glide.Glide;
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.talvelor.activites.AppsFilterListActivity;
import com.talvelor.activites.AppsListActivity;
import com.talvelor.activites.PermissionsActivity;
import com.talvelor.services.MAccessibilityService;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.listeners.ColorListener;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lib.cbz.com.innerguideviewlib.InnerGuideView;

public class Main extends FragmentActivity {

    /**
     * Created in the constructor with the no-argument Handler, so it is bound to the looper of the
     * thread that constructs the activity. Message what 0 makes the web view sticky through
     * setSticky, which needs initCpu to have run so that mWebView and the title views exist.
     */
    Handler handler;

    /**
     * Assigned in onCreate and read by listeners, by the static checkIslandEnabled and by the
     * Parse callbacks. It holds the most recently created instance, so code that uses it before
     * onCreate gets null or an earlier activity.
     */
    public static Main self;
    /**
     * Filled in onCreate by casting getApplication(), so the application class in the manifest
     * must be Tuotuoapp or the cast throws.
     */
    static Tuotuoapp app;

    RelativeLayout main_setting_title_rl;

    ToggleButton enable_island;
    RelativeLayout wallpaper_rl;
    RelativeLayout autostart_rl;

    CircleImageView main_account_head;
    TextView main_account_vip;
    RelativeLayout main_account_rl;
    ImageView main_help;

    ConsecutiveScrollerLayout scrollerLayout;

    ImageView iv_tile_color;
    RelativeLayout cv_tile_color;

    ImageView main_bgcolor_color;
    RelativeLayout main_bgcolor_rl;

    ToggleButton toggle_show_on_lock;
    ToggleButton toggle_hide_in_landscape_screen;
    ToggleButton toggle_show_in_full_screen;
    ToggleButton toggle_hide_after_clear_notif;
    ToggleButton toggle_hide_iphone_call;
    ToggleButton toggle_auto_close_noti;

    CardView main_start_island_cv;
    CardView main_x_cv;
    CardView main_y_cv;
    CardView main_island_width_cv;
    CardView main_island_height_cv;
    CardView main_autostart_cv;
    CardView main_livescore_cv;
    CardView main_wallPaper_cv;
    CardView main_textcolor_cv;
    CardView main_bgcolor_cv;
    CardView main_show_on_lock_cv;
    CardView main_hide_in_landscape_screen_cv;
    CardView main_hide_after_clear_notif_cv;
    CardView main_hide_iphone_call_cv;
    CardView main_auto_close_noti_cv;
    CardView main_apps_filter_cv;
    CardView main_more_cv;
    CardView main_pet_cv;
    CardView main_minimode_cv;
    CardView main_clean_cv;
    CardView main_lockscreen_cv;
    CardView main_woodfish_cv;
    CardView main_battery_cv;
    CardView main_todolist_cv;
    CardView main_skin_cv;
    CardView main_ouo_cv;
    CardView main_weather_cv;
    CardView main_glass_cv;
    CardView main_hide_clearable_notif_cv;
    CardView main_hide_silent_notif_cv;
    CardView main_hide_bluetooth_notif_cv;
    CardView main_shadow_cv;
    CardView main_fast_start_cv;
    CardView main_clock_island_cv;
    CardView main_volume_island_cv;

    LinearLayout ll_appsList;
    LinearLayout ll_appsFilterList;
    RelativeLayout more_rl;
    ToggleButton toggle_livescore;
    RelativeLayout livescore_rl;
    ToggleButton toggle_woodfish;
    ToggleButton toggle_minimode;
    ToggleButton toggle_pet;
    RelativeLayout pet_rl;
    ToggleButton toggle_clean;
    ToggleButton toggle_lockscreen;
    RelativeLayout lockscreen_rl;
    ToggleButton toggle_battery;
    RelativeLayout battery_rl;
    ToggleButton toggle_todolist;
    RelativeLayout todolist_rl;
    RelativeLayout glass_rl;
    RelativeLayout skin_rl;
    ToggleButton toggle_ouo;
    ToggleButton toggle_weather;
    RelativeLayout weather_rl;
    ToggleButton toggle_hide_clearable_notif;
    ToggleButton toggle_hide_silent_notif;
    ToggleButton toggle_hide_bluetooth_notif;

    ImageView main_shadow_color;
    RelativeLayout main_shadow_rl;

    ToggleButton toggle_fast_start;
    ToggleButton toggle_clock_island;
    RelativeLayout clock_island_rl;
    ToggleButton toggle_volume_island;
    RelativeLayout volume_island_rl;

    RelativeLayout main_group_base_rl;
    RelativeLayout main_group_vip_rl;
    TextView main_group_base_txt;
    TextView main_group_vip_txt;
    TextView main_try_txt;

    /**
     * Opacity pair for the web navigation icons: disabledAlpha (0.4) dims an action that cannot
     * run and enabledAlpha (1.0) shows one that can. Both are final and assigned in the
     * constructor, which initBtnListenser and changGoForwardButton rely on.
     */
    final float disabledAlpha;
    final float enabledAlpha;

    /**
     * Full-screen video state. customView is non-null only while a video is shown full screen;
     * showCustomView fills all three fields and hideCustomView clears the container and the view
     * before handing control back through customViewCallback.
     */
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    /**
     * One shared set of match-parent params, used both for the video inside the holder and for the
     * holder inside the window decor, so each fills the whole screen.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    //CPU
    String cpu_url;
    RelativeLayout cpu_rl;
    LinearLayout cpu_toolbar_ll;
    RelativeLayout cpu_title_rl;

    RelativeLayout mBack;
    RelativeLayout mForward;
    RelativeLayout mExit;
    RelativeLayout mHome;
    /**
     * Looked up only in initCpu. setSticky, onKeyDown's sticky branch and the navigation buttons
     * all depend on that call having run first.
     */
    WebView mWebView;
    AVLoadingIndicatorView webView_loading;

    /**
     * Builds the handler and fixes the two alpha constants. It does no view work because the
     * layout only exists after setContentView in onCreate.
     */
    public Main() {
        super();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Only message code 0 is handled. Any other code just falls through to the base
                // handleMessage.
                switch (msg.what) {
                    case 0:
                        setSticky(mWebView, true);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        disabledAlpha = 0.4f;
        enabledAlpha = 1.0f;
    }

    /**
     * Created in onCreate, handed to Constant.playSound when the woodfish toggle turns on, and
     * passed to Constant.destroySound in onDestroy.
     */
    SoundPool soundPool = null;
    Map<String, Integer> soundPoolMap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come first because every later init step calls findViewById. self
        // is set before the init calls because they read Main.self.
        setContentView(R.layout.main);
        self = this;
        app = (Tuotuoapp) getApplication();

        //初始化音效
        int maxStreams = 4;
        // Allows at most four sounds at once on the music stream. A source quality of 0 is the
        // default value for this SoundPool constructor.
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap();

        //設定狀態列顏色
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Primary-colour status bar for the normal settings view. setSticky switches between this
        // colour and black when the web page sticks or unsticks.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        // Order matters. initView and initGroup find the tab cards, initAccount finds the account
        // views that refreshAccount fills in onResume, and initIslandSetting attaches the
        // listeners whose toggles onResume re-checks.
        initView();
        initGroup();

        initAccount();


        initIslandSetting();

        String isAd = T.getSP(Main.self, "AD", "ad", "true");
        String is_vip = T.getSP(Main.self, "IS_VIP", "is_vip", "false");
        if (isAd.equals("true") && is_vip.equals("false")) {
        }

        //在這裡判斷是否進行高亮引導
        initHighLightGuide();
    }

    @Override
    protected void onResume() {
        // Runs on each return to the screen. refreshAccount reads the local datastore in the
        // background, so refreshAdIcon, called right after, sees the is_vip value stored before
        // this resume. The exception is a blank account id, where refreshAccount writes "false" at
        // once. The server fetch pins the account and calls refreshAccount again when it finishes.
        refreshAccount();
        getAccountByObjectIdFromServer();
        refreshIslandSetting();
        refreshAdIcon();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound pool is passed to Constant.destroySound only after the base class has torn
        // down the activity, so no sound is requested from this screen afterwards.
        Constant.destroySound(soundPool, soundPoolMap);
    }

    /**
     * Wires only the help icon. It opens Help with Constant.HELP_URL_QA under the "help_url"
     * extra.
     */
    public void initView() {
        main_help = (ImageView) findViewById(R.id.main_help);
        main_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Main.self, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_QA);
                Main.this.startActivity(intent);
            }
        });
    }

    /**
     * Finds all 35 feature cards, shows the base tab's set for the current ad state, then wires
     * the two tab headers. Each header click restyles both tabs and applies one of the four gen*
     * visibility sets.
     */
    public void initGroup() {
        main_start_island_cv = (CardView) findViewById(R.id.main_start_island_cv);
        main_x_cv = (CardView) findViewById(R.id.main_x_cv);
        main_y_cv = (CardView) findViewById(R.id.main_y_cv);
        main_island_width_cv = (CardView) findViewById(R.id.main_island_width_cv);
        main_island_height_cv = (CardView) findViewById(R.id.main_island_height_cv);
        main_autostart_cv = (CardView) findViewById(R.id.main_autostart_cv);
        main_livescore_cv = (CardView) findViewById(R.id.main_livescore_cv);
        main_wallPaper_cv = (CardView) findViewById(R.id.main_wallPaper_cv);
        main_textcolor_cv = (CardView) findViewById(R.id.main_textcolor_cv);
        main_hide_in_landscape_screen_cv = (CardView) findViewById(R.id.main_hide_in_landscape_screen_cv);
        main_show_on_lock_cv = (CardView) findViewById(R.id.main_show_on_lock_cv);
        main_hide_after_clear_notif_cv = (CardView) findViewById(R.id.main_hide_after_clear_notif_cv);
        main_hide_iphone_call_cv = (CardView) findViewById(R.id.main_hide_iphone_call_cv);
        main_auto_close_noti_cv = (CardView) findViewById(R.id.main_auto_close_noti_cv);
        main_apps_filter_cv = (CardView) findViewById(R.id.main_apps_filter_cv);
        main_more_cv = (CardView) findViewById(R.id.main_more_cv);
        main_woodfish_cv = (CardView) findViewById(R.id.main_woodfish_cv);
        main_minimode_cv = (CardView) findViewById(R.id.main_minimode_cv);
        main_bgcolor_cv = (CardView) findViewById(R.id.main_bgcolor_cv);
        main_pet_cv = (CardView) findViewById(R.id.main_pet_cv);
        main_clean_cv = (CardView) findViewById(R.id.main_clean_cv);
        main_lockscreen_cv = (CardView) findViewById(R.id.main_lockscreen_cv);
        main_battery_cv = (CardView) findViewById(R.id.main_battery_cv);
        main_todolist_cv = (CardView) findViewById(R.id.main_todolist_cv);
        main_skin_cv = (CardView) findViewById(R.id.main_skin_cv);
        main_ouo_cv = (CardView) findViewById(R.id.main_ouo_cv);
        main_weather_cv = (CardView) findViewById(R.id.main_weather_cv);
        main_hide_clearable_notif_cv = (CardView) findViewById(R.id.main_hide_clearable_notif_cv);
        main_hide_silent_notif_cv = (CardView) findViewById(R.id.main_hide_silent_notif_cv);
        main_hide_bluetooth_notif_cv = (CardView) findViewById(R.id.main_hide_bluetooth_notif_cv);
        main_shadow_cv = (CardView) findViewById(R.id.main_shadow_cv);
        main_fast_start_cv = (CardView) findViewById(R.id.main_fast_start_cv);
        main_clock_island_cv = (CardView) findViewById(R.id.main_clock_island_cv);
        main_glass_cv = (CardView) findViewById(R.id.main_glass_cv);
        main_volume_island_cv = (CardView) findViewById(R.id.main_volume_island_cv);

        //没广告状态，直接显示Base,隐藏Vip
        //广告状态
        String ad = T.getSP(Main.self, "AD", "ad", "true");
        // The base tab is the starting tab. An "AD" value other than "true" picks the no-ad
        // layout.
        if (ad.equals("true")) {
            genBaseRlForHaveAD();
        } else {
            genBaseRlForNoAD();
        }


        main_group_base_rl = findViewById(R.id.main_group_base_rl);
        main_group_vip_rl = findViewById(R.id.main_group_vip_rl);
        main_group_base_txt = findViewById(R.id.main_group_base_txt);
        main_group_vip_txt = findViewById(R.id.main_group_vip_txt);
        main_try_txt = findViewById(R.id.main_try_txt);
        // Selecting base paints it blue and vip gray, and always hides the try button. It reads
        // the ad flag again on each click, so a flag changed elsewhere takes effect without
        // recreating the activity.
        main_group_base_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_group_base_rl.setBackgroundResource(R.drawable.rect_blue_left);
                main_group_vip_rl.setBackgroundResource(R.drawable.rect_gray_right);
                main_group_base_txt.setTextColor(Main.self.getColor(R.color.white));
                main_group_vip_txt.setTextColor(Main.self.getColor(R.color.setting_tv_color));

                //试用按钮的状态
                main_try_txt.setVisibility(View.GONE);

                //显示和隐藏的内容变化
                String ad = T.getSP(Main.self, "AD", "ad", "true");
                if (ad.equals("true")) {
                    genBaseRlForHaveAD();
                } else {
                    genBaseRlForNoAD();
                }

            }
        });
        // Selecting vip shows the try button only when is_vip is not "true". It then applies the
        // vip card set that matches the current ad flag.
        main_group_vip_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_group_base_rl.setBackgroundResource(R.drawable.rect_gray_left);
                main_group_vip_rl.setBackgroundResource(R.drawable.rect_blue_right);
                main_group_base_txt.setTextColor(Main.self.getColor(R.color.setting_tv_color));
                main_group_vip_txt.setTextColor(Main.self.getColor(R.color.white));

                //试用按钮的状态
                String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");
                if (is_vip.equals("true")) {
                    main_try_txt.setVisibility(View.GONE);
                } else {
                    main_try_txt.setVisibility(View.VISIBLE);
                }

                //显示和隐藏的内容变化
                String ad = T.getSP(Main.self, "AD", "ad", "true");
                if (ad.equals("true")) {
                    genVipRlForHaveAD();
                } else {
                    genVipRlForNoAD();
                }
            }
        });
    }

    /**
     * No-ad base tab: almost every card is visible, but skin, glass, lockscreen, woodfish and
     * livescore are hidden. livescore is set visible and then set gone a few lines later, and the
     * later call wins.
     */
    public void genBaseRlForNoAD() {
        //无广告的Base样式
        main_start_island_cv.setVisibility(View.VISIBLE);
        main_x_cv.setVisibility(View.VISIBLE);
        main_y_cv.setVisibility(View.VISIBLE);
        main_island_width_cv.setVisibility(View.VISIBLE);
        main_island_height_cv.setVisibility(View.VISIBLE);
        main_autostart_cv.setVisibility(View.VISIBLE);

        main_hide_after_clear_notif_cv.setVisibility(View.VISIBLE);
        main_hide_iphone_call_cv.setVisibility(View.VISIBLE);
        main_auto_close_noti_cv.setVisibility(View.VISIBLE);
        main_more_cv.setVisibility(View.VISIBLE);
        main_skin_cv.setVisibility(View.GONE);
        main_apps_filter_cv.setVisibility(View.VISIBLE);
        main_glass_cv.setVisibility(View.GONE);

        main_weather_cv.setVisibility(View.VISIBLE);
        main_ouo_cv.setVisibility(View.VISIBLE);
        main_todolist_cv.setVisibility(View.VISIBLE);
        main_livescore_cv.setVisibility(View.VISIBLE);
        main_battery_cv.setVisibility(View.VISIBLE);
        main_lockscreen_cv.setVisibility(View.GONE);
        main_pet_cv.setVisibility(View.VISIBLE);
        main_clean_cv.setVisibility(View.VISIBLE);
        main_minimode_cv.setVisibility(View.VISIBLE);
        main_woodfish_cv.setVisibility(View.GONE);
        main_livescore_cv.setVisibility(View.GONE);

        main_wallPaper_cv.setVisibility(View.VISIBLE);
        main_textcolor_cv.setVisibility(View.VISIBLE);
        main_bgcolor_cv.setVisibility(View.VISIBLE);

        main_hide_in_landscape_screen_cv.setVisibility(View.VISIBLE);
        main_show_on_lock_cv.setVisibility(View.VISIBLE);

        main_hide_clearable_notif_cv.setVisibility(View.VISIBLE);
        main_hide_silent_notif_cv.setVisibility(View.VISIBLE);
        main_hide_bluetooth_notif_cv.setVisibility(View.VISIBLE);

        main_shadow_cv.setVisibility(View.VISIBLE);
        main_fast_start_cv.setVisibility(View.VISIBLE);
        main_clock_island_cv.setVisibility(View.VISIBLE);
        main_volume_island_cv.setVisibility(View.VISIBLE);
    }

    /**
     * No-ad vip tab: only the lockscreen, woodfish and livescore cards are visible, which is the
     * opposite choice to the no-ad base tab for those three.
     */
    public void genVipRlForNoAD() {
        //无广告的VIP样式
        main_start_island_cv.setVisibility(View.GONE);
        main_x_cv.setVisibility(View.GONE);
        main_y_cv.setVisibility(View.GONE);
        main_island_width_cv.setVisibility(View.GONE);
        main_island_height_cv.setVisibility(View.GONE);
        main_autostart_cv.setVisibility(View.GONE);

        main_hide_after_clear_notif_cv.setVisibility(View.GONE);
        main_hide_iphone_call_cv.setVisibility(View.GONE);
        main_auto_close_noti_cv.setVisibility(View.GONE);
        main_more_cv.setVisibility(View.GONE);
        main_skin_cv.setVisibility(View.GONE);
        main_apps_filter_cv.setVisibility(View.GONE);
        main_glass_cv.setVisibility(View.GONE);

        main_weather_cv.setVisibility(View.GONE);
        main_ouo_cv.setVisibility(View.GONE);
        main_todolist_cv.setVisibility(View.GONE);
        main_battery_cv.setVisibility(View.GONE);
        main_lockscreen_cv.setVisibility(View.VISIBLE);
        main_pet_cv.setVisibility(View.GONE);
        main_clean_cv.setVisibility(View.GONE);
        main_minimode_cv.setVisibility(View.GONE);
        main_woodfish_cv.setVisibility(View.VISIBLE);
        main_livescore_cv.setVisibility(View.VISIBLE);

        main_wallPaper_cv.setVisibility(View.GONE);
        main_textcolor_cv.setVisibility(View.GONE);
        main_bgcolor_cv.setVisibility(View.GONE);

        main_hide_in_landscape_screen_cv.setVisibility(View.GONE);
        main_show_on_lock_cv.setVisibility(View.GONE);

        main_hide_clearable_notif_cv.setVisibility(View.GONE);
        main_hide_silent_notif_cv.setVisibility(View.GONE);
        main_hide_bluetooth_notif_cv.setVisibility(View.GONE);

        main_shadow_cv.setVisibility(View.GONE);
        main_fast_start_cv.setVisibility(View.GONE);
        main_clock_island_cv.setVisibility(View.GONE);
        main_volume_island_cv.setVisibility(View.GONE);
    }

    /**
     * Ad base tab: the position, size, autostart, notification behaviour, more, skin, apps filter
     * and glass cards are visible, and all remaining cards are hidden.
     */
    public void genBaseRlForHaveAD() {
        //广告的Base样式
        main_start_island_cv.setVisibility(View.VISIBLE);
        main_x_cv.setVisibility(View.VISIBLE);
        main_y_cv.setVisibility(View.VISIBLE);
        main_island_width_cv.setVisibility(View.VISIBLE);
        main_island_height_cv.setVisibility(View.VISIBLE);
        main_autostart_cv.setVisibility(View.VISIBLE);

        main_hide_after_clear_notif_cv.setVisibility(View.VISIBLE);
        main_hide_iphone_call_cv.setVisibility(View.VISIBLE);
        main_auto_close_noti_cv.setVisibility(View.VISIBLE);
        main_more_cv.setVisibility(View.VISIBLE);
        main_skin_cv.setVisibility(View.VISIBLE);
        main_apps_filter_cv.setVisibility(View.VISIBLE);
        main_glass_cv.setVisibility(View.VISIBLE);

        //VIP 内容 不显示
        main_weather_cv.setVisibility(View.GONE);
        main_ouo_cv.setVisibility(View.GONE);
        main_todolist_cv.setVisibility(View.GONE);
        main_battery_cv.setVisibility(View.GONE);
        main_lockscreen_cv.setVisibility(View.GONE);
        main_pet_cv.setVisibility(View.GONE);
        main_clean_cv.setVisibility(View.GONE);
        main_minimode_cv.setVisibility(View.GONE);
        main_woodfish_cv.setVisibility(View.GONE);
        main_livescore_cv.setVisibility(View.GONE);

        main_wallPaper_cv.setVisibility(View.GONE);
        main_textcolor_cv.setVisibility(View.GONE);
        main_bgcolor_cv.setVisibility(View.GONE);

        main_hide_in_landscape_screen_cv.setVisibility(View.GONE);
        main_show_on_lock_cv.setVisibility(View.GONE);

        main_hide_clearable_notif_cv.setVisibility(View.GONE);
        main_hide_silent_notif_cv.setVisibility(View.GONE);
        main_hide_bluetooth_notif_cv.setVisibility(View.GONE);

        main_shadow_cv.setVisibility(View.GONE);
        main_fast_start_cv.setVisibility(View.GONE);
        main_clock_island_cv.setVisibility(View.GONE);
        main_volume_island_cv.setVisibility(View.GONE);
    }

    /**
     * Ad vip tab: the exact complement of genBaseRlForHaveAD over the same 35 cards. Each card
     * hidden there is shown here and each card shown there is hidden, so switching tabs never
     * shows the same card twice.
     */
    public void genVipRlForHaveAD() {
        //广告的VIP样式
        main_start_island_cv.setVisibility(View.GONE);
        main_x_cv.setVisibility(View.GONE);
        main_y_cv.setVisibility(View.GONE);
        main_island_width_cv.setVisibility(View.GONE);
        main_island_height_cv.setVisibility(View.GONE);
        main_autostart_cv.setVisibility(View.GONE);

        main_hide_after_clear_notif_cv.setVisibility(View.GONE);
        main_hide_iphone_call_cv.setVisibility(View.GONE);
        main_auto_close_noti_cv.setVisibility(View.GONE);
        main_more_cv.setVisibility(View.GONE);
        main_skin_cv.setVisibility(View.GONE);
        main_apps_filter_cv.setVisibility(View.GONE);
        main_glass_cv.setVisibility(View.GONE);

        //VIP 内容 显示
        main_weather_cv.setVisibility(View.VISIBLE);
        main_ouo_cv.setVisibility(View.VISIBLE);
        main_todolist_cv.setVisibility(View.VISIBLE);
        main_battery_cv.setVisibility(View.VISIBLE);
        main_lockscreen_cv.setVisibility(View.VISIBLE);
        main_pet_cv.setVisibility(View.VISIBLE);
        main_clean_cv.setVisibility(View.VISIBLE);
        main_minimode_cv.setVisibility(View.VISIBLE);
        main_woodfish_cv.setVisibility(View.VISIBLE);
        main_livescore_cv.setVisibility(View.VISIBLE);

        main_wallPaper_cv.setVisibility(View.VISIBLE);
        main_textcolor_cv.setVisibility(View.VISIBLE);
        main_bgcolor_cv.setVisibility(View.VISIBLE);

        main_hide_in_landscape_screen_cv.setVisibility(View.VISIBLE);
        main_show_on_lock_cv.setVisibility(View.VISIBLE);

        main_hide_clearable_notif_cv.setVisibility(View.VISIBLE);
        main_hide_silent_notif_cv.setVisibility(View.VISIBLE);
        main_hide_bluetooth_notif_cv.setVisibility(View.VISIBLE);

        main_shadow_cv.setVisibility(View.VISIBLE);
        main_fast_start_cv.setVisibility(View.VISIBLE);
        main_clock_island_cv.setVisibility(View.VISIBLE);
        main_volume_island_cv.setVisibility(View.VISIBLE);
    }

    /**
     * Only looks up the account views. The click listener and the avatar and tier text are set
     * later by refreshAccount, which onResume calls each time.
     */
    public void initAccount() {
        main_account_rl = (RelativeLayout) findViewById(R.id.main_account_rl);
        main_account_head = (CircleImageView) findViewById(R.id.main_account_head);
        main_account_vip = (TextView) findViewById(R.id.main_account_vip);
    }

    /**
     * Wires every setting control once. Most toggle listeners first warn through
     * checkIslandEnabled and then store the new value. Trial features allow one free switch-on per
     * feature and after that need is_vip "true" or ad "false".
     */
    public void initIslandSetting() {

        main_setting_title_rl = (RelativeLayout) findViewById(R.id.main_setting_title_rl);

        enable_island = (ToggleButton) findViewById(R.id.enable_island);
        enable_island.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setChecked calls made in code, such as those in refreshIslandSetting, do not
                // press the button. This guard stops them from re-running the permission checks
                // and storage. The other toggle listeners below start with the same guard.
                if (!compoundButton.isPressed()) return;
                // Checks accessibility first and notification access second. Each failure shows
                // its own toast and opens PermissionsActivity.
                if (!SPUtil.checkAccessibilityEnabled(Main.this)) {
                    Toast.makeText(Main.this, R.string.main_accessibility_error, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Main.this, PermissionsActivity.class));
                } else if (!SPUtil.checkNotificationEnabled(Main.this)) {
                    Toast.makeText(Main.this, R.string.main_notif_error, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Main.this, PermissionsActivity.class));
                } else {
                    // The master switch is stored only when both permissions pass. When a check
                    // fails the toggle keeps the user's position until onResume resets it from the
                    // stored value.
                    SPUtil.setControlEnabled(Main.this, b);
                }
            }
        });
        // Sets up the four position and size controls before the rest, because width changes later
        // recompute the x slider's range.
        setXYWH();

        wallpaper_rl = (RelativeLayout) findViewById(R.id.wallpaper_rl);
        wallpaper_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, WallPaper.class);
                Main.this.startActivity(intent);
                // Each analytics event carries one "time" entry taken from T.formatDateTime(). The
                // same map shape is used for the other events logged in this class.
                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "setWallPaper", analytics_date);
            }
        });

        autostart_rl = (RelativeLayout) findViewById(R.id.autostart_rl);
        autostart_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Activation.class);
                Main.this.startActivity(intent);
                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "setAutoStart", analytics_date);
            }
        });

        iv_tile_color = (ImageView) findViewById(R.id.iv_tile_color);
        // The swatch is tinted with the stored text colour, so it matches the current setting
        // before the dialog opens.
        iv_tile_color.setColorFilter(SPUtil.getTextDefaultColor(Main.self));
        cv_tile_color = (RelativeLayout) findViewById(R.id.cv_tile_color);
        cv_tile_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // checkIslandEnabled only shows a toast, so the dialog still opens when the island
                // is off. The dialog cannot be cancelled, so it closes only through its set or
                // reset button.
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(Main.self)
                        .setTitle(R.string.text_color_dialog_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_color_dialog_set, new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                // Gate on the set button: while ads are on and is_vip is "false",
                                // the chosen colour is replaced with white, a try-over toast
                                // appears and AccountCenter opens. Otherwise the picked colour is
                                // stored and logged.
                                String isAd = T.getSP(Main.this, "AD", "ad", "true");
                                String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");
                                if (isAd.equals("true") && is_vip.equals("false")) {
                                    iv_tile_color.setColorFilter(Color.parseColor("#ffffff"));
                                    SPUtil.setTextDefaultColor(Main.this, Color.parseColor("#ffffff"));
                                    Toast.makeText(Main.this, R.string.try_over_toast_text_color, Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(Main.this, AccountCenter.class));
                                } else {
                                    iv_tile_color.setColorFilter(envelope.getColor());
                                    SPUtil.setTextDefaultColor(Main.this, envelope.getColor());
                                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                                    analytics_date.put("time", T.formatDateTime());
                                    MobclickAgent.onEventObject(self, "setTextColor", analytics_date);
                                }
                            }
                        }).setNegativeButton(R.string.text_color_dialog_reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reset stores white as the text colour. It runs without the VIP
                                // check.
                                iv_tile_color.setColorFilter(Color.parseColor("#ffffff"));
                                SPUtil.setTextDefaultColor(Main.this, Color.parseColor("#ffffff"));
                            }
                        });

                // The picker starts at the stored text colour, so opening and closing it with set
                // keeps the old choice.
                builder.getColorPickerView().setInitialColor(SPUtil.getTextDefaultColor(Main.this)); // set initial selected color to ColorPickerView
                builder.getColorPickerView().setFlagView(new BubbleFlag(Main.this)); // set flag view with a flag(MeasureFlag, BubbleFlag, drawableFlag)
                // Stores each colour while the user drags, before either button is pressed. A
                // non-VIP user therefore sees a live preview, and the set button then overwrites
                // it with white.
                builder.getColorPickerView().setColorListener(new ColorListener() {
                    @Override
                    public void onColorSelected(int color, boolean fromUser) {
                        iv_tile_color.setColorFilter(color);
                        SPUtil.setTextDefaultColor(Main.this, color);
                    }
                });

                builder.show();
            }
        });

        // Background-colour picker. It follows the same sequence as the text picker, but its gated
        // and reset value is opaque black.
        main_bgcolor_color = (ImageView) findViewById(R.id.main_bgcolor_color);
        main_bgcolor_color.setColorFilter(SPUtil.getBgDefaultColor(Main.self));
        main_bgcolor_rl = (RelativeLayout) findViewById(R.id.main_bgcolor_rl);
        main_bgcolor_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(Main.this)
                        .setTitle(R.string.bg_color_dialog_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.bg_color_dialog_set, new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                String isAd = T.getSP(Main.this, "AD", "ad", "true");
                                String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");
                                // Same trial gate as the text colour: ads on and not VIP replaces
                                // the chosen background with black and opens AccountCenter.
                                if (isAd.equals("true") && is_vip.equals("false")) {
                                    main_bgcolor_color.setColorFilter(Color.parseColor("#ff000000"));
                                    SPUtil.setBgDefaultColor(Main.this, Color.parseColor("#ff000000"));
                                    Toast.makeText(Main.this, R.string.try_over_toast_bg_color, Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(Main.this, AccountCenter.class));
                                } else {
                                    main_bgcolor_color.setColorFilter(envelope.getColor());
                                    SPUtil.setBgDefaultColor(Main.this, envelope.getColor());
                                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                                    analytics_date.put("time", T.formatDateTime());
                                    MobclickAgent.onEventObject(self, "setBgColor", analytics_date);
                                }
                            }
                        }).setNegativeButton(R.string.bg_color_dialog_reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                main_bgcolor_color.setColorFilter(Color.parseColor("#ff000000"));
                                SPUtil.setBgDefaultColor(Main.this, Color.parseColor("#ff000000"));
                            }
                        });

                builder.getColorPickerView().setInitialColor(SPUtil.getBgDefaultColor(Main.this)); // set initial selected color to ColorPickerView
                builder.getColorPickerView().setFlagView(new BubbleFlag(Main.this)); // set flag view with a flag(MeasureFlag, BubbleFlag, drawableFlag)
                // Like the text picker, it stores each dragged background colour immediately, so
                // the live preview reaches SPUtil before any button is pressed.
                builder.getColorPickerView().setColorListener(new ColorListener() {
                    @Override
                    public void onColorSelected(int color, boolean fromUser) {
                        main_bgcolor_color.setColorFilter(color);
                        SPUtil.setBgDefaultColor(Main.this, color);
                    }
                });

                builder.show();
            }
        });

        // Show-on-lock is a one-time trial. Example: the first switch-on finds SHOWONLOCK_FIRST
        // "true", passes "false" to T.putSP and stores true. Turning it off stores false. A second
        // switch-on with ad "true" and is_vip "false" unchecks the toggle, opens AccountCenter and
        // stores nothing.
        toggle_show_on_lock = (ToggleButton) findViewById(R.id.toggle_show_on_lock);
        toggle_show_on_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;

                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Only switching on is gated. Switching off always reaches the store below.
                if (b) {
                    String first = T.getSP(Main.this, "SHOWONLOCK_FIRST", "showonlock_first", "true");
                    if (first.equals("true")) {
                        T.putSP(Main.this, "SHOWONLOCK_FIRST", "showonlock_first", "false");
                    } else {
                        String isAd = T.getSP(Main.this, "AD", "ad", "true");
                        String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");
                        if (isAd.equals("true") && is_vip.equals("false")) {
                            // Unchecks the toggle so its state matches the refused setting. The
                            // return that follows skips both the store and the analytics event.
                            toggle_show_on_lock.setChecked(false);
                            Toast.makeText(Main.this, R.string.try_over_toast_show_on_lock, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Main.this, AccountCenter.class));
                            return;
                        }
                    }
                }
                // Reached for any switch-off, for the first trial switch-on, and for switch-ons by
                // VIP or no-ad users.
                SPUtil.setShowOnLock(Main.this, b);
                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "setShowOnLock", analytics_date);
            }
        });

        toggle_hide_in_landscape_screen = (ToggleButton) findViewById(R.id.toggle_hide_in_landscape_screen);
        toggle_hide_in_landscape_screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();
                // Landscape hiding uses the same one-free-switch-on rule, keyed by
                // HIDELANDSCAPE_FIRST.
                if (b) {
                    String first = T.getSP(Main.this, "HIDELANDSCAPE_FIRST", "hidelandscape_first", "true");
                    if (first.equals("true")) {
                        T.putSP(Main.this, "HIDELANDSCAPE_FIRST", "hidelandscape_first", "false");
                    } else {
                        String isAd = T.getSP(Main.this, "AD", "ad", "true");
                        String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");
                        if (isAd.equals("true") && is_vip.equals("false")) {
                            toggle_hide_in_landscape_screen.setChecked(false);
                            Toast.makeText(Main.this, R.string.try_over_toast_hide_in_landscape_screen, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Main.this, AccountCenter.class));
                            return;
                        }
                    }

                }
                SPUtil.setHideInLandscapeScreen(Main.this, b);

                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "setHideInLandscapeScreen", analytics_date);
            }
        });

        toggle_show_in_full_screen = (ToggleButton) findViewById(R.id.toggle_show_in_full_screen);
        toggle_show_in_full_screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Full-screen display is stored for any user on each press, with no trial key and
                // no VIP check.
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();
                //不使用VIP去限制這個功能
                SPUtil.SetShowInFullScreen(Main.this, b);
            }
        });

        toggle_hide_after_clear_notif = (ToggleButton) findViewById(R.id.toggle_hide_after_clear_notif);
        toggle_hide_after_clear_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // The setting is stored before AD.showFullVideoAd is called, so it holds whatever
                // that call does. The same order is used for the iPhone-call and auto-close
                // toggles.
                SPUtil.setHideAfterClearNotif(Main.this, b);
                //顯示全屏廣告
                AD.showFullVideoAd(Main.this);
                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "setHideAfterClearNotif", analytics_date);
            }
        });

        toggle_hide_iphone_call = (ToggleButton) findViewById(R.id.toggle_hide_iphone_call);
        toggle_hide_iphone_call.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Stores the call-hiding flag in both directions, then calls AD.showFullVideoAd
                // and logs, with no trial gate.
                SPUtil.setIphoneCall(Main.this, b);

                //顯示全屏廣告
                AD.showFullVideoAd(Main.this);
                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "setHideIphoneCall", analytics_date);
            }
        });

        toggle_auto_close_noti = (ToggleButton) findViewById(R.id.toggle_auto_close_noti);
        toggle_auto_close_noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Auto-close is stored for both values with no VIP check, followed by
                // AD.showFullVideoAd and an event.
                SPUtil.setAutoCloseNoti(Main.this, b);
                //顯示全屏廣告
                AD.showFullVideoAd(Main.this);
                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "setAutoCloseNoti", analytics_date);
            }
        });

        ll_appsList = (LinearLayout) findViewById(R.id.ll_appsList);
        // Opens the app list first and calls AD.showFullVideoAd afterwards. No analytics event is
        // logged here.
        ll_appsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Main.this, AppsListActivity.class);
                startActivity(it);
                //顯示全屏廣告
                AD.showFullVideoAd(Main.this);
            }
        });

        ll_appsFilterList = (LinearLayout) findViewById(R.id.ll_appsFilterList);
        // Opens the app filter list, then calls AD.showFullVideoAd and logs an "appsFilterList"
        // event.
        ll_appsFilterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Main.this, AppsFilterListActivity.class);
                startActivity(it);
                //顯示全屏廣告
                AD.showFullVideoAd(Main.this);
                Map<String, Object> analytics_date = new HashMap<String, Object>();
                analytics_date.put("time", T.formatDateTime());
                MobclickAgent.onEventObject(self, "appsFilterList", analytics_date);
            }
        });

        //更多游戏
        more_rl = findViewById(R.id.more_rl);
        // Opens GameSetting. No check, no event.
        more_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, GameSetting.class);
                Main.this.startActivity(intent);
            }
        });

        //即时比分
        toggle_livescore = (ToggleButton) findViewById(R.id.toggle_livescore);
        // Livescore keeps no stored flag here. Switching on opens LiveScore, and switching off
        // sends a "del" broadcast. refreshIslandSetting later derives the toggle from
        // MAccessibilityService.list_small_island.
        toggle_livescore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                if (b) {
                    Intent intent = new Intent(Main.this, LiveScore.class);
                    Main.this.startActivity(intent);

                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                    analytics_date.put("time", T.formatDateTime());
                    MobclickAgent.onEventObject(self, "setLiveScore", analytics_date);
                } else {
                    // The action string is the prefix joined directly to the package name with no
                    // separator, so a receiver must register exactly that concatenation. The other
                    // island broadcasts in this class use the same pattern.
                    Intent intent = new Intent("from_livescore_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }
            }
        });
        livescore_rl = findViewById(R.id.livescore_rl);
        livescore_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, LiveScore.class);
                Main.this.startActivity(intent);
            }
        });

        //添加摸鱼音效
        toggle_woodfish = (ToggleButton) findViewById(R.id.toggle_woodfish);
        // Woodfish sends an add or del broadcast, plays the "woodfish" sound only on switch-on,
        // and stores the flag in both cases after the broadcast.
        toggle_woodfish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                if (b) {
                    Intent intent = new Intent("from_woodfish_service" + Main.this.getPackageName());
                    intent.putExtra("status", "add");
                    Main.this.sendBroadcast(intent);

                    // Uses the pool created in onCreate. The key "woodfish" must match whatever
                    // Constant.playSound loads into soundPoolMap.
                    Constant.playSound(Main.this, soundPool, soundPoolMap, "woodfish");

                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                    analytics_date.put("time", T.formatDateTime());
                    MobclickAgent.onEventObject(self, "setWoodFish", analytics_date);
                } else {
                    Intent intent = new Intent("from_woodfish_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }
                SPUtil.setWoodFish(Main.this, b);
            }
        });

        toggle_minimode = (ToggleButton) findViewById(R.id.toggle_minimode);
        toggle_minimode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Mini mode follows the one-free-switch-on rule keyed by MINIMODE_FIRST. A refused
                // switch-on unchecks the toggle and returns before setMiniMode.
                if (b) {
                    String first = T.getSP(Main.this, "MINIMODE_FIRST", "minimode_first", "true");
                    if (first.equals("true")) {
                        T.putSP(Main.this, "MINIMODE_FIRST", "minimode_first", "false");
                    } else {
                        String isAd = T.getSP(Main.this, "AD", "ad", "true");
                        String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");

                        if (isAd.equals("true") && is_vip.equals("false")) {
                            toggle_minimode.setChecked(false);
                            Toast.makeText(Main.this, R.string.try_over_toast_minimode, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Main.this, AccountCenter.class));
                            return;
                        }
                    }
                }

                SPUtil.setMiniMode(Main.this, b);
            }
        });

        toggle_pet = (ToggleButton) findViewById(R.id.toggle_pet);
        toggle_pet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Switching on sends "add" together with the stored pet name, then opens Pet.
                // Switching off sends only "del". No flag is stored here; refreshIslandSetting
                // reads SPUtil.getPetOpen.
                if (b) {
                    Intent intent = new Intent("from_pet_service" + Main.this.getPackageName());
                    intent.putExtra("status", "add");
                    intent.putExtra("petName", SPUtil.getPetOpenName(Main.this));
                    Main.this.sendBroadcast(intent);

                    Intent it = new Intent(Main.this, Pet.class);
                    Main.this.startActivity(it);

                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                    analytics_date.put("time", T.formatDateTime());
                    MobclickAgent.onEventObject(self, "setPet", analytics_date);
                } else {
                    Intent intent = new Intent("from_pet_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }
            }
        });
        pet_rl = findViewById(R.id.pet_rl);
        pet_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Pet.class);
                Main.this.startActivity(intent);
            }
        });

        toggle_clean = (ToggleButton) findViewById(R.id.toggle_clean);
        toggle_clean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Clean sends add or del and then stores the flag. On resume, refreshIslandSetting
                // resends "add" when the flag is on but the entry is missing from the island list.
                if (b) {
                    Intent intent = new Intent("from_clean_service" + Main.this.getPackageName());
                    intent.putExtra("status", "add");
                    Main.this.sendBroadcast(intent);

                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                    analytics_date.put("time", T.formatDateTime());
                    MobclickAgent.onEventObject(self, "setClean", analytics_date);
                } else {
                    Intent intent = new Intent("from_clean_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }
                SPUtil.setClean(Main.this, b);
            }
        });

        toggle_lockscreen = (ToggleButton) findViewById(R.id.toggle_lockscreen);
        toggle_lockscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Switching the lock screen on first needs overlay permission. Without it a dialog
                // explains why, and the flag is not stored.
                if (b) {
                    if (!PermissionUtil.isOverlay(Main.this)) {
                        // MDDialog runs its work in the multi-click listeners. The plain button
                        // listeners passed with the labels are left empty.
                        new MDDialog.Builder(Main.this)
                                .setContentView(R.layout.dialog_update)
                                .setTitle(R.string.tips)
                                .setIcon(R.drawable.tip)
                                .setContentViewOperator(new MDDialog.ContentViewOperator() {
                                    @Override
                                    public void operate(Dialog dialog, View contentView) {
                                        TextView dialog_update_txt = contentView.findViewById(R.id.dialog_update_txt);
                                        dialog_update_txt.setText(R.string.lockscreen_permission);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setPositiveButton(R.string.allow, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setNegativeButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                    // Cancel closes the dialog and unchecks the toggle.
                                    // setLockScreen is never reached, so the stored flag keeps its
                                    // earlier value.
                                    @Override
                                    public void onClick(Dialog dialog, View clickedView, View contentView) {
                                        dialog.dismiss();
                                        toggle_lockscreen.setChecked(false);
                                    }
                                })
                                .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                    // Allow also unchecks the toggle, because permission is not
                                    // yet granted. It then opens the system overlay settings for
                                    // this package in a new task, so the user must switch the
                                    // toggle on again after granting.
                                    @Override
                                    public void onClick(Dialog dialog, View clickedView, View contentView) {
                                        dialog.dismiss();
                                        toggle_lockscreen.setChecked(false);

                                        //打開懸浮窗權限設定
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Main.self.getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Main.self.startActivity(intent);
                                    }
                                })
                                .setPrimaryTextColor(-12660028)
                                .setWidthMaxDp(600)
                                .setShowTitle(true)
                                .setShowButtons(true)
                                .create().show();
                        // Returns before setLockScreen, so a switch-on without overlay permission
                        // never stores true.
                        return;
                    } else {
                        Intent intent = new Intent(Main.this, LockScreenSetting.class);
                        Main.this.startActivity(intent);

                        Map<String, Object> analytics_date = new HashMap<String, Object>();
                        analytics_date.put("time", T.formatDateTime());
                        MobclickAgent.onEventObject(self, "setLockScreen", analytics_date);
                    }

                }

                // Reached for switch-off, and for switch-on once overlay permission exists after
                // LockScreenSetting has been opened.
                SPUtil.setLockScreen(Main.this, b);
            }
        });
        lockscreen_rl = findViewById(R.id.lockscreen_rl);
        lockscreen_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row applies the same overlay check as the toggle. With permission it opens
                // LockScreenSetting directly without changing the stored flag.
                if (!PermissionUtil.isOverlay(Main.this)) {
                    new MDDialog.Builder(Main.this)
                            .setContentView(R.layout.dialog_update)
                            .setTitle(R.string.tips)
                            .setIcon(R.drawable.tip)
                            .setContentViewOperator(new MDDialog.ContentViewOperator() {
                                @Override
                                public void operate(Dialog dialog, View contentView) {
                                    TextView dialog_update_txt = contentView.findViewById(R.id.dialog_update_txt);
                                    dialog_update_txt.setText(R.string.lockscreen_permission);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setPositiveButton(R.string.allow, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setNegativeButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View clickedView, View contentView) {
                                    dialog.dismiss();
                                    toggle_lockscreen.setChecked(false);
                                }
                            })
                            .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View clickedView, View contentView) {
                                    dialog.dismiss();
                                    toggle_lockscreen.setChecked(false);

                                    //打開懸浮窗權限設定
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Main.self.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Main.self.startActivity(intent);
                                }
                            })
                            .setPrimaryTextColor(-12660028)
                            .setWidthMaxDp(600)
                            .setShowTitle(true)
                            .setShowButtons(true)
                            .create().show();
                } else {
                    Intent intent = new Intent(Main.this, LockScreenSetting.class);
                    Main.this.startActivity(intent);
                }

            }
        });

        toggle_battery = (ToggleButton) findViewById(R.id.toggle_battery);
        // Switching battery on opens BatterySetting and logs. Both directions store the flag, and
        // no broadcast is sent.
        toggle_battery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                if (b) {
                    Intent intent = new Intent(Main.this, BatterySetting.class);
                    Main.this.startActivity(intent);

                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                    analytics_date.put("time", T.formatDateTime());
                    MobclickAgent.onEventObject(self, "setBattery", analytics_date);
                }

                SPUtil.setBattery(Main.this, b);
            }
        });
        battery_rl = findViewById(R.id.battery_rl);
        battery_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, BatterySetting.class);
                Main.this.startActivity(intent);
            }
        });

        toggle_todolist = (ToggleButton) findViewById(R.id.toggle_todolist);
        toggle_todolist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                if (b) {
                    ToDoList.addOrDelIsland(Main.this);

                    Intent intent = new Intent(Main.this, ToDoList.class);
                    Main.this.startActivity(intent);

                    Map<String, Object> analytics_date = new HashMap<String, Object>();
                    analytics_date.put("time", T.formatDateTime());
                    MobclickAgent.onEventObject(self, "setToDoList", analytics_date);
                } else {
                    SPUtil.setToDoList(Main.this, false);
                    Intent intent = new Intent("from_todolist_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }

            }
        });
        todolist_rl = findViewById(R.id.todolist_rl);
        todolist_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, ToDoList.class);
                Main.this.startActivity(intent);
            }
        });

        skin_rl = findViewById(R.id.skin_rl);
        skin_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, SkinSetting.class);
                Main.this.startActivity(intent);
            }
        });

        glass_rl = findViewById(R.id.glass_rl);
        // Hands the package name to T.installApp. Nothing is stored.
        glass_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动GLASS App
                T.installApp(Main.self, "cn.com.jalrenia.glass");
            }
        });

        toggle_ouo = (ToggleButton) findViewById(R.id.toggle_ouo);
        // Ouo sends add or del, opens OuoSetting only on switch-on, and stores the flag in both
        // directions.
        toggle_ouo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                if (b) {
                    Intent intent = new Intent("from_ouo_service" + Main.this.getPackageName());
                    intent.putExtra("status", "add");
                    Main.this.sendBroadcast(intent);

                    Intent it = new Intent(Main.this, OuoSetting.class);
                    Main.this.startActivity(it);
                } else {
                    Intent intent = new Intent("from_ouo_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }
                SPUtil.setOuoOpen(Main.this, b);
            }
        });

        toggle_weather = (ToggleButton) findViewById(R.id.toggle_weather);
        toggle_weather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Switching weather on only opens WeatherSetting, and this listener stores
                // nothing. Switching off stores false and broadcasts "del". Clock and volume
                // islands below follow the same split.
                if (b) {
                    Intent it = new Intent(Main.this, WeatherSetting.class);
                    Main.this.startActivity(it);
                } else {
                    SPUtil.setWeatherOpen(Main.this, false);
                    Intent intent = new Intent("from_weather_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);

                }
            }
        });
        weather_rl = (RelativeLayout) findViewById(R.id.weather_rl);
        weather_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Main.this, WeatherSetting.class);
                Main.this.startActivity(it);
            }
        });

        toggle_hide_clearable_notif = (ToggleButton) findViewById(R.id.toggle_hide_clearable_notif);
        toggle_hide_clearable_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Hiding clearable notifications uses the one-free-switch-on rule keyed by
                // HIDECLEARABLE_FIRST. A refused switch-on returns before the store.
                if (b) {
                    String first = T.getSP(Main.this, "HIDECLEARABLE_FIRST", "hideclearable_first", "true");
                    if (first.equals("true")) {
                        T.putSP(Main.this, "HIDECLEARABLE_FIRST", "hideclearable_first", "false");
                    } else {
                        String isAd = T.getSP(Main.this, "AD", "ad", "true");
                        String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");

                        if (isAd.equals("true") && is_vip.equals("false")) {
                            toggle_hide_clearable_notif.setChecked(false);
                            Toast.makeText(Main.this, R.string.try_over_toast_hide_clearable_notif, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Main.this, AccountCenter.class));
                            return;
                        }
                    }

                }
                SPUtil.setHideClearableNotif(Main.this, b);
            }
        });

        toggle_hide_silent_notif = (ToggleButton) findViewById(R.id.toggle_hide_silent_notif);
        toggle_hide_silent_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Silent notifications follow the same trial rule, keyed by HIDESILENT_FIRST.
                if (b) {
                    String first = T.getSP(Main.this, "HIDESILENT_FIRST", "hidesilent_first", "true");
                    if (first.equals("true")) {
                        T.putSP(Main.this, "HIDESILENT_FIRST", "hidesilent_first", "false");
                    } else {
                        String isAd = T.getSP(Main.this, "AD", "ad", "true");
                        String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");

                        if (isAd.equals("true") && is_vip.equals("false")) {
                            toggle_hide_silent_notif.setChecked(false);
                            Toast.makeText(Main.this, R.string.try_over_toast_hide_silent_notif, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Main.this, AccountCenter.class));
                            return;
                        }
                    }

                }
                SPUtil.setHideSilentNotif(Main.this, b);
                // This broadcast carries no "status" extra, unlike the add/del ones, so its
                // receiver must read the stored flag instead. The Bluetooth toggle below works the
                // same way.
                Intent intent = new Intent("from_silent_service" + Main.this.getPackageName());
                Main.this.sendBroadcast(intent);
            }
        });

        toggle_hide_bluetooth_notif = (ToggleButton) findViewById(R.id.toggle_hide_bluetooth_notif);
        toggle_hide_bluetooth_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Bluetooth hiding follows the trial rule keyed by HIDEBLUETOOTH_FIRST, then
                // stores and broadcasts like the silent toggle.
                if (b) {
                    String first = T.getSP(Main.this, "HIDEBLUETOOTH_FIRST", "hidebluetooth_first", "true");
                    if (first.equals("true")) {
                        T.putSP(Main.this, "HIDEBLUETOOTH_FIRST", "hidebluetooth_first", "false");
                    } else {
                        String isAd = T.getSP(Main.this, "AD", "ad", "true");
                        String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");

                        if (isAd.equals("true") && is_vip.equals("false")) {
                            toggle_hide_bluetooth_notif.setChecked(false);
                            Toast.makeText(Main.this, R.string.try_over_toast_hide_bluetooth_notif, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Main.this, AccountCenter.class));
                            return;
                        }
                    }
                }

                SPUtil.setHideBlueToothNotif(Main.this, b);
                Intent intent = new Intent("from_bluetooth_service" + Main.this.getPackageName());
                Main.this.sendBroadcast(intent);
            }
        });

        main_shadow_color = (ImageView) findViewById(R.id.main_shadow_color);
        // The shadow swatch is tinted with the stored shadow colour. Its reset and gated value is
        // "#00ffffff", which has zero alpha.
        main_shadow_color.setColorFilter(SPUtil.getShadowDefaultColor(Main.self));
        main_shadow_rl = (RelativeLayout) findViewById(R.id.main_shadow_rl);
        main_shadow_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(Main.this)
                        .setTitle(R.string.shadow_color_dialog_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.shadow_color_dialog_set, new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                String isAd = T.getSP(Main.this, "AD", "ad", "true");
                                String is_vip = T.getSP(Main.this, "IS_VIP", "is_vip", "false");
                                // Ads on and not VIP replaces the chosen shadow with the
                                // zero-alpha reset value and opens AccountCenter. The other branch
                                // stores the picked colour without logging an event.
                                if (isAd.equals("true") && is_vip.equals("false")) {
                                    main_shadow_color.setColorFilter(Color.parseColor("#00ffffff"));
                                    SPUtil.setShadowDefaultColor(Main.this, Color.parseColor("#00ffffff"));
                                    Toast.makeText(Main.this, R.string.try_over_toast_shadow_color, Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(Main.this, AccountCenter.class));
                                } else {
                                    main_shadow_color.setColorFilter(envelope.getColor());
                                    SPUtil.setShadowDefaultColor(Main.this, envelope.getColor());
                                }
                            }
                        }).setNegativeButton(R.string.shadow_color_dialog_reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                main_shadow_color.setColorFilter(Color.parseColor("#00ffffff"));
                                SPUtil.setShadowDefaultColor(Main.this, Color.parseColor("#00ffffff"));
                            }
                        });

                int shadowColor = SPUtil.getShadowDefaultColor(Main.self);
                // Passes the stored shadow colour through ColorUtil.modifyAlpha with 255 before
                // seeding the picker. The zero-alpha reset value would otherwise start the picker
                // on a fully transparent colour.
                shadowColor = ColorUtil.modifyAlpha(shadowColor, 255);
                builder.getColorPickerView().setInitialColor(shadowColor); // set initial selected color to ColorPickerView
                builder.getColorPickerView().setFlagView(new BubbleFlag(Main.this)); // set flag view with a flag(MeasureFlag, BubbleFlag, drawableFlag)
                // Like the other pickers, it stores every dragged shadow colour at once, before
                // the set button's gate runs.
                builder.getColorPickerView().setColorListener(new ColorListener() {
                    @Override
                    public void onColorSelected(int color, boolean fromUser) {
                        main_shadow_color.setColorFilter(color);
                        SPUtil.setShadowDefaultColor(Main.this, color);
                    }
                });

                builder.show();
            }
        });

        toggle_fast_start = (ToggleButton) findViewById(R.id.toggle_fast_start);
        toggle_fast_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Fast start needs usage-stats permission. Without it a dialog is shown and
                // nothing is stored or broadcast. With it the flag is stored as true and "add" is
                // sent.
                if (b) {
                    if (!PermissionUtil.isUsageStats(Main.self)) {
                        new MDDialog.Builder(Main.this)
                                .setContentView(R.layout.dialog_update)
                                .setTitle(R.string.tips)
                                .setIcon(R.drawable.tip)
                                .setContentViewOperator(new MDDialog.ContentViewOperator() {
                                    @Override
                                    public void operate(Dialog dialog, View contentView) {
                                        TextView dialog_update_txt = contentView.findViewById(R.id.dialog_update_txt);
                                        dialog_update_txt.setText(R.string.fast_start_usage_stats);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setPositiveButton(R.string.allow, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setNegativeButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View clickedView, View contentView) {
                                        dialog.dismiss();
                                        toggle_fast_start.setChecked(false);
                                    }
                                })
                                .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View clickedView, View contentView) {
                                        // Both dialog buttons uncheck the toggle because the
                                        // permission is still missing. The user must switch it on
                                        // again after granting access.
                                        dialog.dismiss();
                                        toggle_fast_start.setChecked(false);
                                        // Where the phone has the usage-access settings page, it
                                        // opens. Otherwise only a toast explains it can't be done.
                                        if (PermissionUtil.hasUsageAccessSettings(Main.self)) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Main.self.startActivity(intent);
                                        } else {
                                            Toast.makeText(Main.self, R.string.fast_start_usage_stats_no_support, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setPrimaryTextColor(-12660028)
                                .setWidthMaxDp(600)
                                .setShowTitle(true)
                                .setShowButtons(true)
                                .create().show();
                    } else {
                        SPUtil.setFastStart(Main.this, true);
                        Intent intent = new Intent("from_fast_start_service" + Main.this.getPackageName());
                        intent.putExtra("status", "add");
                        Main.this.sendBroadcast(intent);
                    }
                } else {
                    // Switching off stores false and broadcasts "del", with no permission check.
                    SPUtil.setFastStart(Main.this, false);
                    Intent intent = new Intent("from_fast_start_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }

            }
        });

        toggle_clock_island = (ToggleButton) findViewById(R.id.toggle_clock_island);
        toggle_clock_island.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Switching the clock island on only opens ClockIslandSetting. Switching off
                // stores false and sends "del".
                if (b) {
                    Intent intent = new Intent(Main.this, ClockIslandSetting.class);
                    Main.this.startActivity(intent);
                } else {
                    SPUtil.setClockIsland(Main.this, false);
                    Intent intent = new Intent("from_clock_island_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }

            }
        });
        clock_island_rl = (RelativeLayout) findViewById(R.id.clock_island_rl);
        clock_island_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, ClockIslandSetting.class);
                Main.this.startActivity(intent);
            }
        });

        toggle_volume_island = (ToggleButton) findViewById(R.id.toggle_volume_island);
        toggle_volume_island.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                // 驗證灵動島功能是否開啟
                checkIslandEnabled();

                // Switching the volume island on opens VolumeIslandSetting. Switching off stores
                // false and sends "del".
                if (b) {
                    Intent intent = new Intent(Main.this, VolumeIslandSetting.class);
                    Main.this.startActivity(intent);
                } else {
                    SPUtil.setVolumeIsland(Main.this, false);
                    Intent intent = new Intent("from_volume_island_service" + Main.this.getPackageName());
                    intent.putExtra("status", "del");
                    Main.this.sendBroadcast(intent);
                }

            }
        });
        volume_island_rl = (RelativeLayout) findViewById(R.id.volume_island_rl);
        volume_island_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, VolumeIslandSetting.class);
                Main.this.startActivity(intent);
            }
        });
    }

    /**
     * Static so listeners can call it without an instance. It reads through self, so it needs
     * onCreate to have run. It only shows a toast when the master switch is off and never stops
     * the caller.
     */
    public static void checkIslandEnabled() {
        if (!SPUtil.getControlEnabled(self)) {
            Toast.makeText(self, R.string.main_check_island_enable, Toast.LENGTH_SHORT).show();
        }
    }


    // 设置灵动岛的位置
    TextView x_text;
    /**
     * Position and size widgets. The text views show the stored values, and
     * setIslandX/Y/Width/Height parse those texts to step by one.
     */
    TextView y_text;
    TextView width_text;
    TextView height_text;
    ImageView x_plus_btn;
    ImageView x_minus_btn;
    ImageView y_plus_btn;
    ImageView y_minus_btn;
    ImageView width_plus_btn;
    ImageView width_minus_btn;
    ImageView height_plus_btn;
    ImageView height_minus_btn;

    SeekBar main_x_sb;
    SeekBar main_y_sb;
    SeekBar main_width_sb;
    SeekBar main_height_sb;

    //设置位置与尺寸
    public void setXYWH() {
        //设置x轴位置
        x_text = (TextView) findViewById(R.id.x_text);
        x_text.setText("" + SPUtil.getXPosOfIsland(Main.this));

        x_plus_btn = (ImageView) findViewById(R.id.x_plus_btn);
        x_minus_btn = (ImageView) findViewById(R.id.x_minus_btn);
        x_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandX("plus");
            }
        });
        x_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandX("minus");
            }
        });
        main_x_sb = (SeekBar) findViewById(R.id.main_x_sb);
        // The x slider is centred. Example: a T.getScreenWidth value of 1080 with scaledDensity
        // 2.75 gives 392, and a width of 120 gives max 272. A stored x of 0 then sits at progress
        // 136, so x ranges from -136 to 136.
        float scaledDensity = Main.this.getResources().getDisplayMetrics().scaledDensity;
        int max = (int) (T.getScreenWidth(Main.this) / scaledDensity) - SPUtil.getWidthOfIsland(Main.this);
        main_x_sb.setMax(max);
        int progress = SPUtil.getXPosOfIsland(Main.this) + max / 2;
        main_x_sb.setProgress(progress);

        // On touch-down while the x lock icon is visible, REWARD_VIDEO_PARM is set to AD_LOCK_X
        // and AD.showRewardVideo is called. Returning true consumes the touch so the thumb does
        // not move.
        main_x_sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkIslandEnabled();

                        ImageView icon = (ImageView) findViewById(R.id.ad_icon_x);
                        int visible = icon.getVisibility();
                        if (visible == View.VISIBLE) {
                            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_X;
                            AD.showRewardVideo(Main.this);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        main_x_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only drags store a value. Programmatic setProgress calls from setIslandX and the
                // width handlers skip this branch.
                if (fromUser) {
                    ImageView icon = (ImageView) findViewById(R.id.ad_icon_x);
                    int visible = icon.getVisibility();
                    if (visible == View.VISIBLE) {
                        return;
                    }
                    float scaledDensity = Main.this.getResources().getDisplayMetrics().scaledDensity;
                    // Recomputes max on each drag so the mapping matches the current width.
                    // Example: max 271 gives a centre of 135 after integer division, so progress 0
                    // means x -135 and progress 271 means x 136.
                    int max = (int) (T.getScreenWidth(Main.this) / scaledDensity) - SPUtil.getWidthOfIsland(Main.this);
                    main_x_sb.setMax(max);

                    int xPos = i - max / 2;
                    SPUtil.setXPosOfIsland(Main.this, xPos);
                    x_text.setText("" + SPUtil.getXPosOfIsland(Main.this));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //设置y轴位置
        y_text = (TextView) findViewById(R.id.y_text);
        y_text.setText("" + SPUtil.getYPosOfIsland(Main.this));
        y_plus_btn = (ImageView) findViewById(R.id.y_plus_btn);
        y_minus_btn = (ImageView) findViewById(R.id.y_minus_btn);
        y_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandY("plus");
            }
        });
        y_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandY("minus");
            }
        });
        main_y_sb = (SeekBar) findViewById(R.id.main_y_sb);
        // y maps one to one onto the slider: range 0 to 100, and the progress is the stored y.
        main_y_sb.setMax(100);
        main_y_sb.setProgress(SPUtil.getYPosOfIsland(Main.this));

        // Unlike the x slider, the y, width and height touch handlers return false after calling
        // AD.showRewardVideo. The thumb may move, but onProgressChanged returns early while the
        // lock icon is visible.
        main_y_sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkIslandEnabled();

                        ImageView icon = (ImageView) findViewById(R.id.ad_icon_y);
                        int visible = icon.getVisibility();
                        if (visible == View.VISIBLE) {
                            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_Y;
                            AD.showRewardVideo(Main.this);
                        }
                        break;
                }
                return false;
            }
        });
        // Runs for user drags and also for setProgress from setIslandY, which stores the same y
        // again. The lock-icon check applies in both cases.
        main_y_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ImageView icon = (ImageView) findViewById(R.id.ad_icon_y);
                int visible = icon.getVisibility();
                if (visible == View.VISIBLE) {
                    return;
                }

                SPUtil.setYPosOfIsland(Main.this, i);
                y_text.setText("" + SPUtil.getYPosOfIsland(Main.this));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //设置宽度
        width_text = (TextView) findViewById(R.id.width_text);
        width_text.setText("" + SPUtil.getWidthOfIsland(Main.this));
        width_plus_btn = (ImageView) findViewById(R.id.width_plus_btn);
        width_minus_btn = (ImageView) findViewById(R.id.width_minus_btn);
        width_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandWidth("plus");
            }
        });
        width_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandWidth("minus");
            }
        });
        // 宽度范围 30 ~ 300
        main_width_sb = (SeekBar) findViewById(R.id.main_width_sb);
        // Width is offset by 30: progress 0 to 270 maps to width 30 to 300. A stored width of 120
        // sits at progress 90.
        main_width_sb.setMax(270);
        main_width_sb.setProgress(SPUtil.getWidthOfIsland(Main.this) - 30);

        main_width_sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkIslandEnabled();

                        ImageView icon = (ImageView) findViewById(R.id.ad_icon_width);
                        int visible = icon.getVisibility();
                        if (visible == View.VISIBLE) {
                            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_WIDTH;
                            AD.showRewardVideo(Main.this);
                        }
                        break;
                }
                return false;
            }
        });
        main_width_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ImageView icon = (ImageView) findViewById(R.id.ad_icon_width);
                int visible = icon.getVisibility();
                if (visible == View.VISIBLE) {
                    return;
                }

                // Example: progress 90 stores width 120.
                SPUtil.setWidthOfIsland(Main.this, i + 30);
                width_text.setText("" + SPUtil.getWidthOfIsland(Main.this));

                // 宽度变化后重新计算x轴范围
                float scaledDensity = Main.this.getResources().getDisplayMetrics().scaledDensity;
                // The x range depends on width, so each width change recomputes max and re-centres
                // the x slider on the stored x. Example: width going from 120 to 121 drops max
                // from 272 to 271 and the centre from 136 to 135.
                int max = (int) (T.getScreenWidth(Main.this) / scaledDensity) - SPUtil.getWidthOfIsland(Main.this);
                main_x_sb.setMax(max);
                int progress = SPUtil.getXPosOfIsland(Main.this) + max / 2;
                main_x_sb.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //设置高度
        height_text = (TextView) findViewById(R.id.height_text);
        height_text.setText("" + SPUtil.getHeightOfIsland(Main.this));
        height_plus_btn = (ImageView) findViewById(R.id.height_plus_btn);
        height_minus_btn = (ImageView) findViewById(R.id.height_minus_btn);
        height_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandHeight("plus");
            }
        });
        height_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIslandHeight("minus");
            }
        });
        // 高度范围 20 ~ 40
        main_height_sb = (SeekBar) findViewById(R.id.main_height_sb);
        // Height is offset by 20: progress 0 to 20 maps to height 20 to 40.
        main_height_sb.setMax(20);
        main_height_sb.setProgress(SPUtil.getHeightOfIsland(Main.this) - 20);

        main_height_sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkIslandEnabled();

                        ImageView icon = (ImageView) findViewById(R.id.ad_icon_height);
                        int visible = icon.getVisibility();
                        if (visible == View.VISIBLE) {
                            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_HEIGHT;
                            AD.showRewardVideo(Main.this);
                        }
                        break;
                }
                return false;
            }
        });
        main_height_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ImageView icon = (ImageView) findViewById(R.id.ad_icon_height);
                int visible = icon.getVisibility();
                if (visible == View.VISIBLE) {
                    return;
                }

                // Example: progress 5 stores height 25.
                SPUtil.setHeightOfIsland(Main.this, i + 20);
                height_text.setText("" + SPUtil.getHeightOfIsland(Main.this));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Steps x by one for the plus or minus buttons. A visible lock icon sets AD_LOCK_X as the
     * reward parameter, calls AD.showRewardVideo and changes nothing.
     */
    public void setIslandX(String type) {
        checkIslandEnabled();
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_x);
        if (icon.getVisibility() == View.VISIBLE) {
            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_X;
            AD.showRewardVideo(Main.this);
            return;
        }

        // The step starts from the displayed text, not from storage. Both are kept equal because
        // each path writes them together.
        String x = x_text.getText().toString();
        if (type.equals("plus")) {
            // Bounds use the slider, not x itself. Example: with max 272 and x 135, progress 271
            // is below 272, so x becomes 136 and progress 272. The next plus press does nothing.
            if (main_x_sb.getProgress() < main_x_sb.getMax()) {
                int xPos = Integer.parseInt(x) + 1;
                x_text.setText("" + xPos);
                SPUtil.setXPosOfIsland(Main.this, xPos);
                int progress = SPUtil.getXPosOfIsland(Main.this) + main_x_sb.getMax() / 2;
                main_x_sb.setProgress(progress);
            }
        } else {
            if (main_x_sb.getProgress() > 0) {
                int xPos = Integer.parseInt(x) - 1;
                x_text.setText("" + xPos);
                SPUtil.setXPosOfIsland(Main.this, xPos);
                int progress = SPUtil.getXPosOfIsland(Main.this) + main_x_sb.getMax() / 2;
                main_x_sb.setProgress(progress);
            }
        }
    }

    /**
     * Same flow for y. Progress equals y, so the 0 to 100 slider range is also the y range for the
     * buttons.
     */
    public void setIslandY(String type) {
        checkIslandEnabled();
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_y);
        if (icon.getVisibility() == View.VISIBLE) {
            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_Y;
            AD.showRewardVideo(Main.this);
            return;
        }

        String y = y_text.getText().toString();
        if (type.equals("plus")) {
            if (main_y_sb.getProgress() < main_y_sb.getMax()) {
                int yPos = Integer.parseInt(y) + 1;
                y_text.setText("" + yPos);
                SPUtil.setYPosOfIsland(Main.this, yPos);
                main_y_sb.setProgress(SPUtil.getYPosOfIsland(Main.this));
            }
        } else {
            if (main_y_sb.getProgress() > 0) {
                int yPos = Integer.parseInt(y) - 1;
                y_text.setText("" + yPos);
                SPUtil.setYPosOfIsland(Main.this, yPos);
                main_y_sb.setProgress(SPUtil.getYPosOfIsland(Main.this));
            }
        }
    }

    /**
     * Steps width by one within 30 to 300, then rebuilds the x range as the width slider does. The
     * lock check and reward parameter use AD_LOCK_WIDTH.
     */
    public void setIslandWidth(String type) {
        checkIslandEnabled();
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_width);
        if (icon.getVisibility() == View.VISIBLE) {
            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_WIDTH;
            AD.showRewardVideo(Main.this);
            return;
        }

        String width = width_text.getText().toString();
        if (type.equals("plus")) {
            // The width bound is checked on the parsed text itself, so 300 blocks plus and 30
            // blocks minus.
            if (Integer.parseInt(width) < 300) {
                int w = Integer.parseInt(width) + 1;
                width_text.setText("" + w);
                SPUtil.setWidthOfIsland(Main.this, w);
                main_width_sb.setProgress(SPUtil.getWidthOfIsland(Main.this) - 30);

                // Keeps the x slider consistent after the width step. Without it the x progress
                // would still map through the old centre.
                float scaledDensity = Main.this.getResources().getDisplayMetrics().scaledDensity;
                int max = (int) (T.getScreenWidth(Main.this) / scaledDensity) - SPUtil.getWidthOfIsland(Main.this);
                main_x_sb.setMax(max);
                int progress = SPUtil.getXPosOfIsland(Main.this) + max / 2;
                main_x_sb.setProgress(progress);
            }
        } else {
            if (Integer.parseInt(width) > 30) {
                int w = Integer.parseInt(width) - 1;
                width_text.setText("" + w);
                SPUtil.setWidthOfIsland(Main.this, w);
                main_width_sb.setProgress(SPUtil.getWidthOfIsland(Main.this) - 30);

                float scaledDensity = Main.this.getResources().getDisplayMetrics().scaledDensity;
                int max = (int) (T.getScreenWidth(Main.this) / scaledDensity) - SPUtil.getWidthOfIsland(Main.this);
                main_x_sb.setMax(max);
                int progress = SPUtil.getXPosOfIsland(Main.this) + max / 2;
                main_x_sb.setProgress(progress);
            }
        }
    }

    /**
     * Height steps by one within 20 to 40, using AD_LOCK_HEIGHT for the lock check.
     */
    public void setIslandHeight(String type) {
        checkIslandEnabled();
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_height);
        if (icon.getVisibility() == View.VISIBLE) {
            Constant.REWARD_VIDEO_PARM = Constant.AD_LOCK_HEIGHT;
            AD.showRewardVideo(Main.this);
            return;
        }

        String height = height_text.getText().toString();
        if (type.equals("plus")) {
            if (Integer.parseInt(height) < 40) {
                int h = Integer.parseInt(height) + 1;
                height_text.setText("" + h);
                SPUtil.setHeightOfIsland(Main.this, h);
                main_height_sb.setProgress(SPUtil.getHeightOfIsland(Main.this) - 20);
            }
        } else {
            if (Integer.parseInt(height) > 20) {
                int h = Integer.parseInt(height) - 1;
                height_text.setText("" + h);
                SPUtil.setHeightOfIsland(Main.this, h);
                main_height_sb.setProgress(SPUtil.getHeightOfIsland(Main.this) - 20);
            }
        }
    }

    //首次進入時的高亮引導
    public void initHighLightGuide() {
        // Shown once. The flag is set to "false" right after show(), so later launches skip the
        // guide.
        String isFirst = T.getSP(Main.self, "IS_FIRST_TIME_MAIN", "is_first_time_main", "true");
        if (isFirst.equals("true")) {
            // LinkedHashMap keeps insertion order, so the guide steps through the master switch,
            // then the account row, then help. The three views must already be found, which is why
            // onCreate calls this last.
            Map map = new LinkedHashMap<>();
            map.put(enable_island, getString(R.string.highlight_guide_enable_island));
            map.put(main_account_rl, getString(R.string.highlight_guide_account_center));
            map.put(main_help, getString(R.string.highlight_guide_help_center));
            new InnerGuideView.Builder()
                    .setColor(Color.argb(180, 0, 0, 0))
                    .setContext(Main.self)
                    .setViewsMap(map)
                    .setBorderType(2)
                    .setRoundRadius(10)
                    .setTipTextColor(Color.WHITE)
                    .setDash(true)
                    .build()
                    .show();
            T.putSP(Main.self, "IS_FIRST_TIME_MAIN", "is_first_time_main", "false");
        }
    }

    /**
     * With a stored account id, fetches that object from the server and pins it to the local
     * datastore. After a successful pin it calls refreshAccount, which reads the pinned copy. A
     * failed fetch is ignored, and a failed pin shows a toast.
     */
    public void getAccountByObjectIdFromServer() {
        String accountId = T.getSP(Main.self, "ACCOUNT_ID", "account_id", "");
        if (!T.isBlank(accountId)) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(Constant.PARSE_SERVER_DB);
            query.getInBackground(accountId, new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject account, ParseException e) {
                    if (e == null) {
                        //保存到本地
                        account.pinInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // Writes back the same object id and then refreshes. The
                                    // avatar and tier text are rebuilt from the freshly pinned
                                    // data.
                                    T.putSP(Main.self, "ACCOUNT_ID", "account_id", account.getObjectId());
                                    refreshAccount();
                                } else {
                                    Toast.makeText(Main.self, R.string.account_save_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the account row. A blank id shows the remove-ads head and sets is_vip "false" at
     * once. Otherwise the local datastore is queried in the background, and the callback sets the
     * avatar, tier text and is_vip.
     */
    public void refreshAccount() {
        String accountId = T.getSP(Main.self, "ACCOUNT_ID", "account_id", "");
        if (T.isBlank(accountId)) {
            main_account_head.setImageResource(R.drawable.icon_remove_ad);
            main_account_vip.setText(R.string.account_noad);
            T.putSP(Main.self, "IS_VIP", "is_vip", "false");
        } else {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(Constant.PARSE_SERVER_DB);
            // Reads only the pinned copy, so it works offline. It reflects the server only after
            // getAccountByObjectIdFromServer has pinned it.
            query.fromLocalDatastore();
            query.getInBackground(accountId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject account, ParseException e) {
                    // A non-zero status treats the account as invalid: the UI is reset, the local
                    // copy is unpinned, the stored id is cleared, is_vip becomes "false" and a
                    // toast explains why.
                    if (e == null) {
                        //帳號狀態異常
                        if (account.getInt("status") != 0) {
                            main_account_head.setImageResource(R.drawable.icon_remove_ad);
                            main_account_vip.setText(R.string.account_noad);
                            account.unpinInBackground();
                            T.putSP(Main.self, "ACCOUNT_ID", "account_id", "");
                            T.putSP(Main.self, "IS_VIP", "is_vip", "false");
                            Toast.makeText(Main.self, R.string.account_status_error, Toast.LENGTH_LONG).show();
                            return;
                        }

                        String head = account.getString("head");
                        if (T.isBlank(head)) {
                            main_account_head.setImageResource(R.drawable.icon_account_head);
                        } else if (!Main.self.isDestroyed()) {
                            Glide.with(getApplicationContext()).asBitmap().load(head).into(main_account_head);
                        }

                        // Tier rules: vip 2 is always VIP, vip 1 is VIP only while T.dateDiff
                        // against expireAt is not negative, and any other value is not VIP. Each
                        // branch stores is_vip to match the text it shows.
                        int vip = account.getInt("vip");
                        if (vip == 2) {
                            main_account_vip.setText(R.string.account_vip_2);
                            T.putSP(Main.self, "IS_VIP", "is_vip", "true");
                        } else if (vip == 1) {
                            Date expireAt = account.getDate("expireAt");
                            long diff = T.dateDiff(new Date(), expireAt, 13);
                            if (diff < 0) {
                                main_account_vip.setText(R.string.account_vip_0);
                                T.putSP(Main.self, "IS_VIP", "is_vip", "false");
                            } else {
                                main_account_vip.setText(R.string.account_vip_1);
                                T.putSP(Main.self, "IS_VIP", "is_vip", "true");
                            }
                        } else {
                            main_account_vip.setText(R.string.account_vip_0);
                            T.putSP(Main.self, "IS_VIP", "is_vip", "false");
                        }
                    }
                }
            });
        }

        // Re-attached on every call. The new listener replaces the old one, so repeated resumes
        // leave one listener.
        main_account_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.self, AccountCenter.class);
                Main.self.startActivity(intent);
            }
        });
    }

    /**
     * Re-syncs the screen with stored state on each resume. setChecked here does not press the
     * buttons, so the listeners return at their isPressed guard and nothing is stored again.
     */
    public void refreshIslandSetting() {
        if (SPUtil.checkNotificationEnabled(Main.self)) {
            PermissionsActivity.toggleNotificationListenerService(Main.self);
        }

        enable_island.setChecked(SPUtil.getControlEnabled(Main.self));
        if (SPUtil.getControlEnabled(Main.self)) {
            // Sent through LocalBroadcastManager, unlike the island broadcasts, so only a receiver
            // registered with that manager in this process gets it.
            Intent intent = new Intent("from_restart_service" + Main.self.getPackageName());
            LocalBroadcastManager.getInstance(Main.self).sendBroadcast(intent);
        }

        toggle_show_on_lock.setChecked(SPUtil.getShowOnLock(Main.self));
        toggle_hide_in_landscape_screen.setChecked(SPUtil.getHideInLandscapeScreen(Main.self));
        toggle_show_in_full_screen.setChecked(SPUtil.getShowInFullScreen(Main.self));
        toggle_hide_after_clear_notif.setChecked(SPUtil.getHideAfterClearNotif(Main.self));
        toggle_hide_iphone_call.setChecked(SPUtil.getIphoneCall(Main.self));
        toggle_auto_close_noti.setChecked(SPUtil.getAutoCloseNoti(Main.self));
        // Livescore is checked when the island list already has a TYPE_LIVESCORE entry. No stored
        // flag is involved.
        toggle_livescore.setChecked(SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_LIVESCORE"));
        toggle_pet.setChecked(SPUtil.getPetOpen(Main.self));
        toggle_minimode.setChecked(SPUtil.getMiniMode(Main.self));
        toggle_lockscreen.setChecked(SPUtil.getLockScreen(Main.self));
        toggle_battery.setChecked(SPUtil.getBattery(Main.self));
        toggle_hide_clearable_notif.setChecked(SPUtil.getHideClearableNotif(Main.self));
        toggle_hide_silent_notif.setChecked(SPUtil.getHideSilentNotif(Main.self));
        toggle_hide_bluetooth_notif.setChecked(SPUtil.getHideBlueToothNotif(Main.self));

        toggle_clean.setChecked(SPUtil.getClean(Main.self));
        // For each feature with a stored flag, "add" is resent only when the flag is on and its
        // type is missing from the island list. This restores entries without duplicating ones
        // already present.
        if (SPUtil.getClean(Main.self) && !SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_CLEAN")) {
            Intent intent = new Intent("from_clean_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }

        toggle_woodfish.setChecked(SPUtil.getWoodFish(Main.self));
        if (SPUtil.getWoodFish(Main.self) && !SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_WOODFISH")) {
            Intent intent = new Intent("from_woodfish_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }

        toggle_todolist.setChecked(SPUtil.getToDoList(Main.self));
        if (SPUtil.getToDoList(Main.self) && !SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_TODOLIST")) {
            Intent intent = new Intent("from_todolist_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }

        toggle_ouo.setChecked(SPUtil.getOuoOpen(Main.self));
        if (SPUtil.getOuoOpen(Main.self) && !SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_OUO")) {
            Intent intent = new Intent("from_ouo_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }

        toggle_fast_start.setChecked(SPUtil.getFastStart(Main.self));
        if (SPUtil.getFastStart(Main.self) && !SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_FAST_START")) {
            Intent intent = new Intent("from_fast_start_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }

        toggle_weather.setChecked(SPUtil.getWeatherOpen(Main.self));
        if (SPUtil.getWeatherOpen(Main.self) && !SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_WEATHER")) {
            Intent intent = new Intent("from_weather_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }

        toggle_clock_island.setChecked(SPUtil.getClockIsland(Main.self));
        if (SPUtil.getClockIsland(Main.self) && !SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_CLOCK_ISLAND")) {
            Intent intent = new Intent("from_clock_island_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }

        toggle_volume_island.setChecked(SPUtil.getVolumeIsland(Main.self));
        // The volume island sends "add" whenever its flag is on, without checking the island list
        // first, so the receiver gets it on every resume.
        if (SPUtil.getVolumeIsland(Main.self)) {
            Intent intent = new Intent("from_volume_island_service" + Main.self.getPackageName());
            intent.putExtra("status", "add");
            Main.self.sendBroadcast(intent);
        }
    }

    /**
     * Decides the lock icons. VIP hides all ten and returns. Ad "false" returns without touching
     * them. Otherwise each genAd* sets its icon from its own lock key.
     */
    public void refreshAdIcon() {
        String is_vip = T.getSP(Main.self, "IS_VIP", "is_vip", "false");
        if (is_vip.equals("true")) {
            ((ImageView) findViewById(R.id.ad_icon_x)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_y)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_width)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_height)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_color)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_lockscreen)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_landscapescreen)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_fullscreen)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_wallpaper)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ad_icon_autostart)).setVisibility(View.GONE);
            return;
        }

        String isAd = T.getSP(Main.self, "AD", "ad", "true");
        if (isAd.equals("false")) {
            return;
        }

        genAdX();
        genAdY();
        genAdWidth();
        genAdHeight();
        genAdColor();
        genAdLockScreen();
        genAdLandscapeScreen();
        genAdFullScreen();
        genAdWallPaper();
        genAdAutoStart();
    }

    /**
     * The key is the constant plus its lowercase form. A missing value counts as locked here, as
     * it does for y, width, height and full screen. Color, lockscreen, landscape, wallpaper and
     * autostart default to unlocked.
     */
    public void genAdX() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_x);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_X, Constant.AD_LOCK_X.toLowerCase(), "true");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void genAdY() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_y);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_Y, Constant.AD_LOCK_Y.toLowerCase(), "true");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void genAdWidth() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_width);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_WIDTH, Constant.AD_LOCK_WIDTH.toLowerCase(), "true");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void genAdHeight() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_height);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_HEIGHT, Constant.AD_LOCK_HEIGHT.toLowerCase(), "true");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void genAdColor() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_color);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_COLOR, Constant.AD_LOCK_COLOR.toLowerCase(), "false");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void genAdLockScreen() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_lockscreen);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_LOCKSCREEN, Constant.AD_LOCK_LOCKSCREEN.toLowerCase(), "false");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        // Also re-applies the stored show-on-lock value to its toggle. The landscape and
        // full-screen helpers re-sync their toggles the same way.
        toggle_show_on_lock.setChecked(SPUtil.getShowOnLock(Main.self));
    }

    public void genAdLandscapeScreen() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_landscapescreen);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_LANDSCAPESCREEN, Constant.AD_LOCK_LANDSCAPESCREEN.toLowerCase(), "false");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        toggle_hide_in_landscape_screen.setChecked(SPUtil.getHideInLandscapeScreen(Main.self));
    }

    public void genAdFullScreen() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_fullscreen);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_FULLSCREEN, Constant.AD_LOCK_FULLSCREEN.toLowerCase(), "true");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        toggle_show_in_full_screen.setChecked(SPUtil.getShowInFullScreen(Main.self));
    }

    public void genAdWallPaper() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_wallpaper);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_WALLPAPER, Constant.AD_LOCK_WALLPAPER.toLowerCase(), "false");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void genAdAutoStart() {
        ImageView icon = (ImageView) findViewById(R.id.ad_icon_autostart);
        String lock = T.getSP(Main.self, Constant.AD_LOCK_AUTOSTART, Constant.AD_LOCK_AUTOSTART.toLowerCase(), "false");
        if (lock.equals("true")) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the web section: reads CPU_URL, finds the web views, makes the section visible and
     * links sticky changes to setSticky. Web settings and buttons are prepared after that.
     */
    public void initCpu() {
        cpu_url = T.getSP(Main.self, "CPU_URL", "cpu_url", "");
        cpu_rl = (RelativeLayout) findViewById(R.id.cpu_rl);
        cpu_toolbar_ll = (LinearLayout) findViewById(R.id.cpu_toolbar_ll);
        cpu_title_rl = (RelativeLayout) findViewById(R.id.cpu_title_rl);
        mWebView = (WebView) findViewById(R.id.cpu_webview);
        webView_loading = (AVLoadingIndicatorView) findViewById(R.id.cpu_webView_loading);
        scrollerLayout = (ConsecutiveScrollerLayout) findViewById(R.id.scrollerLayout);
        cpu_rl.setVisibility(View.VISIBLE);

        // Any change that gives a new sticky view from none makes the page sticky. Every other
        // change, including a switch between two sticky views, unsticks it.
        scrollerLayout.setOnStickyChangeListener(new ConsecutiveScrollerLayout.OnStickyChangeListener() {
            @Override
            public void onStickyChange(View oldStickyView, View newStickyView) {
                if (oldStickyView == null && newStickyView != null) {
                    setSticky(mWebView, true);
                } else {
                    setSticky(mWebView, false);
                }
            }
        });

        initWebView();
        initBtnListenser();
    }

    /**
     * Sticky resumes the web view, shows the web title with a black status bar and stops the
     * page's parent from scrolling consecutively. Unsticky reverses each step. The view argument
     * is only used to reach that parent.
     */
    public void setSticky(View view, boolean isSticky) {
        if (isSticky) {
            mWebView.onResume();
            main_setting_title_rl.setVisibility(View.GONE);
            cpu_title_rl.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else {
            mWebView.onPause();
            main_setting_title_rl.setVisibility(View.VISIBLE);
            cpu_title_rl.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // The parent's layout params must be ConsecutiveScrollerLayout params, or the cast fails.
        // isConsecutive is the inverse of isSticky.
        View parent = (View) view.getParent();
        ConsecutiveScrollerLayout.LayoutParams lp = (ConsecutiveScrollerLayout.LayoutParams) parent.getLayoutParams();
        lp.isConsecutive = !isSticky;
        parent.setLayoutParams(lp);
    }

    /**
     * Enables JavaScript, DOM storage, zoom without on-screen controls, wide viewport and
     * geolocation. It then loads cpu_url and installs the clients and the download listener.
     */
    public void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // Gives the web database path a private app directory named "databases".
        settings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());

        mWebView.loadUrl(cpu_url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the dialer. Failure to start it is swallowed, and returning
                // true stops the WebView from loading the link itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                    }
                    return true;
                }
                // 非網頁協議交給系統處理
                if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("ftp")) {
                    // Any scheme other than http, https or ftp is handed to an ACTION_VIEW intent.
                    // Errors are swallowed here too, and the link is never loaded in page.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                    }
                    return true;
                }
                // Returning false lets the WebView load web links itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner shows while a page loads and is hidden in onPageFinished.
                webView_loading.show();
                webView_loading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Refreshes the back, forward and home icons after each finished page, because
                // their availability only changes with navigation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    changGoForwardButton(view);
                }
                webView_loading.hide();
                webView_loading.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public View getVideoLoadingProgressView() {
                // Returns an empty full-size frame as the video loading view.
                FrameLayout frameLayout = new FrameLayout(Main.self);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the app. The URL is passed to an ACTION_VIEW
                // intent.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Back, forward and home start dimmed, and home starts disabled because the first page is
     * cpu_url. changGoForwardButton updates them after each load.
     */
    private void initBtnListenser() {
        mBack = (RelativeLayout) findViewById(R.id.webview_back);
        mForward = (RelativeLayout) findViewById(R.id.webview_forward);
        mExit = (RelativeLayout) findViewById(R.id.webview_quit);
        mHome = (RelativeLayout) findViewById(R.id.webview_home);

        // setAlpha on the first child image needs API 16, hence this guard. The first child of
        // each button must be an ImageView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((ImageView) mBack.getChildAt(0)).setAlpha(disabledAlpha);
            ((ImageView) mForward.getChildAt(0)).setAlpha(disabledAlpha);
            ((ImageView) mHome.getChildAt(0)).setAlpha(disabledAlpha);
        }
        mHome.setEnabled(false);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        mForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.loadUrl(cpu_url);
                }
            }
        });
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit leaves the web page by scrolling the layout to the top, which unsticks it
                // through the sticky listener. It does this only when something is sticky.
                if (scrollerLayout != null && scrollerLayout.getCurrentStickyView() != null) {
                    scrollerLayout.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Example: on cpu_url with no history, back and forward are dimmed and home is disabled. After
     * following a link, back becomes 1.0 and home is enabled.
     */
    private void changGoForwardButton(WebView view) {
        if (view.canGoBack()) {
            ((ImageView) mBack.getChildAt(0)).setAlpha(enabledAlpha);
        } else {
            ((ImageView) mBack.getChildAt(0)).setAlpha(disabledAlpha);
        }
        if (view.canGoForward()) {
            ((ImageView) mForward.getChildAt(0)).setAlpha(enabledAlpha);
        } else {
            ((ImageView) mForward.getChildAt(0)).setAlpha(disabledAlpha);
        }
        // The home comparison ignores case. A null URL counts as away from home.
        if (view.getUrl() != null && view.getUrl().equalsIgnoreCase(cpu_url)) {
            ((ImageView) mHome.getChildAt(0)).setAlpha(disabledAlpha);
            mHome.setEnabled(false);
        } else {
            ((ImageView) mHome.getChildAt(0)).setAlpha(enabledAlpha);
            mHome.setEnabled(true);
        }
    }

    // 全屏播放影片
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while one video is already full screen is refused by reporting it
        // hidden at once.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Wraps the video in a touch-consuming black holder and adds it on top of the window
        // decor. It then hides the status bar, keeps the callback and forces landscape.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(Main.self);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // 退出全屏
    private void hideCustomView() {
        // Does nothing when no video is full screen. Otherwise it undoes showCustomView, notifies
        // the callback, returns to portrait and makes the web view visible again.
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN is the mask, so passing 0 clears the flag and passing the flag sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the web page is sticky steps back in web history, or scrolls to the top when
        // there is none. Otherwise it finishes the activity. The event is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (scrollerLayout != null && scrollerLayout.getCurrentStickyView() != null) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    scrollerLayout.scrollTo(0, 0);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 全屏容器，攔截觸摸事件
    static class FullscreenHolder extends FrameLayout {

        /**
         * A plain black full-screen layer placed under the video.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consuming every touch stops taps from reaching the settings views underneath the
            // full-screen video.
            return true;
        }
    }
}
