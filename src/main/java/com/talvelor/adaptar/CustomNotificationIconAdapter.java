/*
 * Binds a list of Notification objects to small island rows in a RecyclerView, where a single
 * inflated layout holds every variant and each bind first hides or resets everything and then
 * enables the panel that fits the row. The row is chosen by a chain of independent type checks:
 * earbuds, charging, silent, lock screen, live score, wooden fish counter, memory clean, to-do
 * countdown, battery GIF, weather, quick launch and clock. A showChronometer check can then apply
 * to any row, and a plain-notification layout runs when no earlier check matched. Every bind
 * replaces the row's click listener. Clicks re-read the holder's current position from the shared
 * list and forward the item to NotificationListener. Some rows start background work (page fetch,
 * process kill, Parse query, weather request) and post the results back to the row's views;
 * preference counters gate several actions behind a trial limit that opens AccountCenter.
 */
package com.talvelor.adaptar;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.clock.FlipClockView;
import cn.com.jalrenia.issland.todolist.ToDoList;
import cn.com.jalrenia.issland.todolist.ToDoListFinish;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.weather.Weather;
import cn.com.jalrenia.issland.weather.WeatherListener;
import cn.com.jalrenia.issland.weather.WeatherService;
import cn.com.jalrenia.issland.weather.WeatherUtil;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvelor.entity.Notification;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * RecyclerView adapter whose context must be the running MAccessibilityService, because binding
 * casts mContext to it for tile colours, battery images and date formatting; any other Context
 * fails with ClassCastException on the first bind.
 */
public class CustomNotificationIconAdapter extends RecyclerView.Adapter<CustomNotificationIconAdapter.ViewHolder> {
    /**
     * List read on every bind and, later, inside click handlers, so a handler sees whatever list
     * is installed when the click happens rather than the list at bind time.
     */
    public ArrayList<Notification> notifications;
    /**
     * Used both as a plain Context (resources, preferences, system services, starting activities)
     * and, through casts, as the MAccessibilityService.
     */
    private Context mContext;
    /**
     * Receives both onItemClicked overloads, first with the item alone and then with the item and
     * its position.
     */
    public NotificationListener notificationListener;

    ViewGroup viewGroup;

    /**
     * One pool is shared by every row, so wooden fish taps and memory clean sounds all go through
     * the same instance and the same soundPoolMap cache handed to Constant.playSound.
     */
    SoundPool soundPool = null;
    Map<String, Integer> soundPoolMap = null;

    /**
     * Only swaps the reference; nothing here notifies the adapter, so rows keep showing old data
     * until the caller signals a change.
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    /**
     * The pool and its map are created once here and live as long as the adapter.
     */
    public CustomNotificationIconAdapter(Context context, ArrayList<Notification> notifications, NotificationListener notificationListener) {
        this.mContext = context;
        this.notifications = notifications;
        this.notificationListener = notificationListener;

        // At most four streams can sound at once on the music stream; the last argument is the
        // sample-rate quality, which SoundPool ignores.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        viewGroup = parent;

        // attachToRoot is false because RecyclerView attaches the item view itself; true would add
        // it to the parent twice.
        return new ViewHolder(inflater.inflate(R.layout.notification_icon_item, parent, false));
    }

