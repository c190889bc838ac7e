/*
 * Draws a notification "island" as four overlay windows at the top of the screen: a shadow layer,
 * an expanded card, the compact island, and a pet gif strip. Broadcasts from the system and from
 * the app's feature services add, update or remove entries in the static compact list. Each change
 * refreshes the adapter, scrolls to the item and plays a short size pulse. Tapping a compact item
 * grows it into the expanded card, and tapping the card shrinks it back. Every animator reads and
 * writes the shared LayoutParams fields, so the sizes one method leaves behind become the baseline
 * that isShowingSmall, isShowingBig and addDelNotificationAni compare against.
 */
package com.talvelor.services;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.battery.Battery;
import cn.com.jalrenia.issland.lockscreen.LockScreen;
import cn.com.jalrenia.issland.util.BitmapUtil;
import cn.com.jalrenia.issland.util.ColorUtil;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.IslandPostion;
import cn.com.jalrenia.issland.util.IslandPostionEvaluator;
import cn.com.jalrenia.issland.util.MediaUtil;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.volume.VolumeIslandSetting;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lihang.ShadowLayout;
import com.talvelor.adaptar.CustomNotificationAdapter;
import com.talvelor.adaptar.CustomNotificationIconAdapter;
import com.talvelor.entity.AppDetail;
import com.talvelor.entity.AppPackageList;
import com.talvelor.entity.Notification;
import com.talvelor.utils.Utils;
import com.talvelor.views.CustomRecyclerView;
import com.talvelor.views.StatusBarParentView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Extending AccessibilityService is what allows the windows below to use
 * TYPE_ACCESSIBILITY_OVERLAY, because the system accepts that window type only from a connected
 * accessibility service.
 */
public class MAccessibilityService extends AccessibilityService {

	/**
	 * Supplies battery level, ringer mode, bitmap decoding and tile colours. It is created in
	 * onServiceConnected and released in onDestroy.
	 */
	public Utils utils;

	/**
	 * Root views, one per overlay window. Each is inflated and added to the WindowManager once, in
	 * onServiceConnected.
	 */
	public View status_bar_layout, status_bar_layout_2,status_bar_layout_pet,status_bar_layout_shadow;
	Handler mHandle;
	Context mContext;
	/**
	 * Window params for the compact island, the expanded card, the pet strip and the shadow layer.
	 * lp_wm.width doubles as a state marker: it equals the configured island width only when no
	 * pulse is running, and the checks in isShowingSmall and addDelNotificationAni rely on that.
	 */
	WindowManager.LayoutParams lp_wm, lp_wm_2,lp_wm_pet,lp_wm_shadow;
	/**
	 * Params of the inner layouts. The expanded, pet and shadow windows span the full width, so
	 * the island's place inside them is set through leftMargin and topMargin here, not through
	 * window x and y.
	 */
	LinearLayout.LayoutParams lp_ll, lp_ll_2, lp_ll_pet,lp_ll_shadow,lp_ll_shadowlayout;
	WindowManager manager;
	/**
	 * Serves as the Handler for the content observer, and cleanUp clears it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Child views found inside the four roots. Visibility and layout changes are applied to these
	 * rather than to the windows.
	 */
	public StatusBarParentView status_bar_view, status_bar_view_2,status_bar_view_pet,status_bar_view_shadow;
	public LinearLayout status_bar_ll, status_bar_ll_2,status_bar_ll_pet,status_bar_ll_shadow;

	public GifImageView status_bar_pet_gif;

	public ShadowLayout status_bar_view_shadowlayout;

	/**
	 * rv_island_small shows one compact item at a time and snaps between items. rv_island_big
	 * shows the single item that is expanded.
	 */
	public RecyclerView rv_island_small;
	public CustomRecyclerView rv_island_big;

	/**
	 * These lists are static, so their contents stay with the class in this process and are not
	 * tied to one service instance. list_small_island mixes local feature items (matched by type)
	 * with posted notifications (matched by key or groupKey). list_big_island is cleared and
	 * refilled with exactly one item on each expand.
	 */
	public static ArrayList<Notification> list_big_island = new ArrayList<>();
	public static ArrayList<Notification> list_small_island = new ArrayList<>();
	/**
	 * Assigned in initNotifications. Every receiver branch that calls notifyDataSetChanged uses
	 * them.
	 */
	public static CustomNotificationAdapter adapter_island_big;
	public static CustomNotificationIconAdapter adapter_island_small;
	/**
	 * Holds the adapter position passed back by the compact adapter's click callback.
	 */
	int currentClickSmallIndex = 0;

	/**
	 * The item currently shown in the expanded card. mediaUpdateRunnable reads and writes its
	 * duration and progress every second while a media card is open.
	 */
	Notification notification;
	
	/**
	 * Held in a field so that onDestroy can unregister it. SharedPreferences keeps its listeners
	 * only weakly, so without this reference the listener could be collected.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener;
	public SharedPreferences preferences;

	/**
	 * NOT_FOCUSABLE is already included, so the overlays never take key focus.
	 */
	int flagNormal = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

	/**
	 * Field initialisers run before this body, so handler already exists when the observer is
	 * built. mContentObserver is static, so each new instance replaces the previous observer.
	 */
	public MAccessibilityService() {
		mContentObserver = new MContentObserver(handler);
	}