    /**
     * Rebinds a possibly recycled holder; nothing left over from the previous row may survive,
     * which is why the first block turns off every optional view before any branch runs.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The row is looked up by the holder's absolute adapter position rather than the position
        // argument.
        Notification notif = notifications.get(viewHolder.getAbsoluteAdapterPosition());

        // The chronometer is hidden on every bind and shown again only by the showChronometer
        // branch further down.
        viewHolder.mChronometer.setVisibility(View.GONE);
        // isChronometerRunning stays true once that branch has started this notification, so a
        // rebind of a running call keeps its base instead of restarting from zero.
        if (!notif.isChronometerRunning) {
            viewHolder.mChronometer.setBase(SystemClock.elapsedRealtime());
            viewHolder.mChronometer.stop();
        }
        // Any long-click handler left by a previous row is removed; the branches below install
        // none.
        viewHolder.itemView.setOnLongClickListener(null);
        viewHolder.itemView.setLongClickable(false);
        viewHolder.mLottieAnimationView.setVisibility(View.GONE);
        viewHolder.mLottieAnimationView.pauseAnimation();

        // Filters, tints, background and image sources are cleared so a lock-screen tint or
        // earbuds icon from a previous row cannot carry into this one.
        viewHolder.island_small_image_left.clearColorFilter();
        viewHolder.island_small_image_right.clearColorFilter();
        viewHolder.island_small_image_left.setImageTintList(null);
        viewHolder.island_small_image_left.setBackgroundResource(0);
        viewHolder.island_small_image_left.setImageResource(0);
        viewHolder.island_small_image_right.setImageResource(0);
        viewHolder.island_small_image_left.setVisibility(View.VISIBLE);
        viewHolder.island_small_image_left_circle.setVisibility(View.GONE);
        viewHolder.island_small_image_right.setVisibility(View.VISIBLE);
        viewHolder.island_small_text_left.setVisibility(View.VISIBLE);
        viewHolder.island_small_text_right.setVisibility(View.VISIBLE);
        viewHolder.island_small_text_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.island_small_text_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Default text colour comes from the service's tile colour; branches such as silent and
        // lock screen override it with notif.color.
        viewHolder.island_small_text_left.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());
        viewHolder.island_small_text_right.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());
        // Every type-specific panel starts hidden; at most one matching branch makes its own panel
        // visible again.
        viewHolder.island_small_livescore_rl.setVisibility(View.GONE);
        viewHolder.island_small_woodfish_rl.setVisibility(View.GONE);
        viewHolder.island_small_minimode_notif_count_rl.setVisibility(View.GONE);
        viewHolder.island_small_clean_rl.setVisibility(View.GONE);
        viewHolder.island_small_todolist_rl.setVisibility(View.GONE);
        viewHolder.island_small_ouo_rl.setVisibility(View.GONE);
        viewHolder.island_small_weather_rl.setVisibility(View.GONE);
        viewHolder.island_small_fast_start_rl.setVisibility(View.GONE);
        viewHolder.island_small_clock_island_rl.setVisibility(View.GONE);

        //耳机连接
        boolean plainNotification = true;
        // getAirpodsBatteryImage returns -1 when there is no battery drawable. In that case the title
        // is shown instead of the level.
        if (notif.type.equalsIgnoreCase("TYPE_AIRBUDS")) {
            viewHolder.island_small_image_left.setImageResource(R.drawable.earbuds);
            viewHolder.island_small_text_right.setTextColor(notif.color);
            int airpodsBatteryImage = ((MAccessibilityService) mContext).utils.getAirpodsBatteryImage();
            if (airpodsBatteryImage != -1) {
                viewHolder.island_small_text_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, airpodsBatteryImage, 0);
                viewHolder.island_small_text_right.setCompoundDrawablePadding((int) T.convertDpToPixel(5, mContext));
                viewHolder.island_small_text_right.setText(((MAccessibilityService) mContext).utils.getAirPodLevel() + mContext.getString(R.string.percent));
            } else {
                viewHolder.island_small_text_right.setText(notif.tv_title);
            }
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);

            // An empty listener is still installed so a recycled holder does not keep the previous
            // row's click action.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Clearing this flag stops the plain-notification layout at the end from overwriting
            // what this branch drew.
            plainNotification = false;
        }


        // Charging row: charge text with the service's battery image as a right-hand compound
        // drawable, and the title on the left.
        if (notif.type.equalsIgnoreCase("CAT_CHARGING")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);

            viewHolder.island_small_text_right.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());
            viewHolder.island_small_text_right.setText(notif.tv_text);
            viewHolder.island_small_text_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, ((MAccessibilityService) mContext).utils.getBatteryImage(), 0);
            viewHolder.island_small_text_right.setCompoundDrawablePadding((int) T.convertDpToPixel(5, mContext));
            viewHolder.island_small_text_left.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());
            viewHolder.island_small_text_left.setText(notif.tv_title);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is re-read at click time because the holder may have moved or been
                    // reused since binding; -1 (NO_POSITION) or an index beyond the list skips the
                    // callback.
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    if (position >= 0 && position < notifications.size()) {
                        notificationListener.onItemClicked(notifications.get(position));
                        notificationListener.onItemClicked(notifications.get(position), position);
                    }
                }
            });
            plainNotification = false;
        }

        // Silent-mode row: a local drawable on the left and the title on the right in the
        // notification's colour, with no right image.
        if (notif.type.equalsIgnoreCase("CAT_SILENT")) {
            viewHolder.island_small_image_left.clearColorFilter();
            viewHolder.island_small_image_left.setBackgroundResource(0);
            viewHolder.island_small_image_left.setImageResource(notif.local_left_icon);
            viewHolder.island_small_text_left.setText("");
            viewHolder.island_small_text_right.setText(notif.tv_title);
            viewHolder.island_small_text_right.setTextColor(notif.color);

            viewHolder.island_small_image_right.setImageResource(0);

            viewHolder.island_small_image_right.setVisibility(View.GONE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            plainNotification = false;
        }

        // Same layout as the silent row, but the left icon is also tinted with notif.color; the
        // tint is cleared at the top of the next bind.
        if (notif.type.equalsIgnoreCase("TYPE_LOCKSCREEN")) {
            viewHolder.island_small_image_left.clearColorFilter();
            viewHolder.island_small_image_left.setBackgroundResource(0);

            viewHolder.island_small_image_left.setImageResource(notif.local_left_icon);
            viewHolder.island_small_image_left.setImageTintList(ColorStateList.valueOf(notif.color));
            viewHolder.island_small_text_left.setText("");
            viewHolder.island_small_text_right.setText(notif.tv_title);
            viewHolder.island_small_text_right.setTextColor(notif.color);

            viewHolder.island_small_image_right.setImageResource(0);

            viewHolder.island_small_image_right.setVisibility(View.GONE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            plainNotification = false;
        }


        // Live score row: the four basic views are hidden and the score panel shows the two team
        // logos with the current score.
        if (notif.type.equalsIgnoreCase("TYPE_LIVESCORE")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_livescore_rl.setVisibility(View.VISIBLE);

            //小模式
            if (SPUtil.getMiniMode(mContext)) {
                viewHolder.island_small_livescore_rl.setBackgroundColor(mContext.getColor(R.color.black));
                viewHolder.island_small_livescore_text.setVisibility(View.GONE);
                viewHolder.island_small_livescore_minimode_home_text.setVisibility(View.VISIBLE);
                viewHolder.island_small_livescore_minimode_guest_text.setVisibility(View.VISIBLE);

                viewHolder.island_small_livescore_minimode_home_text.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());
                viewHolder.island_small_livescore_minimode_guest_text.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());

                // Spaces are removed and the score is passed to T.string2List with "-"; entries 0
                // and 1 feed the home and guest views, so a score such as "2 - 1" becomes "2-1"
                // before that call.
                List<String> list = T.string2List(notif.score.replace(" ", ""), "-");
                viewHolder.island_small_livescore_minimode_home_text.setText(list.get(0));
                viewHolder.island_small_livescore_minimode_guest_text.setText(list.get(1));
            } else {
                viewHolder.island_small_livescore_rl.setBackgroundResource(R.drawable.island_small_livescore_bg);
                viewHolder.island_small_livescore_text.setVisibility(View.VISIBLE);
                viewHolder.island_small_livescore_minimode_home_text.setVisibility(View.GONE);
                viewHolder.island_small_livescore_minimode_guest_text.setVisibility(View.GONE);
                viewHolder.island_small_livescore_text.setText(notif.score);
            }

            // Logos are set as bitmaps held on the notification; a null bitmap leaves the view
            // without an image.
            viewHolder.island_small_livescore_home_civ.setImageBitmap(notif.homeLogoBmp);
            viewHolder.island_small_livescore_guest_civ.setImageBitmap(notif.guestLogoBmp);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    if (position >= 0 && position < notifications.size()) {
                        notificationListener.onItemClicked(notifications.get(position));
                        notificationListener.onItemClicked(notifications.get(position), position);
                    }
                }
            });


            //获取实时的信息
            String url = notif.link;
            // With a link present, a plain thread fetches the page on every bind, so rebinding the
            // row starts another fetch.
            if (!T.isBlank(url)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // A blocking Jsoup request with a 30 000 ms timeout; it must stay off
                            // the main thread.
                            Document doc = Jsoup.connect(url).timeout(30 * 1000).get();
                            if (doc != null) {
                                Elements elements = doc.select("div.realscore");
                                // Reads the text of the first p inside the first div with class
                                // realscore; a missing element throws and lands in the catch
                                // below, leaving the old score in place.
                                String score = elements.get(0).getElementsByTag("p").first().text();

                                // The fetched score is written into the notification itself, so a
                                // later bind of this row shows it without fetching first.
                                notif.score = score;

                                // Posting to a view of the row moves the update onto the UI
                                // thread, the only thread allowed to touch these views.
                                viewHolder.island_small_livescore_text.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The holder may show another row by now; that row keeps its own score.
                                        int shown = viewHolder.getAbsoluteAdapterPosition();
                                        if (shown < 0 || shown >= notifications.size() || notifications.get(shown) != notif) {
                                            return;
                                        }
                                        //小模式
                                        if (SPUtil.getMiniMode(mContext)) {
                                            List<String> list = T.string2List(score.replace(" ", ""), "-");
                                            viewHolder.island_small_livescore_minimode_home_text.setText(list.get(0));
                                            viewHolder.island_small_livescore_minimode_guest_text.setText(list.get(1));
                                        } else {
                                            viewHolder.island_small_livescore_text.setText(score);
                                        }

                                        Log.i("TAG1", "子线程更新比分:" + score);

                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Failures are only logged; the row keeps showing the score it had.
                            Log.i("TAG1", e.getMessage());
                        }
                    }
                }.start();
            }
            plainNotification = false;
        }


        // Wooden fish row: a daily tap counter stored in preferences as a date and count joined by
        // "#", next to an animated incense burner.
        if (notif.type.equalsIgnoreCase("TYPE_WOODFISH")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_woodfish_rl.setVisibility(View.VISIBLE);

            viewHolder.island_small_woodfish_gongde.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());

            // The stored value, defaulting to "2022-11-11#0", is passed to T.string2List with "#";
            // entry 0 is the saved date and entry 1 the saved count.
            List<String> list = T.string2List(T.getSP(mContext, "WOODFISH_GONGDE", "woodfish_gongde", "2022-11-11#0"), "#");
            String saveDate = list.get(0);
            String saveTime = list.get(1);

            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) viewHolder.island_small_woodfish_gongde.getLayoutParams());
            // A saved date that differs from T.format() means the count belongs to an earlier day,
            // so the display starts at 0 and "date#0" is written back, which resets the counter on
            // the first bind of a new day.
            if (!saveDate.equals(T.format())) {//保存的本地数据不是今天的日期
                if (SPUtil.getMiniMode(mContext)) {
                    // Mini mode places the count to the right of the fish and centres it
                    // vertically; rules from the other mode are removed first because the same
                    // layout params object is reused across binds.
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.island_small_woodfish_muyu.getId());
                    viewHolder.island_small_woodfish_gongde.setText(" +" + 0);
                } else {
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Normal mode centres a label reading today's merit followed by the count,
                    // with the mini-mode rules removed.
                    viewHolder.island_small_woodfish_gongde.setText("今日功德:" + 0);
                }
                T.putSP(mContext, "WOODFISH_GONGDE", "woodfish_gongde", T.format() + "#" + 0);
            } else {
                if (SPUtil.getMiniMode(mContext)) {
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.island_small_woodfish_muyu.getId());
                    viewHolder.island_small_woodfish_gongde.setText(" +" + saveTime);
                } else {
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    viewHolder.island_small_woodfish_gongde.setText("今日功德:" + saveTime);
                }

            }

            // Layout params are set back so the rule changes take effect.
            viewHolder.island_small_woodfish_gongde.setLayoutParams(layoutParams);

            // A fresh five-frame looping animation, 300 ms per frame or 1.5 s per cycle, is built
            // on every bind and started immediately.
            AnimationDrawable animationDrawable = new AnimationDrawable();
            animationDrawable.addFrame(mContext.getDrawable(R.drawable.woodfish_xianglu_0), 300);
            animationDrawable.addFrame(mContext.getDrawable(R.drawable.woodfish_xianglu_1), 300);
            animationDrawable.addFrame(mContext.getDrawable(R.drawable.woodfish_xianglu_2), 300);
            animationDrawable.addFrame(mContext.getDrawable(R.drawable.woodfish_xianglu_3), 300);
            animationDrawable.addFrame(mContext.getDrawable(R.drawable.woodfish_xianglu_4), 300);
            animationDrawable.setOneShot(false);
            viewHolder.island_small_woodfish_xianglu.setBackground(animationDrawable);
            animationDrawable.start();

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is read again from preferences on each tap instead of from the
                    // value drawn at bind time; T.intValue with default 0 gives the number.
                    List<String> list = T.string2List(T.getSP(mContext, "WOODFISH_GONGDE", "woodfish_gongde", "2022-11-11#0"), "#");
                    int saveTime = T.intValue(list.get(1), 0);

                    // This flag is true when the stored is_vip value is the string "false".
                    boolean woodfish_vip = T.getSP(mContext, "IS_VIP", "is_vip", "false").equals("false");

                    // With that flag set, the tap limit is 2: counts 0 and 1 are accepted, and a
                    // stored count of 2 shows the toast and opens AccountCenter without counting.
                    if (woodfish_vip && saveTime >= 2) {
                        Toast.makeText(mContext, R.string.try_over_toast_woodfish, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(mContext, AccountCenter.class);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // non-Activity context such as this service.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {

                        Constant.playSound(mContext, soundPool, soundPoolMap, "woodfish");

                        // Example: a stored "…#1" makes current 2, shows "+2" or the full label,
                        // and saves today's date with 2.
                        int current = saveTime + 1;
                        if (SPUtil.getMiniMode(mContext)) {
                            viewHolder.island_small_woodfish_gongde.setText(" +" + current);
                        } else {
                            viewHolder.island_small_woodfish_gongde.setText("今日功德:" + current);
                        }

                        // The date written is today's, so a tap on a stale day also rolls the
                        // stored date forward.
                        T.putSP(mContext, "WOODFISH_GONGDE", "woodfish_gongde", T.format() + "#" + current);
                        // A single 500 ms Tada animation on the fish image gives feedback for the
                        // tap.
                        YoYo.with(Techniques.Tada)
                                .repeat(0)
                                .duration(500)
                                .playOn(viewHolder.island_small_woodfish_muyu);

                    }
                }
            });
            plainNotification = false;
        }

        // Memory clean row: free versus total RAM as text, a remaining percentage and a progress
        // bar.
        if (notif.type.equalsIgnoreCase("TYPE_CLEAN")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_clean_rl.setVisibility(View.VISIBLE);

            // Unit suffixes are stripped so T.doubleValue can read the numbers, with 0 as the
            // fallback for text it cannot parse.
            String availMemory = T.getAvailMemory(mContext).replace("GB", "").trim();
            String totalRam = T.getTotalRam().replace("G", "");
            int percent = (int) T.getPercent(T.doubleValue(availMemory, 0), T.doubleValue(totalRam, 0), 0);

            viewHolder.island_small_clean_memory.setText(availMemory + "G/" + totalRam + "G");
            viewHolder.island_small_clean_memory_percent.setText(mContext.getString(R.string.clean_remain) + percent + "%");
            // The bar shows the complement of the remaining percentage; for example a remaining 35
            // gives progress 65.
            viewHolder.island_small_clean_pb.setProgress(100 - percent);


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trial check runs only while the "ad" preference is "true"; otherwise
                    // cleaning proceeds every time.
                    if (T.getSP(mContext, "AD", "ad", "true").equals("true")) {
                        // The first gated tap just records that the free try is used and then
                        // cleans; later taps go to the is_vip check.
                        boolean flag = T.getSP(mContext, "CLEAN_FIRST", "clean_first", "true").equals("true");
                        if (flag) {
                            T.putSP(mContext, "CLEAN_FIRST", "clean_first", "false");
                        } else {
                            // True when the stored is_vip value is "false"; such users get the
                            // toast and AccountCenter, and the return skips cleaning.
                            boolean vip = T.getSP(mContext, "IS_VIP", "is_vip", "false").equals("false");
                            if (vip) {
                                Toast.makeText(mContext, R.string.try_over_toast_clean, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(mContext, AccountCenter.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                return;
                            }
                        }
                    }
                    // Listing packages and killing processes runs on a new thread so the tap does
                    // not block the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            ActivityManager activityManger = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                            List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
                            for (int i = 0; i < packages.size(); i++) {
                                PackageInfo packageInfo = packages.get(i);
                                //剔除系统app
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                                        && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                                        && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0)
                                        && !mContext.getPackageName().equals(packageInfo.packageName)
                                ) {
                                    String packageName = packageInfo.packageName;
                                    activityManger.killBackgroundProcesses(packageName);

                                }
                            }

                            // After the loop, the sound and the refreshed memory figures are
                            // posted back onto the UI thread through a view of the row.
                            viewHolder.island_small_clean_memory.post(new Runnable() {
                                @Override
                                public void run() {
                                    /**清理内存*/
                                    Constant.playSound(mContext, soundPool, soundPoolMap, "clear");