	@Override
	public void onServiceConnected() {
        // The theme is set before any layout is inflated so that theme attributes in the layouts
        // resolve.
        setTheme(R.style.AppTheme);
		mContext = this;
		mHandle = new Handler();
		utils = new Utils(this);
		
		manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		// 顶部通知栏的岛
		status_bar_layout = (StatusBarParentView) LayoutInflater.from(this).inflate(R.layout.status_bar_layout, null);
		status_bar_view = status_bar_layout.findViewById(R.id.status_bar_view);
		status_bar_ll = status_bar_layout.findViewById(R.id.status_bar_ll);
		// Clipping to the outline keeps children inside the rounded background. The cast on the
		// next line needs the layout's background to be a GradientDrawable, otherwise it throws
		// ClassCastException.
		status_bar_ll.setClipToOutline(true);
		((GradientDrawable) status_bar_ll.getBackground()).setColor(SPUtil.getBgDefaultColor(mContext));

		// 通知岛
		status_bar_layout_2 = (StatusBarParentView) LayoutInflater.from(this).inflate(R.layout.status_bar_layout_2, null);
		status_bar_view_2 = status_bar_layout_2.findViewById(R.id.status_bar_view_2);
		status_bar_ll_2 = status_bar_layout_2.findViewById(R.id.status_bar_ll_2);
		status_bar_ll_2.setClipToOutline(true);
		((GradientDrawable) status_bar_ll_2.getBackground()).setColor(SPUtil.getBgDefaultColor(mContext));

		//gif动图布局
		status_bar_layout_pet = (StatusBarParentView) LayoutInflater.from(this).inflate(R.layout.status_bar_layout_pet, null);
		status_bar_view_pet= status_bar_layout_pet.findViewById(R.id.status_bar_view_pet);
		status_bar_ll_pet= status_bar_layout_pet.findViewById(R.id.status_bar_ll_pet);
		status_bar_pet_gif= status_bar_layout_pet.findViewById(R.id.status_bar_pet_gif);

		//最外层父布局，绘制阴影效果
		status_bar_layout_shadow = (StatusBarParentView) LayoutInflater.from(this).inflate(R.layout.status_bar_layout_shadow, null);
		status_bar_view_shadow= status_bar_layout_shadow.findViewById(R.id.status_bar_view_shadow);
		status_bar_view_shadowlayout = status_bar_layout_shadow.findViewById(R.id.status_bar_view_shadowlayout);
		status_bar_ll_shadow= status_bar_layout_shadow.findViewById(R.id.status_bar_ll_shadow);
		status_bar_view_shadowlayout.setLayoutBackground(SPUtil.getBgDefaultColor(mContext));
		int shadowColor = SPUtil.getShadowDefaultColor(mContext);
		status_bar_view_shadowlayout.setShadowColor(shadowColor);
		// The stroke colour is derived from the shadow colour via ColorUtil with a 0.3f factor.
		// The preference change handler repeats the same derivation when SHADOW_DEFAULT_COLOR
		// changes.
		int biWhiteColor = ColorUtil.getBiWhiteColor(shadowColor, 0.3f);
		status_bar_view_shadowlayout.setStrokeColor(biWhiteColor);

		// close small
		lp_wm = new WindowManager.LayoutParams();
		// Stored positions and sizes are converted with scaledDensity, which includes the user's
		// font scale. At scaledDensity 3.0, a stored width of 120 becomes 360 px, and a larger
		// system font makes the island larger.
		lp_wm.x = (int) (SPUtil.getXPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_wm.y = (int) (SPUtil.getYPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_wm.width = (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_wm.height = (int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_wm.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
		// With CENTER_HORIZONTAL gravity, x is an offset from the horizontal centre, not from the
		// left edge. That is why setXCenterPosition centres the island by writing 0.
		lp_wm.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the island's bounds reach the app underneath,
		// so only the island area itself takes taps.
		lp_wm.flags = flagNormal;
		lp_wm.format = PixelFormat.TRANSLUCENT;
		lp_wm.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp_wm.windowAnimations = 0;
		// SHORT_EDGES lets the overlay be drawn into the cutout area at the top of the screen.
		lp_wm.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		// This keeps a reference to the inner layout's params object. Later code edits its width
		// and height and then reapplies it with setLayoutParams.
		lp_ll = (LinearLayout.LayoutParams) status_bar_ll.getLayoutParams();

		// 通过反射设置隐藏的 privateFlags
		try {
			// privateFlags is hidden from the SDK, so it is reached by reflection and a bit is
			// ORed in. If the field is missing or inaccessible, the exception is swallowed and the
			// window is added without the bit.
			Class<?> cls = lp_wm.getClass();
			Field privateFlagsField = cls.getField("privateFlags");
			int privateFlags = privateFlagsField.getInt(lp_wm);
			privateFlags |= 0x40;
			privateFlagsField.set(lp_wm, privateFlags);
		} catch (Exception e) {
		}

		// open big
		lp_wm_2 = new WindowManager.LayoutParams();
		// The expanded window fills the screen below the island's y. The card inside it starts
		// with the compact island's x, width and height as margins and size, so the expand
		// animation begins from the compact dimensions.
		lp_wm_2.x = 0;
		lp_wm_2.y = (int) (SPUtil.getYPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_wm_2.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp_wm_2.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp_wm_2.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
		lp_wm_2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		lp_wm_2.flags = flagNormal;
		lp_wm_2.format = PixelFormat.TRANSLUCENT;
		lp_wm_2.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp_wm_2.windowAnimations = 0;
		lp_wm_2.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		lp_ll_2 = (LinearLayout.LayoutParams) status_bar_ll_2.getLayoutParams();
		lp_ll_2.leftMargin = (int) (SPUtil.getXPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_ll_2.width = (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_ll_2.height = (int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		status_bar_ll_2.setLayoutParams(lp_ll_2);

		//gif 帧动画
		lp_wm_pet=new WindowManager.LayoutParams();
		// The pet strip sits just under the compact island: y = island y + island height. For
		// example, y 30 px plus height 90 px gives 120 px. Its height is 40 scaled units, and
		// FLAG_NOT_TOUCHABLE lets taps fall through to whatever is underneath.
		lp_wm_pet.x = 0;
		lp_wm_pet.y = lp_wm.y+lp_wm.height;
        lp_wm_pet.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp_wm_pet.height = (int)(40 * this.getResources().getDisplayMetrics().scaledDensity);
		lp_wm_pet.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
		lp_wm_pet.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		lp_wm_pet.flags = flagNormal | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		lp_wm_pet.format = PixelFormat.TRANSLUCENT;
		lp_wm_pet.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp_wm_pet.windowAnimations = 0;
		lp_wm_pet.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		lp_ll_pet = (LinearLayout.LayoutParams) status_bar_ll_pet.getLayoutParams();
		lp_ll_pet.leftMargin=(int)(SPUtil.getXPosOfIsland(mContext)*this.getResources().getDisplayMetrics().scaledDensity);
		lp_ll_pet.width=(int)(SPUtil.getWidthOfIsland(mContext)*this.getResources().getDisplayMetrics().scaledDensity);
		status_bar_ll_pet.setLayoutParams(lp_ll_pet);

		//最外层layout layoutparams
		lp_wm_shadow = new WindowManager.LayoutParams();
		// The shadow window covers the whole screen from the top-left. Its inner layout is shifted
		// up by the shadow limit and stroke width so the drawn shape lines up with the island.
		// With y 30, shadow limit 15 and stroke 2, topMargin becomes 13.
		lp_wm_shadow.x = 0;
		lp_wm_shadow.y = 0;
		lp_wm_shadow.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp_wm_shadow.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp_wm_shadow.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
		lp_wm_shadow.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		lp_wm_shadow.flags = flagNormal | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		lp_wm_shadow.format = PixelFormat.TRANSLUCENT;
		lp_wm_shadow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp_wm_shadow.windowAnimations = 0;
		lp_wm_shadow.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		lp_ll_shadow = (LinearLayout.LayoutParams) status_bar_ll_shadow.getLayoutParams();
		lp_ll_shadowlayout = (LinearLayout.LayoutParams) status_bar_view_shadowlayout.getLayoutParams();
		lp_ll_shadowlayout.leftMargin=(int) (SPUtil.getXPosOfIsland(mContext)*this.getResources().getDisplayMetrics().scaledDensity);
		lp_ll_shadowlayout.topMargin=(int)(SPUtil.getYPosOfIsland(mContext)*this.getResources().getDisplayMetrics().scaledDensity)-(int)status_bar_view_shadowlayout.getShadowLimit()-(int)status_bar_view_shadowlayout.getStrokeWidth();
		lp_ll_shadow.width=(int) (SPUtil.getWidthOfIsland(mContext)*this.getResources().getDisplayMetrics().scaledDensity);
		lp_ll_shadow.height=(int)(SPUtil.getHeightOfIsland(mContext)*this.getResources().getDisplayMetrics().scaledDensity);
		status_bar_view_shadowlayout.setLayoutParams(lp_ll_shadowlayout);
		status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);

		try {
			// Windows of the same type stack in the order they are added. The shadow goes in first
			// so it lies beneath the card, the compact island and the pet strip.
			manager.addView(status_bar_layout_shadow, lp_wm_shadow);
			manager.addView(status_bar_layout_2, lp_wm_2);
			manager.addView(status_bar_layout, lp_wm);
			manager.addView(status_bar_layout_pet,lp_wm_pet);

			// Tapping the expanded card collapses it. The view is disabled so repeated taps are
			// ignored until the collapse animation's last frame enables it again.
			status_bar_view_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeFullNotificationIsland();
					status_bar_view_2.setEnabled(false);
				}
			});
			status_bar_view_2.setVisibility(View.INVISIBLE);

		} catch (Exception e) {
			// Any failure while adding the windows or wiring the card ends up here. The user is
			// shown the window-permission message and the rest of setup continues.
			Toast.makeText(this, R.string.permissions_window_error, Toast.LENGTH_LONG).show();
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		listener = new MAccessibilityServiceOnSharedPreferenceChangeListener(this);
		preferences.registerOnSharedPreferenceChangeListener(listener);
		// Watches the secure setting that lists enabled accessibility services, ignoring
		// descendant URIs. MContentObserver tears down when this service is no longer listed.
		getContentResolver().registerContentObserver(ENABLED_ACCESSIBILITY_SERVICES, false, mContentObserver);

		// System broadcasts handled by widgetReceiver. On API 33 and later the receiver has to be
		// registered as exported to receive them.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

		// In-app actions carry the package name as a suffix, so other apps using the same prefixes
		// do not collide with them. They are registered below as not exported.
		IntentFilter filterApp = new IntentFilter();
		filterApp.addAction("from_livescore_service" + mContext.getPackageName());
		filterApp.addAction("from_woodfish_service" + mContext.getPackageName());
		filterApp.addAction("from_pet_service" + mContext.getPackageName());
		filterApp.addAction("from_clean_service" + mContext.getPackageName());
		filterApp.addAction("from_todolist_service" + mContext.getPackageName());
		filterApp.addAction("from_ouo_service" + mContext.getPackageName());
		filterApp.addAction("from_weather_service" + mContext.getPackageName());
		filterApp.addAction("from_silent_service" + mContext.getPackageName());
		filterApp.addAction("from_bluetooth_service" + mContext.getPackageName());
		filterApp.addAction("from_fast_start_service" + mContext.getPackageName());
		filterApp.addAction("from_clock_island_service" + mContext.getPackageName());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(widgetReceiver, filter, Context.RECEIVER_EXPORTED);
		}else {
			mContext.registerReceiver(widgetReceiver, filter);
		}
		// The same receiver gets a second, non-exported registration for the app's own actions, so
		// its onReceive has to tell both sets apart by action string.
		ContextCompat.registerReceiver(mContext, widgetReceiver, filterApp, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		// These are delivered through LocalBroadcastManager and so stay within this process.
		// notiReceiver acts only on the restart and notification actions in this filter.
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("from_restart_service" + mContext.getPackageName());
		filter2.addAction("from_notification_service" + mContext.getPackageName());
		filter2.addAction(Intent.ACTION_SCREEN_ON);
		filter2.addAction(Intent.ACTION_SCREEN_OFF);
		filter2.addAction(Intent.ACTION_USER_PRESENT);
		try {
			LocalBroadcastManager.getInstance(mContext).registerReceiver((notiReceiver),
					filter2);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Configuration changes are used to detect rotation. The receiver reads the display
		// rotation itself rather than the intent's extras.
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(orientationReciver, filter3,RECEIVER_EXPORTED);
		}else {
			registerReceiver(orientationReciver, filter3);
		}

		// Builds the adapters and attaches them to the recycler views that the receivers and
		// animations update.
		initNotifications();

		super.onServiceConnected();
	}

	/**
	 * Every branch below is an independent if, so each action string is tested against all of
	 * them. Feature branches share one pattern: status "add" finds an item by type and either
	 * appends it (scroll to end, "add" pulse) or scrolls to the existing one. Any other status,
	 * including a missing one, removes the first item of that type with a "del" pulse.
	 */
	private BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(("from_pet_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");

				String name=intent.getStringExtra("petName");
				boolean isAdd = false;
				// Only the exact string "add" shows the pet. Null or any other value hides it.
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (isAdd) {
					// The open flag and pet name are persisted, so showTempBar can reload the same
					// gif later.
					SPUtil.setPetOpen(mContext,true);
					SPUtil.setPetOpenName(mContext,name);
					//设置gif图片
					status_bar_view_pet.setVisibility(View.VISIBLE);

					AssetManager assets=context.getResources().getAssets();
					InputStream assetStream = null;
					try {
						// The asset name is built from the stored pet name. Up to 1,000,000 bytes
						// are read into a fixed buffer for GifDrawable.
						assetStream = assets.open("pet_"+SPUtil.getPetOpenName(mContext)+".dll");
						byte[] gifBytes=new byte[1000000];
						assetStream.read(gifBytes);
						int i=0;
						//处理混淆数据
						while(i<1000000){
							byte temp = gifBytes[i];
							gifBytes[i] = gifBytes[i+1];
							gifBytes[i+1]=temp;
							i+=Constant.KMDSize;
						}

						GifDrawable gifDrawable=new GifDrawable(gifBytes);

						status_bar_pet_gif.setImageDrawable(gifDrawable);

					} catch (OutOfMemoryError e) {
						e.printStackTrace();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeAsset(assetStream);
					}

				} else {
					SPUtil.setPetOpen(mContext,false);
					status_bar_view_pet.setVisibility(View.INVISIBLE);
				}
			}
			if (intent.getAction().equals(("from_livescore_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				// The loop breaks right after the removal, so the for-each never advances over the
				// list it just changed.
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_LIVESCORE")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					
					// Returns null when no item of this type exists, and the branch below relies
					// on that to decide between creating and updating.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_LIVESCORE");

					String association=intent.getStringExtra("association");
					String time=intent.getStringExtra("time");
					String score=intent.getStringExtra("score");
					String home=intent.getStringExtra("homeTeam");
					String guest=intent.getStringExtra("guestTeam");
					String link=intent.getStringExtra("link");
					// Team logos arrive as byte arrays and are decoded on every update, so an
					// existing score item gets new bitmaps each time.
					Bitmap homeBitmap=BitmapUtil.getBitmapFromByteArray(intent.getByteArrayExtra("homeTeamLogo"));
					Bitmap guestBitmap=BitmapUtil.getBitmapFromByteArray(intent.getByteArrayExtra("guestTeamLogo"));

					if (notifi == null) {
						notifi = new Notification("TYPE_LIVESCORE",association,time,score,home,guest,link,homeBitmap,guestBitmap);
						
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");
					}else {
						
						notifi.association=association;
						notifi.time=time;
						notifi.score=score;
						notifi.homeTeam=home;
						notifi.guestTeam=guest;
						notifi.link=link;
						notifi.homeLogoBmp=homeBitmap;
						notifi.guestLogoBmp=guestBitmap;
						// scrollToPos also calls notifyDataSetChanged, which redraws the fields
						// just changed in place.
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}
			if (intent.getAction().equals(("from_woodfish_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_WOODFISH")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					
					// A repeated "add" never creates a second wood-fish item. It only scrolls to
					// the one already present.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_WOODFISH");
					if (notifi == null) {
						notifi = new Notification("TYPE_WOODFISH");
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");

					}else {
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}
			if (intent.getAction().equals(("from_clean_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_CLEAN")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					
					// Same add-or-scroll and remove-first-match handling, here for TYPE_CLEAN.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_CLEAN");

					if (notifi == null) {
						notifi = new Notification("TYPE_CLEAN");
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");

					}else {
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}
			
			// matches() treats the action as a regular expression. These constants contain only
			// dots as special characters, so a literal action string still matches itself.
			if (intent.getAction().matches(Intent.ACTION_POWER_CONNECTED)) {
				Battery.startActivity(mContext);
			}
			if (intent.getAction().matches(Intent.ACTION_POWER_DISCONNECTED)) {
				Battery.finishActivity();
			}
			if (intent.getAction().equals(("from_todolist_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_TODOLIST")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					// Same pattern for TYPE_TODOLIST. The expanded card gives this type a fixed
					// 110-unit height.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_TODOLIST");

					if (notifi == null) {
						notifi = new Notification("TYPE_TODOLIST");
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");

					}else {
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}
			
			
			if (intent.getAction().equals(("from_ouo_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_OUO")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					// Same pattern for TYPE_OUO. The battery branch below also refreshes the
					// adapter whenever this item is present.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_OUO");

					if (notifi == null) {
						notifi = new Notification("TYPE_OUO");
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");

					}else {
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}
			
			if (intent.getAction().equals(("from_weather_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_WEATHER")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					
					// Same pattern for TYPE_WEATHER. On expand it gets the 170-unit height.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_WEATHER");

					if (notifi == null) {
						notifi = new Notification("TYPE_WEATHER");
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");

					}else {
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}
			if (intent.getAction().equals(("from_fast_start_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_FAST_START")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					
					// Same pattern for TYPE_FAST_START. On expand it gets the 110-unit height.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_FAST_START");

					if (notifi == null) {
						notifi = new Notification("TYPE_FAST_START");
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");

					}else {
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}
			if (intent.getAction().equals(("from_clock_island_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_CLOCK_ISLAND")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					
					// Same pattern for TYPE_CLOCK_ISLAND. On expand it gets the 110-unit height.
					Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_CLOCK_ISLAND");

					if (notifi == null) {
						notifi = new Notification("TYPE_CLOCK_ISLAND");
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");

					}else {
						scrollToPos(list_small_island.indexOf(notifi));

					}
				}
			}

			if (intent.getAction().equals(("from_volume_island_service" + mContext.getPackageName()))) {
				String status = intent.getStringExtra("status");
				boolean isAdd = false;
				if ("add".equals(status)) {
					isAdd = true;
				}
				if (!isAdd) {

				} else {

				}
			}

			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the
			// current battery state right away as well as later changes.
			if (intent.getAction().matches(Intent.ACTION_BATTERY_CHANGED)) {
				
				if (SPUtil.findNotifHaveList(list_small_island, "TYPE_OUO")) {
					adapter_island_small.notifyDataSetChanged();
				}
				
				// A missing status yields -1, which counts as not charging. Only CHARGING or FULL
				// keep the charging item.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL);
				if (!isCharging) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("CAT_CHARGING")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
				} else {
					Notification notifi = SPUtil.findNotifInList(list_small_island, "CAT_CHARGING");
					if (notifi == null) {
						// The charging item is created once, and its text is rewritten on every
						// battery broadcast. At level 87 it shows "87%" with the charging title.
						// At 100 it switches to the full title.
						notifi = new Notification("CAT_CHARGING", 0, 0);
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");
					}
					
					notifi.tv_text = utils.getBatteryLevel() + "%";
					notifi.color = mContext.getColor(R.color.green_500);

					if (utils.getBatteryLevel() < 100)
						notifi.tv_title = mContext.getString(R.string.charging_txt);
					else
						notifi.tv_title = mContext.getString(R.string.full_txt);
					adapter_island_small.notifyDataSetChanged();

				}

			}
			if (intent.getAction().matches(AudioManager.RINGER_MODE_CHANGED_ACTION)
					|| intent.getAction().equals(("from_silent_service" + mContext.getPackageName()))) {
				// Any existing CAT_SILENT item is removed first, whether it is the silent or the
				// vibrate variant, so at most one ringer item exists at a time.
				int state = utils.getRingerMode();
				for (Notification notifi : list_small_island) {
					if (notifi.type != null && notifi.type.equals("CAT_SILENT")) {
						list_small_island.remove(notifi);
						adapter_island_small.notifyDataSetChanged();
						addDelNotificationAni("del");
						break;
					}
				}
				// When the hide option is set, the removal above still happens but nothing is
				// added back.
				if (SPUtil.getHideSilentNotif(mContext)) {
					return;
				}
				// Silent mode adds a silent item and vibrate mode a vibrate item. Normal mode
				// leaves no item.
				if (state == AudioManager.RINGER_MODE_SILENT) {
					Notification notifi = new Notification("CAT_SILENT", R.drawable.silent, 0);
					notifi.tv_title = mContext.getString(R.string.silent_txt);
					notifi.color = mContext.getColor(R.color.red_500);
					list_small_island.add(notifi);
					scrollToLastItem();
					addDelNotificationAni("add");
				}
				if (state == AudioManager.RINGER_MODE_VIBRATE) {
					Notification notifi = new Notification("CAT_SILENT", R.drawable.vibration_icon, 0);
					notifi.tv_title = mContext.getString(R.string.vibrate);
					notifi.color = mContext.getColor(R.color.purple_400);
					list_small_island.add(notifi);
					scrollToLastItem();
					addDelNotificationAni("add");
				}
			}

			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)
					|| intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)
					|| intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
					|| intent.getAction().equals(("from_bluetooth_service" + mContext.getPackageName()))) {
				// EXTRA_STATE is present only on ACTION_STATE_CHANGED. The ACL and in-app actions
				// fall back to ERROR, which is not STATE_OFF, so they continue to the checks
				// below.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_OFF
						|| SPUtil.getHideBlueToothNotif(mContext)) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_AIRBUDS")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							break;
						}
					}
					return;
				}
				// From API 31, reading a device name needs BLUETOOTH_CONNECT. Without it the user
				// gets a toast and the list is left as is.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(mContext,
						android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(mContext, R.string.permissions_bluetooth_error, Toast.LENGTH_SHORT).show();

					return;
				}
				// Each connect event appends a new TYPE_AIRBUDS item without looking for an
				// existing one, so two connected devices produce two items.
				if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						Notification notifi = new Notification("TYPE_AIRBUDS", 0, 0);
						notifi.tv_title = device.getName();
						notifi.color = mContext.getColor(R.color.green_500);
						list_small_island.add(notifi);
						scrollToLastItem();
						addDelNotificationAni("add");
						return;
					}
				}

				// A disconnect removes the first TYPE_AIRBUDS item whatever device it was for,
				// then returns.
				if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
					for (Notification notifi : list_small_island) {
						if (notifi.type != null && notifi.type.equals("TYPE_AIRBUDS")) {
							list_small_island.remove(notifi);
							adapter_island_small.notifyDataSetChanged();
							addDelNotificationAni("del");
							return;
						}
					}
				}

			}

			// Lock-screen handling. Screen off adds a lock item without a pulse and starts the
			// lock screen activity. Screen on scrolls to that item. Unlock switches it to the
			// unlock icon and title, then removes it after one second.
			if (intent.getAction() != null && (Intent.ACTION_USER_PRESENT.equals(intent.getAction())
					|| Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
					|| Intent.ACTION_SCREEN_ON.equals(intent.getAction()))) {

				
				Notification notifi = SPUtil.findNotifInList(list_small_island, "TYPE_LOCKSCREEN");
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					if (notifi == null) {
						notifi = new Notification("TYPE_LOCKSCREEN", R.drawable.lockscreen_notification_lock, 0);
						
						notifi.tv_title = "";
						notifi.color = SPUtil.getTextDefaultColor(mContext);
						list_small_island.add(notifi);
					}
					// Without show-on-lock, the island, shadow and pet are hidden while the screen
					// is off. The unlock branch shows them again.
					if (!SPUtil.getShowOnLock(mContext)) {
						status_bar_ll.setVisibility(View.INVISIBLE);
						status_bar_view_shadow.setVisibility(View.INVISIBLE);
						status_bar_view_pet.setVisibility(View.INVISIBLE);
					} else {
						showSmallIslandNotification();
					}
					LockScreen.startActivity(mContext);
				} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					if (SPUtil.getShowOnLock(mContext)) {
						if (notifi != null)
							scrollToPos(list_small_island.indexOf(notifi));
					}
				} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
					if (!SPUtil.getShowOnLock(mContext))
						showSmallIslandNotification();
					
					if (notifi != null) {
						scrollToPos(list_small_island.indexOf(notifi));
						notifi.local_left_icon = R.drawable.lockscreen_notification_unlock;
						notifi.tv_title = getString(R.string.lockscreen_notification_unlock);
						adapter_island_small.notifyDataSetChanged();
						// The handler is built on the receiver's main thread. The one-second delay
						// keeps the unlock state visible before the item is removed.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								for (Notification notifi : list_small_island) {
									if (notifi.type != null && notifi.type.equals("TYPE_LOCKSCREEN")) {
										list_small_island.remove(notifi);
										adapter_island_small.notifyDataSetChanged();
										break;
									}
								}

							}
						}, 1000);

					}
					// The pulse on unlock runs whether or not a lock item existed.
					addDelNotificationAni("add");
				}
			}
		}
	};

	/**
	 * Handles the local broadcasts. Notification posts and removals go to updateNotificationList,
	 * and the restart action re-shows the compact island.
	 */
	BroadcastReceiver notiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().matches(("from_notification_service" + context.getPackageName())))
				if (intent.getAction().equals(("from_notification_service" + context.getPackageName()))) {
					updateNotificationList(intent);
				}
			if (intent.getAction().equals(("from_restart_service" + mContext.getPackageName()))) {
				showSmallIslandNotification();
			}
		}
	};

	// Set while landscape has hidden the island, so portrait turns back on only what it turned off.
	boolean hiddenInLandscape = false;
	/**
	 * Rotation constants run 0 to 3, so multiplying by 90 gives degrees. ROTATION_90 is 1, which
	 * gives 90, and ROTATION_270 is 3, which gives 270. Both count as landscape.
	 */
	BroadcastReceiver orientationReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int rot = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getRotation();
            rot = rot * 90;
			if (rot == 90 || rot == 270) {
				setXCenterPosition();
				// In landscape the island is centred, and it is hidden only when controls are on
				// and the hide-in-landscape option is set. Portrait re-enables only what this hid.
				if(SPUtil.getControlEnabled(mContext) && SPUtil.getHideInLandscapeScreen(mContext)) {
					enableControls(false);
					hiddenInLandscape = true;
				}
			} else {
				setXPosition();
				if (hiddenInLandscape) {
					hiddenInLandscape = false;
					enableControls(true);
				}
			}
		}
	};

    /**
     * Maps each changed preference key to the overlay update it needs. Size, lock, landscape and
     * full-screen keys all go through showTempBar, which rereads every size preference.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("CONTROL_ENABLED")) {
			enableControls(SPUtil.getControlEnabled(mContext));
		}
        // Moves the compact island, the pet strip and the shadow to the newly stored x.
        if (key.equals("X_POS")) {
            setXPosition();
        }
        if (key.equals("Y_POS")) {
            setYPosIsland();
        }
        if (key.equals("WIDTH_POS") || key.equals("HEIGHT_POS")) {
            showTempBar();
        }
        if (key.equals("HIDE_AFTER_CLEAR_NOTIF")) {
            showTempBar();
        }
        // Text colour changes are pushed to utils, and then every compact item is redrawn.
        if (key.equals("TEXT_DEFAULT_COLOR")) {
            utils.setTileColor(SPUtil.getTextDefaultColor(mContext));
            adapter_island_small.notifyDataSetChanged();
        }
        // The background colour goes to both the island's drawable and the shadow layout, so the
        // two stay the same colour.
        if (key.equals("BG_DEFAULT_COLOR")) {
            utils.setBgColor(SPUtil.getBgDefaultColor(mContext));
            ((GradientDrawable) status_bar_ll.getBackground()).setColor(SPUtil.getBgDefaultColor(mContext));
			status_bar_view_shadowlayout.setLayoutBackground(SPUtil.getBgDefaultColor(mContext));
        }
		if (key.equals("SHADOW_DEFAULT_COLOR")) {
			int shadowColor=SPUtil.getShadowDefaultColor(mContext);
			status_bar_view_shadowlayout.setShadowColor(shadowColor);
			int biBlack_or_White = ColorUtil.getBiWhiteColor(shadowColor, 0.3f);
			status_bar_view_shadowlayout.setStrokeColor(biBlack_or_White);

			// Only the exact value 0x00FFFFFF hides the shadow window. Another fully transparent
			// colour such as 0x00000000 leaves it visible.
			int transparent= Color.parseColor("#00ffffff");
			if (shadowColor==transparent)
				status_bar_view_shadow.setVisibility(View.INVISIBLE);
			else
				status_bar_view_shadow.setVisibility(View.VISIBLE);


        }
        if (key.equals("SHOW_IN_LOCK")) {
            showTempBar();
        }
        if (key.equals("HIDE_IN_LANDSCAPE_SCREEN")) {
            showTempBar();
        }
        if (key.equals("SHOW_IN_FULL_SCREEN")) {
            showTempBar();
        }
        if (key.equals("MINI_MODE")) {
            adapter_island_small.notifyDataSetChanged();
        }
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
            if (event.getPackageName() != null) {
                event.getEventType();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each volume key press and release is turned into one of four codes for the volume island.
	 * Every path returns super.onKeyEvent, so this method never consumes the key itself.
	 */
	@Override
	public boolean onKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		int action = event.getAction();

		if ((keycode == KeyEvent.KEYCODE_VOLUME_UP) && (action == KeyEvent.ACTION_DOWN)){
			VolumeIslandSetting.genVolumeIsland(mContext, SPUtil.VOLUME_PLUSE_DOWN);
		}else if ((keycode == KeyEvent.KEYCODE_VOLUME_UP) && (action == KeyEvent.ACTION_UP)){
			VolumeIslandSetting.genVolumeIsland(mContext, SPUtil.VOLUME_PLUSE_UP);
		}else if ((keycode == KeyEvent.KEYCODE_VOLUME_DOWN) && (action == KeyEvent.ACTION_DOWN)){
			VolumeIslandSetting.genVolumeIsland(mContext, SPUtil.VOLUME_MINUS_DOWN);
		}else if ((keycode == KeyEvent.KEYCODE_VOLUME_DOWN) && (action == KeyEvent.ACTION_UP)){
			VolumeIslandSetting.genVolumeIsland(mContext, SPUtil.VOLUME_MINUS_UP);
		}else{
			return super.onKeyEvent(event);
		}

		return super.onKeyEvent(event);
	}


	/**
	 * Reacts to changes in the enabled accessibility services setting. When this service is no
	 * longer enabled, it stops pending callbacks and unregisters itself.
	 */
	public class MContentObserver extends ContentObserver {
		public MContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			if (ENABLED_ACCESSIBILITY_SERVICES.equals(uri)) {
				if (!SPUtil.checkAccessibilityEnabled(MAccessibilityService.this)) {
					cleanUp();
				}
			}
		}
	}
	public static MContentObserver mContentObserver;
	/**
	 * Resolved once, when the class loads. It is both the URI registered in onServiceConnected and
	 * the URI compared in onChange.
	 */
	public static final Uri ENABLED_ACCESSIBILITY_SERVICES = Settings.Secure
			.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	/**
	 * Clears every pending callback on handler and unregisters the observer. Any Throwable is
	 * swallowed, so calling this twice, as onChange and then onDestroy may, does not throw.
	 */
	public final void cleanUp() {
		handler.removeCallbacksAndMessages(null);
		try {
			getContentResolver().unregisterContentObserver(mContentObserver);
		} catch (Throwable t) {
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
            // Command 0 asks the service to turn itself off through disableSelf. A missing extra
            // gives -1, and the intent is then only passed on to super.
            int command = intent.getIntExtra("com.control.center.intent.MESSAGE", -1);
            if (command == 0) {
                try {
                    this.disableSelf();
                } catch (Exception e) {
                }
            }
        }
    
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

	/**
	 * Wires both lists. The compact list scrolls horizontally and snaps one item per fling, and
	 * swiping an item up or down deletes it. The expanded list is vertical and holds the single
	 * tapped item.
	 */
	private void initNotifications() {
		rv_island_small = status_bar_layout.findViewById(R.id.rv_island_small);
		rv_island_big = status_bar_layout_2.findViewById(R.id.rv_island_big);

		adapter_island_small = new CustomNotificationIconAdapter(this, list_small_island,
				new NotificationListener() {

					@Override
					public void onItemClicked(Notification notifi, int currentClickSmallIndex) {
						// A tap expands the tapped item into the full card and records its
						// position.
						showFullNotificationIsland(notifi);
						MAccessibilityService.this.currentClickSmallIndex = currentClickSmallIndex;
					}

					@Override
					public void onItemClicked(Notification notifi) {

					}
				});
		rv_island_small.setAdapter(adapter_island_small);
		rv_island_small.setHasFixedSize(true);
		new PagerSnapHelper().attachToRecyclerView(rv_island_small);
		new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(rv_island_small);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayout.HORIZONTAL);
		rv_island_small.setLayoutManager(layoutManager);


		adapter_island_big = new CustomNotificationAdapter(this, list_big_island, new NotificationListener() {

			@Override
			public void onItemClicked(Notification notifi) {

			}

			@Override
			public void onItemClicked(Notification notifi, int currentItemIndex) {
			}
		});

		LinearLayoutManager layoutManager_big = new LinearLayoutManager(this);
		layoutManager_big.setOrientation(LinearLayout.VERTICAL);
		rv_island_big.setAdapter(adapter_island_big);
		rv_island_big.setHasFixedSize(true);
		rv_island_big.setLayoutManager(layoutManager_big);

	}
	/**
	 * Drag reordering is off, since onMove returns false and no drag directions are set. Only
	 * vertical swipes are enabled, which do not clash with the horizontal paging.
	 */
	ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {

		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
				@NonNull RecyclerView.ViewHolder target) {
			return false;
		}

		@Override
		public int getMovementFlags(@NonNull RecyclerView recyclerView,
				@NonNull RecyclerView.ViewHolder viewHolder) {
			return makeMovementFlags(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			final int itemPosition = viewHolder.getAdapterPosition();
			// An empty list has nothing to remove, so the swipe is ignored.
			if (list_small_island == null || list_small_island.size() <= 0)
				return;
			try {
				final Notification notifi = list_small_island.get(itemPosition);
				if (notifi != null) {
					// Local feature items cannot be swiped away. notifyDataSetChanged rebinds the
					// list, which puts the swiped view back.
					if (!notifi.isLocal){
						String ad=T.getSP(mContext,"AD", "ad", "true");
						String isvip=T.getSP(mContext,"IS_VIP", "is_vip", "false");
						String delNotif=T.getSP(mContext,"DEL_NOTIF_FIRST", "del_notif_first", "true");
						// Three flags are read through T.getSP. Deletion goes ahead if the ad flag
						// is "false", the first-delete flag is "true" or the vip flag is "true".
						// The first-delete flag is then written "false", so later deletions need
						// one of the other two.
						if (ad.equals("false") || delNotif.equals("true") || isvip.equals("true")) {
							list_small_island.remove(itemPosition);
							adapter_island_small.setNotifications(list_small_island);
							adapter_island_small.notifyItemRemoved(itemPosition);
							addDelNotificationAni("del");
							// After the item leaves the island, NotificationService is asked to
							// cancel the posted notification by its key.
							NotificationService.getInstance().cancelNotificationById(notifi.key);
							T.putSP(mContext,"DEL_NOTIF_FIRST", "del_notif_first", "false");
						} else { // 不是第一次删除通知并且不是vip
							// When deletion is refused, the list is rebound to restore the item,
							// and the account screen opens in a new task because this context is a
							// service.
							adapter_island_small.notifyDataSetChanged();
							Toast.makeText(mContext, R.string.try_over_toast_del_notif, Toast.LENGTH_LONG).show();
							Intent intent_vip = new Intent(mContext, AccountCenter.class);
			        		intent_vip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent_vip);
						}
						
					}else { // 本地不允许删除
						adapter_island_small.notifyDataSetChanged();
						Toast.makeText(mContext, R.string.main_widget_notif_no_del, Toast.LENGTH_LONG).show();
					}

				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Copies the new notification's fields onto the existing object in place, so the list and
	 * adapter keep the same reference. type, isLocal, keyMap, tag and category are not copied and
	 * keep their old values.
	 */
	@SuppressLint("NewApi")
	private void updateNotificationItem(Notification newNoti,int index) {
		
		list_small_island.get(index).senderIcon=newNoti.senderIcon;
		list_small_island.get(index).icon=newNoti.icon;
		list_small_island.get(index).actions=newNoti.actions;
		list_small_island.get(index).pendingIntent=newNoti.pendingIntent;
		list_small_island.get(index).tv_title=newNoti.tv_title;
		list_small_island.get(index).tv_text=newNoti.tv_text;
		list_small_island.get(index).pack=newNoti.pack;
		list_small_island.get(index).postTime=newNoti.postTime;
		list_small_island.get(index).count=newNoti.count;
		list_small_island.get(index).bigText=newNoti.bigText;
		list_small_island.get(index).app_name=newNoti.app_name;
		list_small_island.get(index).isClearable=newNoti.isClearable;
		list_small_island.get(index).color=newNoti.color;
		list_small_island.get(index).picture=newNoti.picture;
		list_small_island.get(index).id=newNoti.id;
		list_small_island.get(index).template=newNoti.template;
		list_small_island.get(index).key=newNoti.key;
		list_small_island.get(index).groupKey=newNoti.groupKey;
		list_small_island.get(index).isAppGroup=newNoti.isAppGroup;
		list_small_island.get(index).isGroup=newNoti.isGroup;
		list_small_island.get(index).isOngoing=newNoti.isOngoing;
		list_small_island.get(index).isGroupConversation=newNoti.isGroupConversation;
		list_small_island.get(index).showChronometer=newNoti.showChronometer;
		list_small_island.get(index).progress=newNoti.progress;
		list_small_island.get(index).progressMax=newNoti.progressMax;
		list_small_island.get(index).progressIndeterminate=newNoti.progressIndeterminate;
		
	}
	
	/**
	 * Colours with luminance under 0.15 become light grey so they stay readable on the island.
	 * Black (0) becomes grey. The default -1, which is opaque white, is kept.
	 */
	private int getIconColor(int color) {
		double luminance = ColorUtils.calculateLuminance(color);
		// too dark to show
		if (luminance < 0.15) {
			return Color.rgb(240, 240, 240); // set a grey color
		} else
			return color;
	}
	
	/**
	 * Case-insensitive package match against the stored call-app list. A null list gives false,
	 * and the loop keeps going after a match without changing the result.
	 */
	public boolean isCallPkgFound(String pkg) {
		AppPackageList mAppPackageList = SPUtil.getCallPkg(mContext);
		boolean isFound = false;
		
		if (mAppPackageList != null) {
			for (AppDetail appDetail : mAppPackageList.appDetailList) {
				if (appDetail.pkg.equalsIgnoreCase(pkg)) {
					isFound = true;
				}
			}
		}
		return isFound;
	}

	/**
	 * Same matching against the user's filter list. updateNotificationList drops notifications
	 * from packages found here.
	 */
	public boolean isFilterPkgFound(String pkg) {
		AppPackageList mAppPackageList = SPUtil.getSelectedFilterPkg(mContext);
		boolean isFound = false;

		if (mAppPackageList != null) {
			for (AppDetail appDetail : mAppPackageList.appDetailList) {
				if (appDetail.pkg.equalsIgnoreCase(pkg)) {
					isFound = true;
				}
			}
		}
		return isFound;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void updateNotificationList(Intent intent) {
		CharSequence title = intent.getCharSequenceExtra("title");
		if (title == null)
			title = "";
		else
			title = intent.getCharSequenceExtra("title");
		CharSequence text = intent.getCharSequenceExtra("text");
		if (text == null)
			text = "";
		else
			text = intent.getCharSequenceExtra("text");
		CharSequence bigText = intent.getCharSequenceExtra("bigText");
		if (bigText == null)
			bigText = "";
		else
			bigText = intent.getCharSequenceExtra("bigText");
        
		CharSequence substName = intent.getCharSequenceExtra("substName");// 这可能通信录联系人,短信则为群名称
		if (substName == null)
			substName = "";
		else
			substName = intent.getCharSequenceExtra("substName");
        
        CharSequence subText = intent.getCharSequenceExtra("subText");// 这判断是否还有子通知,有多少条
		if (subText == null)
			subText = "";
		else
			subText = intent.getCharSequenceExtra("subText");
        
        
        CharSequence titleBig = intent.getCharSequenceExtra("titleBig");
		if (titleBig == null)
			titleBig = "";
		else
			titleBig = intent.getCharSequenceExtra("titleBig");
        
        CharSequence summaryText = intent.getCharSequenceExtra("summaryText");
		if (summaryText == null)
			summaryText = "";
		else
			summaryText = intent.getCharSequenceExtra("summaryText");
        
        
        CharSequence info_text = intent.getCharSequenceExtra("info_text");
		if (info_text == null)
			info_text = "";
		else
			info_text = intent.getCharSequenceExtra("info_text");


        // 音乐进度信息
        int progressMax = intent.getIntExtra("progressMax", 0);
        int progress=intent.getIntExtra("progress",0);
		int uId = intent.getIntExtra("uId", 0);
		// A missing colour defaults to -1, opaque white, which getIconColor keeps unchanged.
		int defaultcolor = intent.getIntExtra("color", -1);
        
		defaultcolor=getIconColor(defaultcolor);
        
        
        boolean progressIndeterminate = intent.getBooleanExtra("progressIndeterminate", false);
        boolean showChronometer = intent.getBooleanExtra("showChronometer", false);
		boolean isGroupConversation = intent.getBooleanExtra("isGroupConversation", false);
		boolean isAppGroup = intent.getBooleanExtra("isAppGroup", false);
		boolean isGroup = intent.getBooleanExtra("isGroup", false);
		boolean isOngoing = intent.getBooleanExtra("isOngoing", false);
		
		boolean isClearable = intent.getBooleanExtra("isClearable", true);
		String tag = intent.getStringExtra("tag");
		if (tag == null)
			tag = "";
		else
			tag = intent.getStringExtra("tag");

		String id = intent.getStringExtra("id");
		if (id == null)
			id = "";
		else
			id = intent.getStringExtra("id");

		String groupKey = intent.getStringExtra("group_key");
		if (groupKey == null)
			groupKey = id;
		else
			groupKey = intent.getStringExtra("group_key");

		String key = intent.getStringExtra("key");
		// With no key extra, the id stands in as the key. Removal matching below then compares
		// against the id.
		if (key == null)
			key = id;
		else
			key = intent.getStringExtra("key");

		String category = intent.getStringExtra("category");
		if (category == null)
			category = "";
		else
			category = intent.getStringExtra("category");

		String pack = intent.getStringExtra("package");
        
		String app = intent.getStringExtra("appName");
		if (app == null)
			app = "";
		else
			app = intent.getStringExtra("appName");

		// 系统发送时间
		long postTime = intent.getLongExtra("postTime", Calendar.getInstance().getTime().getTime());
        
		Bitmap icon = utils.getBitmapFromByteArray(intent.getByteArrayExtra("icon"));
		Bitmap largeIcon = utils.getBitmapFromByteArray(intent.getByteArrayExtra("largeIcon"));
		Bitmap mpictureBig = utils.getBitmapFromByteArray(intent.getByteArrayExtra("picture"));

		PendingIntent pi = intent.getParcelableExtra("pendingIntent");
		ArrayList actions = null;
		try {
			actions = intent.getParcelableArrayListExtra("actions");
		} catch (Exception e) {
		}
		// A missing isAdded flag counts as an addition. Only an explicit false takes the removal
		// path.
		if (intent.getBooleanExtra("isAdded", true)) {
			if (isFilterPkgFound(pack)) {
				return;
			}
			String template = intent.getStringExtra("template");
			Log.i("TAG1", "------title:"+title+",text:"+text+",template:"+template);

			// 部分音乐应用的通知不带 MediaStyle 模板，从媒体会话中读取标题、歌手和封面
			if ((!"MediaStyle".equals(template) && !isClearable) &&
                    (pack.equals("com.huawei.mediacontroller")
					|| pack.equals("com.huawei.music")
					|| pack.equals("com.hihonor.cloudmusic")
					|| pack.equals("com.miui.player")
					|| pack.equals("com.android.bbkmusic")
					|| pack.equals("com.oppo.music")
					|| pack.equals("com.heytap.music")
					|| pack.equals("com.tencent.qqmusic")
                    || pack.equals("com.kugou.android")
					|| pack.equals("com.kugou.android.lite")
					|| pack.equals("com.netease.cloudmusic")
					|| pack.equals("cn.kuwo.player")
					|| pack.equals("com.luna.music")
			)) {
				// For the listed music packages, the title, artist and art come from the active
				// media session. The session query is made under NotificationService's component.
				// Art falls back from ART to ALBUM_ART to DISPLAY_ICON, and the template is forced
				// to MediaStyle so the rest of this method treats the item as media.
				MediaSessionManager manager = (MediaSessionManager)mContext.getSystemService(MEDIA_SESSION_SERVICE);
				List<MediaController> mControllers = manager.getActiveSessions(new ComponentName(mContext.getApplicationContext(), NotificationService.class));
				if (mControllers != null && mControllers.size() > 0) {
					MediaController pickController = MediaUtil.pickController(mControllers, pack);

					MediaMetadata metadata = pickController.getMetadata();
					if (metadata != null) {
						CharSequence metaTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
						CharSequence metaText = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
						Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
						if (albumArt == null)
							albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);

						if (albumArt == null)
							albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);
						largeIcon = albumArt;
						title = metaTitle;
						text = metaText;
						template = "MediaStyle";
					}
				}
			}

			// With the hide option set, non-clearable notifications are dropped unless they are
			// media or inbox style. This runs after the media rewrite above, so rewritten music
			// items survive it.
			if (SPUtil.getHideClearableNotif(mContext) && !"MediaStyle".equals(template) && !"InboxStyle".equals(template) && !isClearable) {
                return;
			}

			Notification mNotification = new Notification(id, icon, largeIcon, title, text, 0, pack, postTime,
					pi, actions, bigText, app, isClearable, defaultcolor, mpictureBig, groupKey, key,
					isGroupConversation, isAppGroup, isGroup, isOngoing, tag, uId, template,
		            substName,subText,titleBig,info_text,progressMax,progress,progressIndeterminate,summaryText,showChronometer,category);

			Log.i("TAG1", "总数据:title："+mNotification.tv_title+",text："+mNotification.tv_text+",isLocal："+mNotification.isLocal+",bigText："+mNotification.bigText+",info_text："+mNotification.info_text+",pendingIntent："+mNotification.pendingIntent+",子通知："+mNotification.keyMap.size()+",subText："+mNotification.subText+",substName："+mNotification.substName+",summaryText："+mNotification.summaryText+",titleBig："+mNotification.titleBig+",type："+mNotification.type+",icon："+mNotification.icon+",isAppGroup："+mNotification.isAppGroup+",isGroup："+mNotification.isGroup+",isGroupConversation："+mNotification.isGroupConversation+",senderIcon："+mNotification.senderIcon+",groupKey："+mNotification.groupKey+",key："+mNotification.key+",template："+mNotification.template+",isClearable："+String.valueOf(mNotification.isClearable));
			
			// This flag is one of the three conditions for the 90-unit call layout chosen in
			// showFullNotificationIsland.
			mNotification.useIphoneCallDesign=SPUtil.getIphoneCall(mContext);
			
			// The loop does not break, so index ends at the last non-local item whose groupKey
			// matches. With matches at positions 1 and 4, index is 4.
			int index = -1;
			for (int i=0; i<list_small_island.size();i++){
				if (!list_small_island.get(i).isLocal){
					if (list_small_island.get(i).groupKey.equals(groupKey)) {
						index = i;
					}
				}
			}
            // An existing group entry always takes the new clearable and progress values. The full
            // field copy happens only for a standalone or summary post (key equals groupKey),
            // media or inbox templates, or a tag containing "summary". Media updates skip the
            // pulse, so frequent progress posts do not make the island throb.
            if (index != -1) {
                list_small_island.get(index).isClearable = isClearable;
                list_small_island.get(index).progress = progress;
                list_small_island.get(index).progressMax = progressMax;
                list_small_island.get(index).progressIndeterminate = progressIndeterminate;
                if (groupKey.equals(key) || "MediaStyle".equals(mNotification.template) || "InboxStyle".equals(mNotification.template) || mNotification.tag.toLowerCase().contains("summary")) {
                    Log.i("TAG1", "修改同一条通知-" + mNotification.tv_title);
                    updateNotificationItem(mNotification, index);
                    scrollToPos(index);
                    if (!"MediaStyle".equals(mNotification.template))
                        addDelNotificationAni("del");
                }
            } else {
                list_small_island.add(mNotification);
                Log.i("TAG1", "增加一条父通知-" + mNotification.tv_title);
                // Takes element 1 of T.string2List(groupKey, "\\|") as the group match segment, so
                // groupKey has to produce at least two elements.
                String key_groupKey = T.string2List(mNotification.groupKey, "\\|").get(1);
                ArrayList<Notification> list_remove = new ArrayList<>();
                // A new group summary absorbs every non-group item whose groupKey contains the
                // segment into its keyMap, and those items leave the list. A new non-group item
                // that matches an existing group instead goes into that group's keyMap and is
                // removed again after being appended.
                if (mNotification.isGroup) {
                    for (Notification notifi : list_small_island) {
                        if (!T.isBlank(notifi.groupKey) && !notifi.isGroup && notifi.groupKey.contains(key_groupKey)) {
                            mNotification.keyMap.put(notifi.key, notifi);
                            Log.i("TAG1", "增加同一条通知下的子通知-" + notifi.tv_title);
                            list_remove.add(notifi);
                        }
                    }

                } else {
                    for (Notification notifi : list_small_island) {
                        if (!T.isBlank(notifi.groupKey) && notifi.isGroup && notifi.groupKey.contains(key_groupKey)) {
                            notifi.keyMap.put(mNotification.key, mNotification);
                            Log.i("TAG1", "增加同一条通知下的子通知-" + mNotification.tv_title);
                            list_remove.add(mNotification);
                        }
                    }
                }
                list_small_island.removeAll(list_remove);
                // The adapter is handed the list again, and the scroll and "add" pulse run even
                // when the new item was folded into a group.
                adapter_island_small.setNotifications(list_small_island);
				scrollToLastItem();
				addDelNotificationAni("add");
			}
		} else {
			// Removes the first non-local item with a matching key, refreshing both adapters. An
			// unknown key changes nothing.
			for (Notification notifi : list_small_island) {
				if (!notifi.isLocal) {
					if (notifi.key.equals(key)) {
						Log.i("TAG1", "删除一条通知" + notifi.tv_title);
						list_small_island.remove(notifi);
						adapter_island_small.notifyDataSetChanged();
						adapter_island_big.notifyDataSetChanged();
						addDelNotificationAni("del");
						break;
					}
				}
				
			}
		}
		// The unread widget is refreshed on every path except the two early returns for filtered
		// or hidden notifications.
		LockScreen.updateUnreadWidget();

	}

	// Closes a pet asset once it is read, whether the gif loaded or not.
	private static void closeAsset(InputStream assetStream) {
		if (assetStream != null) {
			try {
				assetStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Persists the enabled flag, then shows or animates away the compact island to match.
	 */
	private void enableControls(boolean enabled) {
		SPUtil.setControlEnabled(mContext, enabled);
		if (enabled) {
			showSmallIslandNotification();
		} else {
            closeSmallIslandNotification();
		}
	}

	/**
	 * Reapplies the compact island from stored preferences: visibility, window and inner size,
	 * shadow visibility, and pet position. It loads the pet gif once if needed. Any exception is
	 * printed and leaves the state as far as it got.
	 */
	public void showTempBar() {
		try {
			status_bar_view.setVisibility(View.VISIBLE);
			status_bar_ll.setVisibility(View.VISIBLE);
			int shadowColor=SPUtil.getShadowDefaultColor(mContext);
			int transparent= Color.parseColor("#00ffffff");
			if (shadowColor==transparent)
				status_bar_view_shadow.setVisibility(View.INVISIBLE);
			else
				status_bar_view_shadow.setVisibility(View.VISIBLE);

			lp_wm.width = (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
			lp_wm.height = (int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
			manager.updateViewLayout(status_bar_view, lp_wm);
			lp_ll.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp_ll.height = (int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
			status_bar_ll.setLayoutParams(lp_ll);

			// 如果设置了清除全部通知时隐藏
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (list_small_island.size() == 0 && SPUtil.getHideAfterClearNotif(mContext)) {
						closeSmallIslandNotification();
					}
				}
			}, 500);

			// Shadow and pet follow the island's new size, and the pet window moves to just below
			// the island's bottom edge.
			lp_ll_shadow.width=lp_wm.width;
			lp_ll_shadow.height=lp_wm.height;
			status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);

			lp_wm_pet.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp_wm_pet.y = lp_wm.y + lp_wm.height;
			manager.updateViewLayout(status_bar_view_pet, lp_wm_pet);
			lp_ll_pet.width=lp_wm.width;
			lp_ll_pet.height=lp_wm.height;
			status_bar_ll_pet.setLayoutParams(lp_ll_pet);

			if (SPUtil.getPetOpen(mContext)) {
				status_bar_view_pet.setVisibility(View.VISIBLE);
				// The tag marks a gif already loaded, so this path does not decode again. An
				// untagged view gives String.valueOf(null), which is "null" and does not match.
				if (!"isSetImageResource".equals(String.valueOf(status_bar_pet_gif.getTag()))) {
					AssetManager assets = mContext.getResources().getAssets();
					InputStream assetStream = null;
					try {
						assetStream = assets.open("pet_" + SPUtil.getPetOpenName(mContext) + ".dll");
						byte[] gifBytes = new byte[1000000];
						assetStream.read(gifBytes);
						int i = 0;
						//处理混淆数据
						while (i < 1000000) {
							byte temp = gifBytes[i];
							gifBytes[i] = gifBytes[i + 1];
							gifBytes[i + 1] = temp;
							i += Constant.KMDSize;
						}

						GifDrawable gifDrawable = new GifDrawable(gifBytes);

						status_bar_pet_gif.setImageDrawable(gifDrawable);
						status_bar_pet_gif.setTag("isSetImageResource");

					} catch (OutOfMemoryError e) {
						e.printStackTrace();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeAsset(assetStream);
					}
				}
			} else {
				status_bar_view_pet.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes x from preferences and applies it to the island window, the pet margin and the
	 * shadow margin, keeping all three aligned.
	 */
	public void setXPosition() {
		lp_wm.x = (int) (SPUtil.getXPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		manager.updateViewLayout(status_bar_view, lp_wm);

		lp_ll_pet.leftMargin = lp_wm.x;
		status_bar_ll_pet.setLayoutParams(lp_ll_pet);

		lp_ll_shadowlayout.leftMargin=lp_wm.x;
		status_bar_view_shadowlayout.setLayoutParams(lp_ll_shadowlayout);
	}

	/**
	 * x = 0 centres the island because of the window's horizontal-centre gravity. The pet and
	 * shadow margins are set to the same value.
	 */
	public void setXCenterPosition() {
		lp_wm.x = 0;
		manager.updateViewLayout(status_bar_view, lp_wm);

		lp_ll_pet.leftMargin = lp_wm.x;
		status_bar_ll_pet.setLayoutParams(lp_ll_pet);

		lp_ll_shadowlayout.leftMargin=lp_wm.x;
		status_bar_view_shadowlayout.setLayoutParams(lp_ll_shadowlayout);
	}

	/**
	 * Moves the compact and expanded windows to the stored y. The pet goes to y plus the island
	 * height, and the shadow is offset by its limit and stroke.
	 */
	public void setYPosIsland() {
		
		lp_wm.y = (int)(SPUtil.getYPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		manager.updateViewLayout(status_bar_view, lp_wm);

		lp_wm_2.y = (int)(SPUtil.getYPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		manager.updateViewLayout(status_bar_view_2, lp_wm_2);

		lp_wm_pet.y = lp_wm.y+lp_wm.height;
		manager.updateViewLayout(status_bar_view_pet, lp_wm_pet);

		lp_ll_shadowlayout.topMargin = lp_wm.y - (int)status_bar_view_shadowlayout.getShadowLimit()-(int)status_bar_view_shadowlayout.getStrokeWidth();
		status_bar_view_shadowlayout.setLayoutParams(lp_ll_shadowlayout);
	}

	/**
	 * Reads the duration from the first active media session. Any failure, such as no sessions or
	 * null metadata, returns 1. A positive 1 still passes the duration check in
	 * mediaUpdateRunnable.
	 */
	public long getMediaDuration() {
		try {
			MediaSessionManager manager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
			List<MediaController> mControllers = manager.getActiveSessions(new ComponentName(getApplicationContext(), NotificationService.class));
			MediaController pickController = mControllers.get(0);
			MediaMetadata metadata = pickController.getMetadata();
			return metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);

		} catch (Exception e) {
			return 1;
		}
	}

    /**
     * Playback position of the first active session, or 0 on any failure.
     */
    public long getMediaPosition() {
        try {
            MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> mControllers = manager.getActiveSessions(new ComponentName(getApplicationContext(), NotificationService.class));
            return mControllers.get(0).getPlaybackState().getPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    Handler mediaHandler = new Handler();
    /**
     * Turns session position and duration into a 0–100 progress on the expanded item. Position
     * 50,000 over duration 200,000 gives 25. It reposts itself every second until
     * closeFullNotificationIsland or onDestroy removes it. A zero duration skips the update but
     * keeps polling.
     */
    Runnable mediaUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            notification.duration = getMediaDuration();
            notification.position = getMediaPosition();
            if (notification.duration > 0) {
                notification.progressMax = 100;
                notification.progress = (int) ((notification.position / ((float) notification.duration)) * notification.progressMax);
                notification.progressIndeterminate = false;
                adapter_island_big.updateMediaProgress();
            }
            mediaHandler.postDelayed(this, 1000);
        }
    };

	/**
	 * True only when the window width equals the configured width and both views are visible.
	 * During a pulse the width differs, so scrollToPos and scrollToLastItem call
	 * showSmallIslandNotification again.
	 */
	public boolean isShowingSmall() {
        return lp_wm.width == (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity)
                && status_bar_view.getVisibility() == View.VISIBLE &&
				status_bar_ll.getVisibility() == View.VISIBLE;
    }

	/**
	 * The width compared here is the expand animation's target, so the card counts as open only
	 * once that width is reached and the view is visible.
	 */
	public boolean isShowingBig() {
        return lp_ll_2.width == T.getScreenWidth(mContext) - 40 && status_bar_view_2.getVisibility() == View.VISIBLE;
    }

	public void showSmallIslandNotification() {
        // Does nothing while controls are off. An empty list with hide-after-clear set animates
        // the island closed instead of showing it.
        if (!SPUtil.getControlEnabled(mContext)) return;
        if (list_small_island.size() == 0 && SPUtil.getHideAfterClearNotif(mContext)) {
            closeSmallIslandNotification();
            return;
        }
        showTempBar();
    }

    /**
     * Shrinks the island to nothing over one second and then hides it. Returns at once if the
     * island is already hidden.
     */
    public void closeSmallIslandNotification() {
        if (status_bar_view.getVisibility() != View.VISIBLE) return;

		// close with width animation
		int oldw = (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int targetw = oldw - oldw/4;
		int newWidth = oldw;
		// The null target and empty property name mean the animator only produces values, which
		// the listener applies. Width keyframes for oldw 360 are 360, 270, 360, 0.
		ObjectAnimator animator_w = ObjectAnimator.ofInt(null, "", new int[]{oldw, targetw, newWidth, 0});

		animator_w.setDuration(1000);
		animator_w.setRepeatCount(0);
		animator_w.setInterpolator(new DecelerateInterpolator());
		animator_w.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator animation) {
				int avalue = (int) animation.getAnimatedValue();
				lp_ll.width = avalue;
				status_bar_ll.setLayoutParams(lp_ll);
				lp_ll_shadow.width=avalue;
				status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);
				// Visibility is switched off only on the frame that reaches 0. The window params
				// themselves keep their width.
				if (avalue == 0) {
					status_bar_view.setVisibility(View.INVISIBLE);
					status_bar_view_shadow.setVisibility(View.INVISIBLE);
					status_bar_view_pet.setVisibility(View.INVISIBLE);
				}
			}
		});
		animator_w.start();

		// close with height animation
		int oldh = (int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int targeth = oldh - oldh/4;
		int newHeight = oldh;

		// Height runs through the same keyframes at the same time, and the pet window's y follows
		// the shrinking bottom edge.
		ObjectAnimator animator_h = ObjectAnimator.ofInt(null, "", new int[]{oldh, targeth, newHeight, 0});
		animator_h.setDuration(1000);
		animator_h.setRepeatCount(0);
		animator_h.setInterpolator(new DecelerateInterpolator());
		animator_h.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator animation) {
				int avalue = (int) animation.getAnimatedValue();
				lp_ll.height = avalue;
				status_bar_ll.setLayoutParams(lp_ll);
				lp_ll_shadow.height=avalue;
				status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);
				lp_wm_pet.y = lp_wm.y+avalue;
				manager.updateViewLayout(status_bar_view_pet, lp_wm_pet);
			}
		});
		animator_h.start();
	}

	public void showFullNotificationIsland(Notification notifi) {
        // Ignored while a card is already open, so a second tap cannot start a second expansion.
        if (status_bar_view_2.getVisibility() == View.VISIBLE) return;

		notification = notifi;
		// The expanded list always holds exactly the tapped item.
		list_big_island.clear();
		adapter_island_big.notifyItemChanged(0);
		list_big_island.add(notifi);
		adapter_island_big.notifyItemChanged(0);
		// A media card refreshes its progress now and every second until closeFullNotificationIsland.
		if ("MediaStyle".equals(notification.template))
			mediaHandler.post(mediaUpdateRunnable);

		status_bar_view.setVisibility(View.VISIBLE);
        status_bar_view_2.setVisibility(View.VISIBLE);
		int shadowColor=SPUtil.getShadowDefaultColor(mContext);
		int transparent= Color.parseColor("#00ffffff");
		if (shadowColor==transparent)
			status_bar_view_shadow.setVisibility(View.INVISIBLE);
		else
			status_bar_view_shadow.setVisibility(View.VISIBLE);

		((GradientDrawable) status_bar_ll_2.getBackground()).setColor(SPUtil.getBgDefaultColor(mContext));
		
		// The compact island fades out while the card fades in. The card window is then animated
		// from the compact bounds to the full width.
		YoYo.with(Techniques.FadeOut).duration(500).repeat(0).onEnd(new YoYo.AnimatorCallback() {
			@Override
			public void call(Animator animator) {
				status_bar_view.setVisibility(View.INVISIBLE);
			}
		}).playOn(status_bar_view);
		rv_island_big.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeIn).duration(500).repeat(0).onEnd(new YoYo.AnimatorCallback() {
			@Override
			public void call(Animator animator) {
				rv_island_big.setVisibility(View.VISIBLE);
			}
		}).playOn(rv_island_big);

		int oldx=(int) (SPUtil.getXPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int oldw = (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int oldh = (int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);

		int fullw = T.getScreenWidth(mContext) - 40;
		// The current card height is the default. Local items of types not listed below keep
		// whatever height the card last had.
		int fullh = lp_ll_2.height;

		// Heights in scaled units: 110 for these local types, 170 for media, charging and weather,
		// 90 for an ongoing call with the call design on, 160 for a notification with actions, and
		// 110 otherwise.
		if (notification.type.equals("TYPE_LIVESCORE") || notification.type.equals("TYPE_TODOLIST")
				|| notification.type.equals("TYPE_FAST_START") || notification.type.equals("TYPE_CLOCK_ISLAND")) {
			fullh = (int)(110 * this.getResources().getDisplayMetrics().scaledDensity);
		} else {
			if ("MediaStyle".equals(notification.template) || notification.type.equals("CAT_CHARGING")
                || notification.type.equals("TYPE_WEATHER")) {
                // 天气 播放控制等
				fullh = (int)(170 * this.getResources().getDisplayMetrics().scaledDensity);
			} else {
				if (!notifi.isLocal) {
					if (notification.category.equalsIgnoreCase("call") && notification.isOngoing
							&& notification.useIphoneCallDesign) {
							fullh = (int)(90 * this.getResources().getDisplayMetrics().scaledDensity);
					} else {
						if (notification.actions != null && notification.actions.size() > 0) {
								fullh = (int)(160 * this.getResources().getDisplayMetrics().scaledDensity);
						} else {
								fullh = (int)(110 * this.getResources().getDisplayMetrics().scaledDensity);
						}
					}
				}
			}
		}

		// The shadow spread is cut to 5 dp while the card is open. The top margin is recomputed
		// because it depends on the shadow limit. The collapse restores 25 dp.
		status_bar_view_shadowlayout.setShadowLimit(T.dpTopx(mContext, 5));
		int yPos = (int) (SPUtil.getYPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		lp_ll_shadowlayout.topMargin = yPos - (int)status_bar_view_shadowlayout.getShadowLimit() - (int)status_bar_view_shadowlayout.getStrokeWidth();

		IslandPostion start = new IslandPostion(oldx, oldw, oldh);
		IslandPostion end = new IslandPostion(0, fullw, fullh);
		// IslandPostionEvaluator interpolates x, width and height together. Overshoot tension 1
		// makes the card briefly grow past its target before settling.
		ValueAnimator animator = ValueAnimator.ofObject(new IslandPostionEvaluator(), start, end);

		animator.setDuration(800);
		animator.setRepeatCount(0);
		animator.setInterpolator(new OvershootInterpolator(1));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				if (status_bar_view_2.getVisibility() == View.INVISIBLE)
					status_bar_view_2.setVisibility(View.VISIBLE);
				IslandPostion newCurrentPostion = (IslandPostion) animation.getAnimatedValue();
				int newx = (int) (newCurrentPostion.getX());
				int neww = (int) (newCurrentPostion.getWidth());
				int newh = (int) (newCurrentPostion.getHeight());
				lp_wm.x = newx;
				manager.updateViewLayout(status_bar_view, lp_wm);
				lp_ll_2.leftMargin = newx;
				lp_ll_2.width = neww;
				lp_ll_2.height = newh;
				status_bar_ll_2.setLayoutParams(lp_ll_2);

				lp_ll_shadowlayout.leftMargin = newx;
				status_bar_view_shadowlayout.setLayoutParams(lp_ll_shadowlayout);
				lp_ll_shadow.width = neww;
				lp_ll_shadow.height = newh;
				status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);

				//宠物作为黏附式布局，对其黏附内容长度做实时改变
				if (lp_wm_pet.height!=WindowManager.LayoutParams.MATCH_PARENT){
					lp_wm_pet.height=WindowManager.LayoutParams.MATCH_PARENT;
					manager.updateViewLayout(status_bar_view_pet, lp_wm_pet);
				}
				lp_ll_pet.leftMargin = newx;
				// The pet stays under the card's bottom edge. For a compact height of 90 and a
				// current height of 330, topMargin is 240.
				lp_ll_pet.topMargin = newh - oldh;
				status_bar_ll_pet.setLayoutParams(lp_ll_pet);
			}
		});
		animator.start();
	}

	/**
	 * Stops the media progress loop, then animates the card from full width and current height
	 * back to the compact bounds while the compact island fades in.
	 */
	public void closeFullNotificationIsland() {
        mediaHandler.removeCallbacks(mediaUpdateRunnable);

		status_bar_view.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeIn).duration(500).repeat(0).onEnd(new YoYo.AnimatorCallback() {
			@Override
			public void call(Animator animator) {
				status_bar_view.setVisibility(View.VISIBLE);
			}
		}).playOn(status_bar_view);
		YoYo.with(Techniques.FadeOut).duration(500).repeat(0).onEnd(new YoYo.AnimatorCallback() {
			@Override
			public void call(Animator animator) {
				rv_island_big.setVisibility(View.INVISIBLE);

			}
		}).playOn(rv_island_big);

		int fullw = T.getScreenWidth(mContext) - 40;
		int neww = (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int oldh = lp_ll_2.height;

		int newh=(int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int newx=(int) (SPUtil.getXPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		// In landscape the island is centred, matching the orientation receiver's
		// setXCenterPosition.
		if (rotation * 90 == 90 || rotation * 90 == 270) {//判断手机是否横屏
			newx=0;
		}


        IslandPostion start = new IslandPostion(0, fullw, oldh);
        IslandPostion end = new IslandPostion(newx, neww, newh);
        ValueAnimator animator = ValueAnimator.ofObject(new IslandPostionEvaluator(), start, end);
        animator.setDuration(800);
        animator.setRepeatCount(0);
        // With tension 0 the overshoot curve becomes a plain ease-out, so intermediate frames
        // never go past the compact size.
        animator.setInterpolator(new OvershootInterpolator(0));

		int finalNewx = newx;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				if (status_bar_view.getVisibility() == View.INVISIBLE)
					status_bar_view.setVisibility(View.VISIBLE);
				IslandPostion newCurrentPostion = (IslandPostion) animation.getAnimatedValue();
				int x = (int) (newCurrentPostion.getX());
				int w = (int) (newCurrentPostion.getWidth());
				int h = (int) (newCurrentPostion.getHeight());
				lp_wm.x = x;
				manager.updateViewLayout(status_bar_view, lp_wm);
				lp_ll_2.leftMargin = x;
				lp_ll_2.width = w;
				lp_ll_2.height = h;
				status_bar_ll_2.setLayoutParams(lp_ll_2);

				lp_ll_shadowlayout.leftMargin = x;//无需通过wm动态改变shadow位置属性
				status_bar_view_shadowlayout.setLayoutParams(lp_ll_shadowlayout);
				lp_ll_shadow.width = w;
				lp_ll_shadow.height = h;
				status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);

				lp_ll_pet.leftMargin = x;
				lp_ll_pet.topMargin = h - newh;
				status_bar_ll_pet.setLayoutParams(lp_ll_pet);

				// On the frame that lands exactly on the compact bounds, the card is hidden and
				// made tappable again. The 25 dp shadow and its top margin are restored, and the
				// pet window goes back to 40 units.
				if (x==finalNewx&&w==neww&&h==newh){
					status_bar_view_2.setVisibility(View.INVISIBLE);
					status_bar_view_2.setEnabled(true);
					status_bar_view_shadowlayout.setShadowLimit(T.dpTopx(mContext,25));
					int yPos=(int) (SPUtil.getYPosOfIsland(mContext) * MAccessibilityService.this.getResources().getDisplayMetrics().scaledDensity);
					lp_ll_shadowlayout.topMargin = yPos-(int)status_bar_view_shadowlayout.getShadowLimit()-(int)status_bar_view_shadowlayout.getStrokeWidth();
					//宠物作为黏附式布局，对其黏附内容长度做实时改变
					lp_wm_pet.height=(int)(40 * MAccessibilityService.this.getResources().getDisplayMetrics().scaledDensity);
					manager.updateViewLayout(status_bar_view_pet, lp_wm_pet);
				}
			}
		});

		animator.start();
        // After the one-second collapse, an empty list with hide-after-clear set closes the
        // compact island too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				if (list_small_island.size() == 0) {
					if (SPUtil.getHideAfterClearNotif(mContext)) {
						closeSmallIslandNotification();
					}
				}
            }
        }, 1000);
    }

	/**
	 * Plays a one-second bounce on the compact island. "add" grows it by 50 px in width and 20 px
	 * in height, and any other type shrinks it by the same amounts. If the card is open it
	 * collapses the card instead. The offsets are raw pixels, not scaled.
	 */
	public void addDelNotificationAni(String type) {
        if (isShowingBig()) {
            closeFullNotificationIsland();
            return;
        }

		int end_w = (int) (SPUtil.getWidthOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
        int start_w;

        int plus = 50;

		if ("add".equals(type)) start_w = end_w + plus;
		else start_w = end_w - plus;

        // The animators below write lp_wm.width, so a width different from the configured one
        // means a pulse is still running or the island is not at its rest size, and the new pulse
        // is skipped.
        if (lp_wm.width != end_w) return;
		
		int x = (int) (SPUtil.getXPosOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);

		int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		if (rotation * 90 == 90 || rotation * 90 == 270) {
			x = 0;
		}
		lp_wm.x = x;
		manager.updateViewLayout(status_bar_view, lp_wm);
		lp_ll_pet.leftMargin = x;
		status_bar_ll_pet.setLayoutParams(lp_ll_pet);

		// Keyframes return to the rest width. For end_w 360 and "add", the width goes 360, 410,
		// 360.
		ObjectAnimator animator_w = ObjectAnimator.ofInt(null, "", new int[]{end_w, start_w, end_w});
		animator_w.setDuration(1000);
		animator_w.setRepeatCount(0);
		animator_w.setInterpolator(new DecelerateInterpolator());
		animator_w.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				int avalue = (int) animation.getAnimatedValue();
				lp_wm.width = avalue;
				manager.updateViewLayout(status_bar_layout, lp_wm);
				lp_ll.width = avalue;
				status_bar_ll.setLayoutParams(lp_ll);
				lp_ll_shadow.width=avalue;
				status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);
				lp_ll_pet.width = avalue;
				status_bar_ll_pet.setLayoutParams(lp_ll_pet);
			}
		});
		animator_w.start();



		int end_h = (int) (SPUtil.getHeightOfIsland(mContext) * this.getResources().getDisplayMetrics().scaledDensity);
		int start_h;
		int plush=20;
		if ("add".equals(type)) start_h = end_h + plush;
		else start_h = end_h - plush;

		// Height runs in parallel with the width, and the pet window's y follows the island's
		// bottom edge frame by frame.
		ObjectAnimator animator_h = ObjectAnimator.ofInt(null, "", new int[]{end_h, start_h, end_h});
		animator_h.setDuration(1000);
		animator_h.setRepeatCount(0);
		animator_h.setInterpolator(new DecelerateInterpolator());
		animator_h.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator animation) {
				int avalue = (int) animation.getAnimatedValue();
				lp_wm.height = avalue;
				manager.updateViewLayout(status_bar_layout, lp_wm);
				lp_ll.height = avalue;
				status_bar_ll.setLayoutParams(lp_ll);
				lp_ll_shadow.height=avalue;
				status_bar_ll_shadow.setLayoutParams(lp_ll_shadow);
				lp_wm_pet.y = lp_wm.y+avalue;
				manager.updateViewLayout(status_bar_view_pet, lp_wm_pet);
			}
		});
		animator_h.start();

		// 1秒后如果没有通知且设置了清除后隐藏，就隐藏
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (list_small_island.size() == 0) {
					if (SPUtil.getHideAfterClearNotif(mContext)) {
						closeSmallIslandNotification();
					}
				}
			}
		}, 1000);
	}

	/**
	 * The adapter is notified first so getItemCount is current, and a hidden island is shown
	 * before scrolling. An empty adapter skips the scroll.
	 */
	public void scrollToPos(int pos) {
        adapter_island_small.notifyDataSetChanged();
        if (!isShowingSmall()) {
            showSmallIslandNotification();
        }
        if(adapter_island_small.getItemCount() > 0) {
			rv_island_small.scrollToPosition(pos);
        }
    }
	
	/**
	 * Same as scrollToPos but targets the last item, which is where new items are appended.
	 */
	public void scrollToLastItem() {
		adapter_island_small.notifyDataSetChanged();
        if (!isShowingSmall()) {
            showSmallIslandNotification();
        }
        if(adapter_island_small.getItemCount() > 0) {
			rv_island_small.scrollToPosition(adapter_island_small.getItemCount() - 1);
        }
    }

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		// Teardown runs in order inside one try: observer and callbacks, media loop, utils, the
		// four views, the preference listener, then the three receivers. An exception skips the
		// steps after it, and super.onDestroy still runs.
		try {
			cleanUp();
			mediaHandler.removeCallbacks(mediaUpdateRunnable);
			if (utils != null)
				utils.release();
			if (manager != null && status_bar_view != null) {
				manager.removeView(this.status_bar_view);
				manager.removeView(this.status_bar_view_pet);
				manager.removeView(this.status_bar_view_2);
				manager.removeView(this.status_bar_view_shadow);
			}
			if (preferences != null && listener != null)
				preferences.unregisterOnSharedPreferenceChangeListener(listener);
			if (notiReceiver != null && mContext != null)
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notiReceiver);
			if (orientationReciver != null && mContext != null)
				mContext.unregisterReceiver(orientationReciver);
			if (widgetReceiver != null && mContext != null)
				mContext.unregisterReceiver(widgetReceiver);
    
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * Required override. Nothing here is interrupted by the system.
	 */
	@Override
	public void onInterrupt() {
	}

}