                                    String availMemory = T.getAvailMemory(mContext).replace("GB", "").trim();
                                    String totalRam = T.getTotalRam().replace("G", "");
                                    int percent = (int) T.getPercent(T.doubleValue(availMemory, 0), T.doubleValue(totalRam, 0), 0);

                                    viewHolder.island_small_clean_memory.setText(availMemory + "G/" + totalRam + "G");
                                    viewHolder.island_small_clean_memory_percent.setText(mContext.getString(R.string.clean_remain) + percent + "%");
                                    viewHolder.island_small_clean_pb.setProgress(100 - percent);
                                }
                            });
                        }
                    }.start();

                }
            });
            plainNotification = false;
        }

        // To-do row: the nearest upcoming item's title with a live countdown to its due time.
        if (notif.type.equalsIgnoreCase("TYPE_TODOLIST")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_todolist_rl.setVisibility(View.VISIBLE);

            viewHolder.island_small_todolist_title.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());
            viewHolder.island_small_todolist_date.setTextColor(((MAccessibilityService) mContext).utils.getTileColor());

            ParseQuery<ParseObject> query = ParseQuery.getQuery("ToDoList");
            query.fromLocalDatastore();
            query.orderByAscending("todoDate");
            query.whereGreaterThan("todoDate", T.getNow());
            // The callback runs after the bind has returned, so if the holder was rebound to
            // another row by then, this result still writes into it.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null && object != null) {
                        String title = object.getString("title");
                        viewHolder.island_small_todolist_title.setText(title);
                        Date todoDate = object.getDate("todoDate");
                        // The base holds the wall-clock due time in milliseconds, which is why the
                        // tick listener computes its own remaining time against
                        // System.currentTimeMillis and sets the text itself.
                        viewHolder.island_small_todolist_date.setBase(todoDate.getTime());
                        viewHolder.island_small_todolist_date.setCountDown(true);
                        viewHolder.island_small_todolist_date.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                long differLong = chronometer.getBase() - System.currentTimeMillis();

                                if (differLong <= 0) {
                                    chronometer.stop();
                                    chronometer.setText(R.string.todolist_time_finish);

                                    //删除岛屿
                                    ToDoList.addOrDelIsland(mContext);

                                    //跳转到全屏活动
                                    ToDoListFinish.startActivity(mContext, title, DateFormatUtils.long2Str(todoDate.getTime(), true));
                                } else {
                                    chronometer.setText(T.dateToDayHourMinSec(differLong));
                                }
                            }
                        });
                        // The first text is set right away so the row does not wait for the first
                        // tick to show the remaining time.
                        long differLong = viewHolder.island_small_todolist_date.getBase() - System.currentTimeMillis();
                        viewHolder.island_small_todolist_date.setText(T.dateToDayHourMinSec(differLong));
                        viewHolder.island_small_todolist_date.start();
                    } else {
                        //没有数据,回收岛屿,更改数据库
                        SPUtil.setToDoList(mContext, false);
                        Intent intentTodo = new Intent("from_todolist_service" + mContext.getPackageName());
                        intentTodo.putExtra("status", "del");
                        mContext.sendBroadcast(intentTodo);
                    }
                }
            });


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    if (position >= 0 && position < notifications.size()) {
                        notificationListener.onItemClicked(notifications.get(position));
                        notificationListener.onItemClicked(notifications.get(position), position);
                    }
                }
            });
            plainNotification = false;
        }

        // Battery GIF row: a progress bar at the current battery percentage and a GIF picked by
        // charge band.
        if (notif.type.equalsIgnoreCase("TYPE_OUO")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_ouo_rl.setVisibility(View.VISIBLE);

            BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage, used
            // directly as progress.
            int batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            viewHolder.island_small_ouo_pb.setProgress(batteryCapacity);

            // Bands are upper-inclusive: (80,100] → 100, (60,80] → 80, (50,60] → 60, (30,50] → 50,
            // (20,30] → 30, (0,20] → 20; for example 45 picks "50". A value of 0 or outside 0–100
            // keeps the default "80" and leaves the progress drawable as it was.
            String show = "80";
            if (batteryCapacity <= 100 && batteryCapacity > 80) {
                viewHolder.island_small_ouo_pb.setProgressDrawable(mContext.getDrawable(R.drawable.ouo_progress_bar_bg_100));
                show = "100";
            } else if (batteryCapacity <= 80 && batteryCapacity > 60) {
                viewHolder.island_small_ouo_pb.setProgressDrawable(mContext.getDrawable(R.drawable.ouo_progress_bar_bg_80));
                show = "80";
            } else if (batteryCapacity <= 60 && batteryCapacity > 50) {
                viewHolder.island_small_ouo_pb.setProgressDrawable(mContext.getDrawable(R.drawable.ouo_progress_bar_bg_60));
                show = "60";
            } else if (batteryCapacity <= 50 && batteryCapacity > 30) {
                viewHolder.island_small_ouo_pb.setProgressDrawable(mContext.getDrawable(R.drawable.ouo_progress_bar_bg_50));
                show = "50";
            } else if (batteryCapacity <= 30 && batteryCapacity > 20) {
                viewHolder.island_small_ouo_pb.setProgressDrawable(mContext.getDrawable(R.drawable.ouo_progress_bar_bg_30));
                show = "30";
            } else if (batteryCapacity <= 20 && batteryCapacity > 0) {
                viewHolder.island_small_ouo_pb.setProgressDrawable(mContext.getDrawable(R.drawable.ouo_progress_bar_bg_20));
                show = "20";
            }

            AssetManager assetManager = mContext.getResources().getAssets();
            try {
                // The band string selects the asset, for example "ouo_50.dll" for 45%.
                String fileName = "ouo_" + show + ".dll";
                InputStream is = assetManager.open(fileName);
                // The buffer has a fixed size of 1 000 000 bytes and is filled by one read call.
                byte[] dlls = new byte[1000000];
                is.read(dlls);

                // 在内存中修改数据
                for (int i = 0; i < 1000000; i += Constant.KMDSize) {
                    // Bytes at i and i+1 are swapped at every step of Constant.KMDSize through the
                    // buffer before it is passed to GifDrawable.
                    byte temp = dlls[i];
                    dlls[i] = dlls[i + 1];
                    dlls[i + 1] = temp;
                }

                // The GIF is decoded from the whole buffer and replaces whatever drawable the view
                // held.
                GifDrawable gifFromStream = new GifDrawable(dlls);
                viewHolder.island_small_ouo_gif.setImageDrawable(gifFromStream);
                is.close();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Mini mode aligns the GIF to the left and normal mode centres it, with the other
            // mode's rule removed first because these params are reused.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.island_small_ouo_gif.getLayoutParams();
            if (SPUtil.getMiniMode(mContext)) {
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            viewHolder.island_small_ouo_gif.setLayoutParams(layoutParams);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            plainNotification = false;
        }


        // Weather row: icon, temperature and city name for the saved city.
        if (notif.type.equalsIgnoreCase("TYPE_WEATHER")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_weather_rl.setVisibility(View.VISIBLE);

            int color = ((MAccessibilityService) mContext).utils.getTileColor();
            viewHolder.island_small_weather_icon.setBackgroundTintList(ColorStateList.valueOf(color));
            viewHolder.island_small_weather_txt.setTextColor(color);
            viewHolder.island_small_weather_cityname.setTextColor(color);

            // City code and name come from preferences and default to empty strings when unset.
            String weather_city_code = T.getSP(mContext, "WEATHER_CITY_CODE", "weather_city_code", "");
            String weather_city_name = T.getSP(mContext, "WEATHER_CITY_NAME", "weather_city_name", "");

            WeatherService service = new WeatherService(mContext);
            // A new WeatherService is created and queried on every bind.
            service.setWeatherListener(weather_city_code, weather_city_name, new WeatherListener() {
                @Override
                public void onFinish(List<Weather> weatherList) {
                    // The result is posted to a view of the row so the UI update happens on the UI
                    // thread.
                    viewHolder.island_small_weather_txt.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty list leaves the row as it was; otherwise only the
                            // first entry is shown.
                            if (weatherList != null && weatherList.size() > 0) {
                                Weather weather = weatherList.get(0);
                                viewHolder.island_small_weather_icon.setBackgroundResource(WeatherUtil.getWeatherIconByName(weather.getWeather()));
                                viewHolder.island_small_weather_txt.setText(weather.getTemp());
                                //小模式
                                if (SPUtil.getMiniMode(mContext)) {
                                    // Mini mode hides the temperature view and puts the
                                    // temperature in the city-name view instead, so only one text
                                    // shows.
                                    viewHolder.island_small_weather_txt.setVisibility(View.GONE);
                                    viewHolder.island_small_weather_cityname.setText(weather.getTemp());
                                } else {
                                    viewHolder.island_small_weather_txt.setVisibility(View.VISIBLE);
                                    viewHolder.island_small_weather_cityname.setText(weather.getCity());
                                }
                            }
                        }
                    });
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    if (position >= 0 && position < notifications.size()) {
                        Notification notification = notifications.get(position);
                        notificationListener.onItemClicked(notification);
                        notificationListener.onItemClicked(notification, position);
                    }
                }
            });

            plainNotification = false;
        }

        // Quick launch row: four buttons, each with its own handler, while the row itself gets an
        // empty click listener.
        if (notif.type.equalsIgnoreCase("TYPE_FAST_START")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_fast_start_rl.setVisibility(View.VISIBLE);

            // The four button icons are tinted with the tile colour so they match the rest of the
            // island.
            int color = ((MAccessibilityService) mContext).utils.getTileColor();
            viewHolder.island_small_fast_start_weixin_shao_iv.setBackgroundTintList(ColorStateList.valueOf(color));
            viewHolder.island_small_fast_start_weixin_qcode_iv.setBackgroundTintList(ColorStateList.valueOf(color));
            viewHolder.island_small_fast_start_alipay_shao_iv.setBackgroundTintList(ColorStateList.valueOf(color));
            viewHolder.island_small_fast_start_more_iv.setBackgroundTintList(ColorStateList.valueOf(color));


            viewHolder.island_small_fast_start_weixin_shao_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .repeat(0)
                            .playOn(viewHolder.island_small_fast_start_weixin_shao_iv);
                    PackageManager pm = mContext.getPackageManager();
                    //扫一扫
                    Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
                    // The launch intent is checked both for null and for a matching activity
                    // before any extras are added; either failure shows the error toast.
                    if (intent != null && pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        // Extras and ACTION_VIEW are added to the launch intent for the hard-coded
                        // package; CLEAR_TOP with NEW_TASK is needed to start it from the service.
                        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, R.string.fast_start_weixin_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.fast_start_weixin_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            viewHolder.island_small_fast_start_weixin_qcode_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .repeat(0)
                            .playOn(viewHolder.island_small_fast_start_weixin_qcode_iv);
                    PackageManager pm = mContext.getPackageManager();
                    //微信收款二维码
                    Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
                    if (intent != null && pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        // Same launch intent as the button above, but the scanner flag is false
                        // and a launch-type extra is added instead.
                        intent.putExtra("LauncherUI.From.Scaner.Shortcut", false);
                        intent.putExtra("LauncherUI.Shortcut.LaunchType", "launch_type_offline_wallet");
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, R.string.fast_start_weixin_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.fast_start_weixin_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            viewHolder.island_small_fast_start_alipay_shao_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .repeat(0)
                            .playOn(viewHolder.island_small_fast_start_alipay_shao_iv);
                    try {

                        // Opens a fixed deep-link URI; if no app handles it, startActivity throws
                        // and the catch shows the error toast.
                        Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(mContext, R.string.fast_start_alipay_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            viewHolder.island_small_fast_start_more_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trial check applies only while "ad" is "true" and is_vip is stored as
                    // "false"; taps 0 and 1 raise fast_start_time by one, and a stored count of 2
                    // or more shows the toast, opens AccountCenter and stops.
                    if (T.getSP(mContext, "AD", "ad", "true").equals("true")) {
                        boolean isVip = T.getSP(mContext, "IS_VIP", "is_vip", "false").equals("false");
                        if (isVip) {
                            int fastStartCount = T.intValue(T.getSP(mContext, "FAST_START_TIME", "fast_start_time", "0"), 0);
                            if (fastStartCount >= 2) {
                                Toast.makeText(mContext, R.string.try_over_toast_fast_start, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(mContext, AccountCenter.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                return;
                            } else {
                                T.putSP(mContext, "FAST_START_TIME", "fast_start_time", "" + (fastStartCount + 1));
                            }
                        }
                    }

                    // Once past the trial check, the row's current item goes to the listener, as
                    // with other rows.
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    if (position >= 0 && position < notifications.size()) {
                        Notification notification = notifications.get(position);
                        notificationListener.onItemClicked(notification);
                        notificationListener.onItemClicked(notification, position);
                    }
                }
            });

            // The row itself does nothing on click, so only the four buttons act.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            plainNotification = false;
        }


        // Clock row: one of four clock styles picked by the saved clock island name.
        if (notif.type.equalsIgnoreCase("TYPE_CLOCK_ISLAND")) {
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setVisibility(View.GONE);
            viewHolder.island_small_text_right.setVisibility(View.GONE);
            viewHolder.island_small_clock_island_rl.setVisibility(View.VISIBLE);

            // The values checked are "default", "ios1", "ios2", "flip" and "dianzibiao"; any other
            // value leaves the visibility of these views as the previous bind set them.
            String clockIslandName = SPUtil.getClockIslandName(mContext);
            if (clockIslandName.equals("default")) {
                viewHolder.island_small_clock_island_default_tc.setAlpha(1.0f);
                viewHolder.island_small_clock_island_ios_rl.setVisibility(View.INVISIBLE);
                viewHolder.island_small_clock_island_flip_rl.setVisibility(View.INVISIBLE);
                viewHolder.island_small_clock_island_dianzibiao_rl.setVisibility(View.INVISIBLE);

                int color = ((MAccessibilityService) mContext).utils.getTileColor();
                viewHolder.island_small_clock_island_default_tc.setTextColor(color);
            } else if (clockIslandName.equals("ios1") || clockIslandName.equals("ios2")) {
                // The default TextClock is kept at alpha 0 instead of hidden, so it stays visible
                // to the framework and keeps updating its text, which drives the other styles
                // through the watcher below.
                viewHolder.island_small_clock_island_default_tc.setAlpha(0f);
                viewHolder.island_small_clock_island_ios_rl.setVisibility(View.VISIBLE);
                viewHolder.island_small_clock_island_flip_rl.setVisibility(View.INVISIBLE);
                viewHolder.island_small_clock_island_dianzibiao_rl.setVisibility(View.INVISIBLE);

                if (clockIslandName.equals("ios1")) {
                    // Each pair of digit views gets the same colour with alpha 0x90 for the first
                    // digit and 0xFF for the second; ios1 and ios2 differ only in the colours.
                    viewHolder.island_small_clock_island_ios_tv_1.setTextColor(0x904FA1EB);
                    viewHolder.island_small_clock_island_ios_tv_2.setTextColor(0xFF4FA1EB);
                    viewHolder.island_small_clock_island_ios_tv_3.setTextColor(0x904FA1EB);
                    viewHolder.island_small_clock_island_ios_tv_4.setTextColor(0xFF4FA1EB);
                    viewHolder.island_small_clock_island_ios_tv_5.setTextColor(0x906EDE88);
                    viewHolder.island_small_clock_island_ios_tv_6.setTextColor(0xFF6EDE88);

                } else {
                    viewHolder.island_small_clock_island_ios_tv_1.setTextColor(0x90FE7194);
                    viewHolder.island_small_clock_island_ios_tv_2.setTextColor(0xFFFE7194);
                    viewHolder.island_small_clock_island_ios_tv_3.setTextColor(0x90FE7194);
                    viewHolder.island_small_clock_island_ios_tv_4.setTextColor(0xFFFE7194);
                    viewHolder.island_small_clock_island_ios_tv_5.setTextColor(0x90AB8EFC);
                    viewHolder.island_small_clock_island_ios_tv_6.setTextColor(0xFFAB8EFC);
                }

            } else if (clockIslandName.equals("flip")) {
                viewHolder.island_small_clock_island_default_tc.setAlpha(0f);
                viewHolder.island_small_clock_island_ios_rl.setVisibility(View.INVISIBLE);
                viewHolder.island_small_clock_island_flip_rl.setVisibility(View.VISIBLE);
                viewHolder.island_small_clock_island_dianzibiao_rl.setVisibility(View.INVISIBLE);

                // The flip clock's dividers use the service's background colour, with a 16 dp text
                // size and padding 16.
                int bgColor = ((MAccessibilityService) mContext).utils.getBgColor();
                viewHolder.island_small_clock_island_flip_fcv.setDividerColor(bgColor);
                viewHolder.island_small_clock_island_flip_fcv.setTextSize(T.dpTopx(mContext, 16));
                viewHolder.island_small_clock_island_flip_fcv.setPadding(16);

            } else if (clockIslandName.equals("dianzibiao")) {
                viewHolder.island_small_clock_island_default_tc.setAlpha(0f);
                viewHolder.island_small_clock_island_ios_rl.setVisibility(View.INVISIBLE);
                viewHolder.island_small_clock_island_flip_rl.setVisibility(View.INVISIBLE);
                viewHolder.island_small_clock_island_dianzibiao_rl.setVisibility(View.VISIBLE);
            }

            // A null tag gives the string "null", which marks a TextClock that has no watcher yet;
            // the tag set after adding the watcher stops every rebind of this recycled holder from
            // stacking another one.
            Object tag = viewHolder.island_small_clock_island_default_tc.getTag();
            String tagString = String.valueOf(tag);
            if (T.isBlank(tagString) || tagString.equals("null")) {
                viewHolder.island_small_clock_island_default_tc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The style is read again on each text change, so switching styles takes
                        // effect on the next tick without a new watcher.
                        String clockIslandName = SPUtil.getClockIslandName(mContext);
                        if (clockIslandName.equals("ios1") || clockIslandName.equals("ios2")) {
                            // Digits are read at indices 0, 1, 3, 4, 6 and 7, which assumes text
                            // like "HH:mm:ss" with separators at 2 and 5; for example "09:41:27"
                            // gives 0,9 / 4,1 / 2,7. Shorter text would throw
                            // StringIndexOutOfBoundsException.
                            viewHolder.island_small_clock_island_ios_tv_1.setText(String.valueOf(s.charAt(0)));
                            viewHolder.island_small_clock_island_ios_tv_2.setText(String.valueOf(s.charAt(1)));

                            viewHolder.island_small_clock_island_ios_tv_3.setText(String.valueOf(s.charAt(3)));
                            viewHolder.island_small_clock_island_ios_tv_4.setText(String.valueOf(s.charAt(4)));

                            viewHolder.island_small_clock_island_ios_tv_5.setText(String.valueOf(s.charAt(6)));
                            viewHolder.island_small_clock_island_ios_tv_6.setText(String.valueOf(s.charAt(7)));
                        } else if (clockIslandName.equals("flip")) {
                            // The flip clock is told to run its animation once for each text
                            // change of the hidden clock.
                            viewHolder.island_small_clock_island_flip_fcv.playOnce();
                        } else if (clockIslandName.equals("dianzibiao")) {
                            // The same six digits are rebuilt with colons, so "09:41:27" is shown
                            // unchanged in the digital view.
                            String time = String.valueOf(s.charAt(0)) + String.valueOf(s.charAt(1))
                                    + ":" + String.valueOf(s.charAt(3)) + String.valueOf(s.charAt(4))
                                    + ":" + String.valueOf(s.charAt(6)) + String.valueOf(s.charAt(7));
                            viewHolder.island_small_clock_island_dianzibiao_tv.setText(time);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolder.island_small_clock_island_default_tc.setTag("addTextChangedListener");
            }


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    if (position >= 0 && position < notifications.size()) {
                        Notification notification = notifications.get(position);
                        notificationListener.onItemClicked(notification);
                        notificationListener.onItemClicked(notification, position);
                    }
                }
            });

            plainNotification = false;
        }


        // Runs after all type branches, so any row with showChronometer replaces its icons and
        // text with a running chronometer and an empty click listener.
        if (notif.showChronometer) {
            viewHolder.mChronometer.setVisibility(View.VISIBLE);
            viewHolder.mChronometer.start();
            // Recorded so the next bind skips resetting the base and the timer keeps counting from
            // where it started.
            notif.isChronometerRunning = true;
            viewHolder.island_small_image_left.setVisibility(View.GONE);
            viewHolder.island_small_image_right.setVisibility(View.GONE);
            viewHolder.island_small_text_left.setText("");
            viewHolder.island_small_text_right.setText("");

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            plainNotification = false;
        }


        // Reached only when no type branch and no chronometer branch ran.
        if (plainNotification) {
            // Icon priority is the notification icon, then the sender icon, then the default
            // drawable, and both sides get the same image.
            if (notif.icon != null) {
                viewHolder.island_small_image_left.setImageBitmap(notif.icon);
                viewHolder.island_small_image_right.setImageBitmap(notif.icon);
            } else {
                if (notif.senderIcon != null) {
                    viewHolder.island_small_image_left.setImageBitmap(notif.senderIcon);
                    viewHolder.island_small_image_right.setImageBitmap(notif.senderIcon);
                } else {
                    viewHolder.island_small_image_left.setImageResource(R.drawable.icon_ios_notification);
                    viewHolder.island_small_image_right.setImageResource(R.drawable.icon_ios_notification);
                }
            }

            // With a blank title the row shows the left icon with a message count; with a title it
            // shows the right icon with text on the left.
            if (T.isBlank(String.valueOf(notif.tv_title))) {
                viewHolder.island_small_image_left.setVisibility(View.VISIBLE);
                viewHolder.island_small_image_right.setVisibility(View.GONE);
                // The count is the number of entries in notif.keyMap.
                String size = String.valueOf(notif.keyMap.size());
                if (SPUtil.getMiniMode(mContext)) {
                    viewHolder.island_small_text_left.setVisibility(View.GONE);
                    viewHolder.island_small_text_right.setVisibility(View.VISIBLE);
                    viewHolder.island_small_minimode_notif_count_rl.setVisibility(View.VISIBLE);
                    // Mini mode never shows 0: an empty map shows 1 in the badge, next to the
                    // formatted post time.
                    if (size.equals("0")) size = "1";
                    viewHolder.island_small_minimode_notif_count_text.setText(size);
                    viewHolder.island_small_text_right.setText(((MAccessibilityService) mContext).utils.getFormatedDate(notif.postTime));
                } else {
                    viewHolder.island_small_text_left.setVisibility(View.VISIBLE);
                    viewHolder.island_small_text_right.setVisibility(View.GONE);
                    viewHolder.island_small_minimode_notif_count_rl.setVisibility(View.GONE);
                    // Normal mode appends to the app name either "new message" when the map is
                    // empty or "N new messages", for example 3 entries → "有3条新消息".
                    if (size.equals("0")) {
                        size = "有新消息";
                    } else {
                        size = "有" + size + "条新消息";
                    }
                    viewHolder.island_small_text_left.setText(notif.app_name + size);
                }
            } else {
                viewHolder.island_small_image_left.setVisibility(View.GONE);
                viewHolder.island_small_image_right.setVisibility(View.VISIBLE);
                viewHolder.island_small_text_right.setVisibility(View.GONE);
                if (SPUtil.getMiniMode(mContext)) {
                    // Mini mode replaces the text with the formatted post time; normal mode
                    // prefers tv_text and falls back to tv_title.
                    viewHolder.island_small_text_left.setText(((MAccessibilityService) mContext).utils.getFormatedDate(notif.postTime));
                } else {
                    if (!T.isBlank(String.valueOf(notif.tv_text))) {
                        viewHolder.island_small_text_left.setText(notif.tv_text);
                    } else {
                        viewHolder.island_small_text_left.setText(notif.tv_title);
                    }
                }
            }

            if (notif.showChronometer && notif.category.equalsIgnoreCase("call") && notif.isOngoing) {
                viewHolder.island_small_text_right.setVisibility(View.GONE);
                viewHolder.island_small_image_right.setVisibility(View.GONE);
                viewHolder.island_small_text_right.setText("");

                viewHolder.mLottieAnimationView.setAnimation(R.raw.wave_call01);
                viewHolder.mLottieAnimationView.setVisibility(View.VISIBLE);
                if (!viewHolder.mLottieAnimationView.isAnimating()) {
                    viewHolder.mLottieAnimationView.playAnimation();
                }
            } else if ("MediaStyle".equals(notif.template)) {
                // A media-style notification gets the music wave animation on the right and its
                // image inside the circular view, with the sender icon preferred over the
                // notification icon and the default drawable as the last resort.
                viewHolder.mLottieAnimationView.setAnimation(R.raw.music_wave);
                viewHolder.mLottieAnimationView.setVisibility(View.VISIBLE);
                if (!viewHolder.mLottieAnimationView.isAnimating()) {
                    viewHolder.mLottieAnimationView.playAnimation();
                }

                viewHolder.island_small_image_left.setVisibility(View.GONE);
                viewHolder.island_small_image_left_circle.setVisibility(View.VISIBLE);
                if (notif.senderIcon != null) {
                    viewHolder.island_small_image_left_circle.setImageBitmap(notif.senderIcon);
                } else {
                    if (notif.icon != null) {
                        viewHolder.island_small_image_left_circle.setImageBitmap(notif.icon);
                    } else {
                        viewHolder.island_small_image_left_circle.setImageResource(R.drawable.icon_ios_notification);
                    }
                }

                // In mini mode the title is hidden, leaving just the round image and the wave.
                if (SPUtil.getMiniMode(mContext)) {
                    viewHolder.island_small_text_left.setVisibility(View.GONE);
                } else {
                    viewHolder.island_small_text_left.setVisibility(View.VISIBLE);
                    viewHolder.island_small_text_left.setText(notif.tv_title);
                }
                viewHolder.island_small_text_right.setVisibility(View.GONE);
                viewHolder.island_small_image_right.setVisibility(View.GONE);
            }

            // Plain rows forward clicks the same way as the other clickable rows, resolving the
            // position at click time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    if (position >= 0 && position < notifications.size()) {
                        notificationListener.onItemClicked(notifications.get(position));
                        notificationListener.onItemClicked(notifications.get(position), position);
                    }
                }
            });

        }
    }

    /**
     * Adds nothing beyond the superclass; animations and chronometers on detached rows are not
     * stopped here.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
    }

    /**
     * Holds every view of the shared item layout, so a bind only toggles visibility and content
     * and does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView island_small_image_left;
        public final ImageView island_small_image_left_circle;
        public final TextView island_small_text_left;
        public final LottieAnimationView mLottieAnimationView;

        public final ImageView island_small_image_right;
        public final TextView island_small_text_right;
        public final Chronometer mChronometer;


        //比赛
        public final RelativeLayout island_small_livescore_rl;
        public final TextView island_small_livescore_text;
        public final TextView island_small_livescore_minimode_home_text;
        public final TextView island_small_livescore_minimode_guest_text;

        public final CircleImageView island_small_livescore_home_civ;
        public final CircleImageView island_small_livescore_guest_civ;

        //木鱼
        public final RelativeLayout island_small_woodfish_rl;
        public final TextView island_small_woodfish_gongde;
        public final ImageView island_small_woodfish_xianglu;
        public final ImageView island_small_woodfish_muyu;

        //小模式下通知条数
        public final RelativeLayout island_small_minimode_notif_count_rl;
        public final TextView island_small_minimode_notif_count_text;

        //清理内存
        public final RelativeLayout island_small_clean_rl;
        public final TextView island_small_clean_memory;
        public final TextView island_small_clean_memory_percent;
        public final ProgressBar island_small_clean_pb;

        //todolist
        public final RelativeLayout island_small_todolist_rl;
        public final TextView island_small_todolist_title;
        public final Chronometer island_small_todolist_date;


        //OUO
        public final RelativeLayout island_small_ouo_rl;
        public final ProgressBar island_small_ouo_pb;
        public final GifImageView island_small_ouo_gif;

        //天气
        public final RelativeLayout island_small_weather_rl;
        public final ImageView island_small_weather_icon;
        public final TextView island_small_weather_txt;
        public final TextView island_small_weather_cityname;

        //快速启动
        public final RelativeLayout island_small_fast_start_rl;
        public final RelativeLayout island_small_fast_start_weixin_shao_rl;
        public final RelativeLayout island_small_fast_start_weixin_qcode_rl;
        public final RelativeLayout island_small_fast_start_alipay_shao_rl;
        public final RelativeLayout island_small_fast_start_more_rl;

        public final ImageView island_small_fast_start_weixin_shao_iv;
        public final ImageView island_small_fast_start_weixin_qcode_iv;
        public final ImageView island_small_fast_start_alipay_shao_iv;
        public final ImageView island_small_fast_start_more_iv;

        //时钟岛
        public final RelativeLayout island_small_clock_island_rl;
        public final RelativeLayout island_small_clock_island_ios_rl;
        public final RelativeLayout island_small_clock_island_flip_rl;
        public final RelativeLayout island_small_clock_island_dianzibiao_rl;

        /**
         * Its text changes feed the iOS-style, flip and digital clocks through the TextWatcher
         * added in binding.
         */
        public final TextClock island_small_clock_island_default_tc;
        public final TextView island_small_clock_island_ios_tv_1;
        public final TextView island_small_clock_island_ios_tv_2;
        public final TextView island_small_clock_island_ios_tv_3;
        public final TextView island_small_clock_island_ios_tv_4;
        public final TextView island_small_clock_island_ios_tv_5;
        public final TextView island_small_clock_island_ios_tv_6;

        public final TextView island_small_clock_island_dianzibiao_tv;

        public final FlipClockView island_small_clock_island_flip_fcv;

        private final View mRootLayout;

        /**
         * Each findViewById runs once per inflated view; the fields are final, so every holder
         * stays tied to the layout it was created with.
         */
        public ViewHolder(View view) {
            super(view);
            mRootLayout = view;
            island_small_image_left = view.findViewById(R.id.island_small_left_iv);
            island_small_image_left_circle = view.findViewById(R.id.island_small_left_iv_circle);
            island_small_text_left = view.findViewById(R.id.island_small_text_left);
            mLottieAnimationView = view.findViewById(R.id.right_lottie);

            island_small_image_right = view.findViewById(R.id.island_small_image_right);
            island_small_text_right = view.findViewById(R.id.island_small_text_right);
            mChronometer = view.findViewById(R.id.chronometer);

            island_small_livescore_rl = view.findViewById(R.id.island_small_livescore_rl);
            island_small_livescore_text = view.findViewById(R.id.island_small_livescore_text);
            island_small_livescore_minimode_home_text = view.findViewById(R.id.island_small_livescore_minimode_home_text);
            island_small_livescore_minimode_guest_text = view.findViewById(R.id.island_small_livescore_minimode_guest_text);

            island_small_livescore_home_civ = view.findViewById(R.id.island_small_livescore_home_civ);
            island_small_livescore_guest_civ = view.findViewById(R.id.island_small_livescore_guest_civ);

            //木鱼
            island_small_woodfish_rl = view.findViewById(R.id.island_small_woodfish_rl);
            island_small_woodfish_gongde = view.findViewById(R.id.island_small_woodfish_gongde);
            island_small_woodfish_xianglu = view.findViewById(R.id.island_small_woodfish_xianglu);
            island_small_woodfish_muyu = view.findViewById(R.id.island_small_woodfish_muyu);

            //小模式
            island_small_minimode_notif_count_rl = view.findViewById(R.id.island_small_minimode_notif_count_rl);
            island_small_minimode_notif_count_text = view.findViewById(R.id.island_small_minimode_notif_count_text);

            //清理内存
            island_small_clean_rl = view.findViewById(R.id.island_small_clean_rl);
            island_small_clean_memory = view.findViewById(R.id.island_small_clean_memory);
            island_small_clean_memory_percent = view.findViewById(R.id.island_small_clean_memory_percent);
            island_small_clean_pb = view.findViewById(R.id.island_small_clean_pb);

            //todolist
            island_small_todolist_rl = view.findViewById(R.id.island_small_todolist_rl);
            island_small_todolist_title = view.findViewById(R.id.island_small_todolist_title);
            island_small_todolist_date = view.findViewById(R.id.island_small_todolist_date);

            //OUO
            island_small_ouo_rl = view.findViewById(R.id.island_small_ouo_rl);
            island_small_ouo_pb = view.findViewById(R.id.island_small_ouo_pb);
            island_small_ouo_gif = view.findViewById(R.id.island_small_ouo_gif);

            //天气
            island_small_weather_rl = view.findViewById(R.id.island_small_weather_rl);
            island_small_weather_icon = view.findViewById(R.id.island_small_weather_icon);
            island_small_weather_txt = view.findViewById(R.id.island_small_weather_txt);
            island_small_weather_cityname = view.findViewById(R.id.island_small_weather_cityname);

            //快速启动
            island_small_fast_start_rl = view.findViewById(R.id.island_small_fast_start_rl);
            island_small_fast_start_weixin_shao_rl = view.findViewById(R.id.island_small_fast_start_weixin_shao_rl);
            island_small_fast_start_weixin_qcode_rl = view.findViewById(R.id.island_small_fast_start_weixin_qcode_rl);
            island_small_fast_start_alipay_shao_rl = view.findViewById(R.id.island_small_fast_start_alipay_shao_rl);
            island_small_fast_start_more_rl = view.findViewById(R.id.island_small_fast_start_more_rl);
            island_small_fast_start_weixin_shao_iv = view.findViewById(R.id.island_small_fast_start_weixin_shao_iv);
            island_small_fast_start_weixin_qcode_iv = view.findViewById(R.id.island_small_fast_start_weixin_qcode_iv);
            island_small_fast_start_alipay_shao_iv = view.findViewById(R.id.island_small_fast_start_alipay_shao_iv);
            island_small_fast_start_more_iv = view.findViewById(R.id.island_small_fast_start_more_iv);

            //时钟岛
            island_small_clock_island_rl = view.findViewById(R.id.island_small_clock_island_rl);
            island_small_clock_island_ios_rl = view.findViewById(R.id.island_small_clock_island_ios_rl);
            island_small_clock_island_flip_rl = view.findViewById(R.id.island_small_clock_island_flip_rl);
            island_small_clock_island_dianzibiao_rl = view.findViewById(R.id.island_small_clock_island_dianzibiao_rl);
            island_small_clock_island_default_tc = view.findViewById(R.id.island_small_clock_island_default_tc);
            island_small_clock_island_ios_tv_1 = view.findViewById(R.id.island_small_clock_island_ios_tv_1);
            island_small_clock_island_ios_tv_2 = view.findViewById(R.id.island_small_clock_island_ios_tv_2);
            island_small_clock_island_ios_tv_3 = view.findViewById(R.id.island_small_clock_island_ios_tv_3);
            island_small_clock_island_ios_tv_4 = view.findViewById(R.id.island_small_clock_island_ios_tv_4);
            island_small_clock_island_ios_tv_5 = view.findViewById(R.id.island_small_clock_island_ios_tv_5);
            island_small_clock_island_ios_tv_6 = view.findViewById(R.id.island_small_clock_island_ios_tv_6);

            island_small_clock_island_dianzibiao_tv = view.findViewById(R.id.island_small_clock_island_dianzibiao_tv);

            island_small_clock_island_flip_fcv = view.findViewById(R.id.island_small_clock_island_flip_fcv);
        }
    }
}
