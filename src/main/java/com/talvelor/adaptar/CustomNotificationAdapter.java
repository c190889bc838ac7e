/*
 * RecyclerView adapter of the big (expanded) island. The service keeps exactly one item in its
 * list, the one tapped on the small island, and gives the card the height its type needs. Each
 * kind of item has its own layout:
 *   - a posted notification: app icon, app name and time, title, text, large icon and one button
 *     per action (notification_list_items; notification_call_items for an ongoing call in the
 *     iPhone call design). A tap on the card sends the notification's content intent, a tap on a
 *     button its action's intent; both close the island.
 *   - a MediaStyle notification: album art, title, artist, a progress bar with position and
 *     duration, and previous / play-pause / next buttons working on the app's media session
 *     (notification_island_big_music). updateMediaProgress() redraws the progress.
 *   - the widget items, with the content the small island shows for them: charging, live score,
 *     upcoming to-dos, weather, recently used apps (fast start) and the clock.
 * The context must be the MAccessibilityService, like in CustomNotificationIconAdapter.
 */
package com.talvelor.adaptar;

import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.clock.FlipClockView;
import cn.com.jalrenia.issland.faststart.FastStart;
import cn.com.jalrenia.issland.faststart.FastStartAdapter;
import cn.com.jalrenia.issland.util.MediaUtil;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.weather.Weather;
import cn.com.jalrenia.issland.weather.WeatherListener;
import cn.com.jalrenia.issland.weather.WeatherService;
import cn.com.jalrenia.issland.weather.WeatherUtil;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.talvelor.entity.Notification;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationListener;
import com.talvelor.services.NotificationService;
import com.talvelor.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Maps each item of the shared list to one of nine view types and binds it. getItemViewType picks
 * the type from the item, onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder dispatches on the holder's class. Posted notifications, calls, media, charging
 * and live score are drawn from the item's own fields. The to-do, weather, fast start and clock
 * cards ignore the item and load their own data when bound. The last media holder is kept so the
 * service can redraw its progress later.
 */
public class CustomNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The values only need to differ from each other, since getItemViewType and onCreateViewHolder
     * compare against the same constants. VIEW_NOTIFICATION and VIEW_CALL both produce a
     * NotificationHolder, so they are bound the same way and differ only in the layout inflated.
     */
    static final int VIEW_NOTIFICATION = 0;
    static final int VIEW_CALL = 1;
    static final int VIEW_MEDIA = 2;
    static final int VIEW_CHARGING = 3;
    static final int VIEW_LIVESCORE = 4;
    static final int VIEW_TODOLIST = 5;
    static final int VIEW_WEATHER = 6;
    static final int VIEW_FAST_START = 7;
    static final int VIEW_CLOCK_ISLAND = 8;

    /** At most this many recently used apps are offered by fast start. */
    static final int FAST_START_MAX = 10;

    /**
     * The same list object the constructor received; the adapter does not copy it. After the
     * caller changes its contents it must notify the adapter before the RecyclerView lays out
     * again.
     */
    public ArrayList<Notification> notifications;
    /**
     * Must be the MAccessibilityService: utils() and closeIsland() cast it to that class, so any
     * other Context throws ClassCastException on the first bind or tap.
     */
    private Context mContext;
    public NotificationListener notificationListener;

    /** The media card last bound and its item, redrawn by updateMediaProgress(). */
    private MediaHolder mediaHolder;
    /**
     * Set together with mediaHolder in bindMedia and never cleared in this class, so both keep
     * pointing at the last media card bound.
     */
    private Notification mediaNotification;

    /**
     * Stores the three references as given; nothing is read or bound until the RecyclerView asks.
     */
    public CustomNotificationAdapter(Context context, ArrayList<Notification> notifications, NotificationListener notificationListener) {
        this.mContext = context;
        this.notifications = notifications;
        this.notificationListener = notificationListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView shows nothing. getItemViewType and
        // onBindViewHolder index the list directly, so they are only called with a non-null list.
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so a MediaStyle template wins over any type string.
        // "MediaStyle".equals(...) accepts a null template, but each later check calls equals on
        // notif.type and so needs a non-null type.
        Notification notif = notifications.get(position);
        if ("MediaStyle".equals(notif.template)) return VIEW_MEDIA;
        if (notif.type.equals("CAT_CHARGING")) return VIEW_CHARGING;
        if (notif.type.equals("TYPE_LIVESCORE")) return VIEW_LIVESCORE;
        if (notif.type.equals("TYPE_TODOLIST")) return VIEW_TODOLIST;
        if (notif.type.equals("TYPE_WEATHER")) return VIEW_WEATHER;
        if (notif.type.equals("TYPE_FAST_START")) return VIEW_FAST_START;
        if (notif.type.equals("TYPE_CLOCK_ISLAND")) return VIEW_CLOCK_ISLAND;
        // The same rule the service uses for the 90sp call card.
        if (!notif.isLocal && "call".equalsIgnoreCase(notif.category) && notif.isOngoing && notif.useIphoneCallDesign) {
            return VIEW_CALL;
        }
        return VIEW_NOTIFICATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built from mContext rather than parent.getContext(), so the layouts are
        // inflated with the service's context and theme.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEW_CALL) {
            // Passing parent with attachToRoot false gives the view layout params from the
            // RecyclerView without adding it; the RecyclerView attaches the holder's view itself.
            return new NotificationHolder(inflater.inflate(R.layout.notification_call_items, parent, false));
        }
        if (viewType == VIEW_MEDIA) {
            return new MediaHolder(inflater.inflate(R.layout.notification_island_big_music, parent, false));
        }
        if (viewType == VIEW_CHARGING) {
            return new ChargingHolder(inflater.inflate(R.layout.notification_island_big_charging, parent, false));
        }
        if (viewType == VIEW_LIVESCORE) {
            return new LiveScoreHolder(inflater.inflate(R.layout.notification_livescore_items, parent, false));
        }
        if (viewType == VIEW_TODOLIST) {
            return new ToDoListHolder(inflater.inflate(R.layout.notification_island_big_todolist, parent, false));
        }
        if (viewType == VIEW_WEATHER) {
            return new WeatherHolder(inflater.inflate(R.layout.notification_island_big_weather, parent, false));
        }
        if (viewType == VIEW_FAST_START) {
            return new FastStartHolder(inflater.inflate(R.layout.notification_island_big_fast_start, parent, false));
        }
        if (viewType == VIEW_CLOCK_ISLAND) {
            return new ClockIslandHolder(inflater.inflate(R.layout.notification_island_big_clock_island, parent, false));
        }
        // Reached for VIEW_NOTIFICATION and for any view type not matched above.
        return new NotificationHolder(inflater.inflate(R.layout.notification_list_items, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by view type. This works because each class belongs
        // to one type, except NotificationHolder, which serves both the call layout and the plain
        // one. The to-do, weather, fast start and clock binders take no item.
        Notification notif = notifications.get(position);
        if (holder instanceof MediaHolder) {
            bindMedia((MediaHolder) holder, notif);
        } else if (holder instanceof ChargingHolder) {
            bindCharging((ChargingHolder) holder, notif);
        } else if (holder instanceof LiveScoreHolder) {
            bindLiveScore((LiveScoreHolder) holder, notif);
        } else if (holder instanceof ToDoListHolder) {
            bindToDoList((ToDoListHolder) holder);
        } else if (holder instanceof WeatherHolder) {
            bindWeather((WeatherHolder) holder);
        } else if (holder instanceof FastStartHolder) {
            bindFastStart((FastStartHolder) holder);
        } else if (holder instanceof ClockIslandHolder) {
            bindClockIsland((ClockIslandHolder) holder);
        } else {
            bindNotification((NotificationHolder) holder, notif);
        }
    }

    /**
     * Called every second by the service while a media card is open, after it has stored the
     * session's position and duration in the item.
     */
    public void updateMediaProgress() {
        // Nothing has been bound yet, so there is nothing to redraw. The controller is looked up
        // again on each call, so the play / pause icon follows playback that was started or
        // stopped outside the card.
        if (mediaHolder == null || mediaNotification == null) return;
        showMediaProgress(mediaHolder, mediaNotification, getMediaController(mediaNotification));
    }

    private Utils utils() {
        // Reads the service's utils field on each call rather than caching it.
        return ((MAccessibilityService) mContext).utils;
    }

    private void closeIsland() {
        ((MAccessibilityService) mContext).closeFullNotificationIsland();
    }

    private static boolean isEmpty(CharSequence text) {
        // True for null and for any text that T.isBlank rejects. The text is converted with
        // toString() first, so spans are ignored.
        return text == null || T.isBlank(text.toString());
    }

    // ------------------------------------------------------------------------------------------
    // 通知

    private void bindNotification(NotificationHolder holder, Notification notif) {
        // The tile color is read on every bind, so a color change shows the next time a card is
        // bound.
        int color = utils().getTileColor();
        holder.title.setTextColor(color);
        holder.tv_title.setTextColor(color);
        holder.tv_text.setTextColor(color);

        // Icon fallback order: the notification's bitmap, then a local drawable id (0 means none),
        // then the default notification drawable.
        if (notif.icon != null) {
            holder.icon.setImageBitmap(notif.icon);
        } else if (notif.local_left_icon != 0) {
            holder.icon.setImageResource(notif.local_left_icon);
        } else {
            holder.icon.setImageResource(R.drawable.icon_ios_notification);
        }

        // Local items get an empty header line. Other items show the app name and the formatted
        // post time joined by " · ".
        if (notif.isLocal) {
            holder.title.setText("");
        } else {
            holder.title.setText(notif.app_name + " · " + utils().getFormatedDate(notif.postTime));
        }
        holder.tv_title.setText(notif.tv_title);
        // The expanded text is preferred when the app gave one.
        if (!isEmpty(notif.bigText)) {
            holder.tv_text.setText(notif.bigText);
        } else {
            holder.tv_text.setText(notif.tv_text);
        }

        // GONE rather than INVISIBLE, so the layout closes the space when there is no sender icon.
        if (notif.senderIcon != null) {
            holder.civ_senderIcon.setVisibility(View.VISIBLE);
            holder.civ_senderIcon.setImageBitmap(notif.senderIcon);
        } else {
            holder.civ_senderIcon.setVisibility(View.GONE);
        }

        // Holders are recycled. Without clearing the container first, the buttons of every earlier
        // bind would stay in it and the new ones would be added after them.
        holder.notification_action_container.removeAllViews();
        if (notif.actions != null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // One button per action, in array order. Each button captures its own action, sends
            // that action's intent and then closes the island.
            for (final android.app.Notification.Action action : notif.actions) {
                TextView button = (TextView) inflater.inflate(R.layout.notification_action_item, holder.notification_action_container, false);
                button.setText(action.title);
                button.setTextColor(color);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPendingIntent(action.actionIntent);
                        closeIsland();
                    }
                });
                holder.notification_action_container.addView(button);
            }
        }
        // The container is hidden when no button was added, whether actions was null or an empty
        // array.
        holder.notification_action_container.setVisibility(holder.notification_action_container.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // The listener captures this bind's item, so a recycled holder always opens the intent of
        // the notification it currently shows.
        if (notif.pendingIntent != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPendingIntent(notif.pendingIntent);
                    closeIsland();
                }
            });
        } else {
            // No content intent: the tap goes on to the island root, which closes the island.
            holder.itemView.setOnClickListener(null);
            // setOnClickListener on an earlier bind made the view clickable, and clearing the
            // listener does not undo that. Without setClickable(false) the card would still take
            // the tap and it would never reach the island root.
            holder.itemView.setClickable(false);
        }
    }

    private void sendPendingIntent(PendingIntent pendingIntent) {
        // A null intent is ignored. A cancelled one is only logged. Callers close the island
        // either way.
        if (pendingIntent == null) return;
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------------------------
    // 音乐

    private void bindMedia(MediaHolder holder, Notification notif) {
        // Remembered so updateMediaProgress() can redraw this card without a new bind.
        mediaHolder = holder;
        mediaNotification = notif;

        int color = utils().getTileColor();
        holder.name.setTextColor(color);
        holder.album.setTextColor(color);
        holder.position.setTextColor(color);
        holder.duration.setTextColor(color);
        // The tint goes on the image views, not on the drawables, so it stays applied when
        // showMediaProgress or a tap swaps the play button's resource.
        holder.previous.setImageTintList(ColorStateList.valueOf(color));
        holder.play.setImageTintList(ColorStateList.valueOf(color));
        holder.next.setImageTintList(ColorStateList.valueOf(color));

        holder.name.setText(notif.tv_title);
        holder.album.setText(notif.tv_text);
        // The artwork uses the sender (large) icon first, then the app icon, then the default
        // drawable. The small icon below falls back straight to the default.
        if (notif.senderIcon != null) {
            holder.img_album.setImageBitmap(notif.senderIcon);
        } else if (notif.icon != null) {
            holder.img_album.setImageBitmap(notif.icon);
        } else {
            holder.img_album.setImageResource(R.drawable.icon_ios_notification);
        }
        if (notif.icon != null) {
            holder.icon.setImageBitmap(notif.icon);
        } else {
            holder.icon.setImageResource(R.drawable.icon_ios_notification);
        }

        // The service refreshes the position from the session every second while the card is open.
        MediaController controller = getMediaController(notif);
        // First draw of the position, duration and play state from the values stored in the item,
        // before the service's first refresh.
        showMediaProgress(holder, notif, controller);

        // Each button looks up the controller at click time instead of capturing the one found at
        // bind, so a session that began or changed after binding is used. With no session the tap
        // does nothing.
        holder.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController controller = getMediaController(notif);
                if (controller != null) controller.getTransportControls().skipToPrevious();
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController controller = getMediaController(notif);
                if (controller == null) return;
                // Toggles on the session's current state. The icon is swapped at once to the state
                // just requested, and the next updateMediaProgress() resets it from the session's
                // real state.
                if (isPlaying(controller)) {
                    controller.getTransportControls().pause();
                    holder.play.setImageResource(R.drawable.music_play);
                } else {
                    controller.getTransportControls().play();
                    holder.play.setImageResource(R.drawable.music_pause);
                }
            }
        });
        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController controller = getMediaController(notif);
                if (controller != null) controller.getTransportControls().skipToNext();
            }
        });
    }

    private void showMediaProgress(MediaHolder holder, Notification notif, MediaController controller) {
        // All values come from the item. The max falls back to 100 when progressMax is 0 or
        // negative, e.g. progressMax 0 with progress 40 fills the bar to 40 of 100.
        holder.pb_music_time.setIndeterminate(notif.progressIndeterminate);
        holder.pb_music_time.setMax(notif.progressMax > 0 ? notif.progressMax : 100);
        holder.pb_music_time.setProgress(notif.progress);
        holder.position.setText(formatMediaTime(notif.position));
        holder.duration.setText(formatMediaTime(notif.duration));
        // The pause icon shows only when a session was found and is playing. No session and every
        // other state show the play icon.
        holder.play.setImageResource(controller != null && isPlaying(controller) ? R.drawable.music_pause : R.drawable.music_play);
    }

    /**
     * The media session of the notification's app (or the first one), or null when there is none
     * or the notification listener is not enabled.
     */
    private MediaController getMediaController(Notification notif) {
        try {
            // getActiveSessions requires the given component to be an enabled notification
            // listener; otherwise it throws SecurityException, which is caught below so the method
            // returns null.
            MediaSessionManager manager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = manager.getActiveSessions(new ComponentName(mContext, NotificationService.class));
            if (controllers != null && controllers.size() > 0) {
                // MediaUtil.pickController chooses from a non-empty list using the item's package.
                // A null or empty list skips it and returns null.
                return MediaUtil.pickController(controllers, notif.pack);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isPlaying(MediaController controller) {
        PlaybackState state = controller.getPlaybackState();
        // Only STATE_PLAYING counts as playing. Paused, buffering, stopped and a missing state all
        // show the play icon.
        return state != null && state.getState() == PlaybackState.STATE_PLAYING;
    }

    /** Milliseconds as m:ss, e.g. 125000 gives "2:05". */
    private static String formatMediaTime(long millis) {
        // Negative times are clamped to 0. Minutes are not wrapped into hours, e.g. 3725000 ms
        // gives 3725 s, and 3725 / 60 = 62 with 3725 % 60 = 5, so the text is "62:05".
        if (millis < 0) millis = 0;
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    // ------------------------------------------------------------------------------------------
    // 充电

    private void bindCharging(ChargingHolder holder, Notification notif) {
        // The state text takes the tile color and the level text takes the item's own color. The
        // icon and the bar read the battery through utils() at bind time, not from the item.
        int color = utils().getTileColor();
        holder.charging_state.setTextColor(color);
        holder.charging_battery_level_1.setTextColor(notif.color);
        holder.charging_state.setText(notif.tv_title);
        holder.charging_battery_level_1.setText(notif.tv_text);
        holder.charging_state_icon.setImageResource(utils().getBatteryImage());
        holder.charging_progress.setProgress(utils().getBatteryLevel());
    }

    // ------------------------------------------------------------------------------------------
    // 比赛

    private void bindLiveScore(LiveScoreHolder holder, Notification notif) {
        int color = utils().getTileColor();
        holder.association.setTextColor(color);
        holder.home_team.setTextColor(color);
        holder.guest_team.setTextColor(color);
        holder.text.setTextColor(color);

        // League and time are joined with one space. The logo bitmaps are set as they are; a null
        // bitmap clears the image view.
        holder.association.setText(notif.association + " " + notif.time);
        holder.home_team.setText(notif.homeTeam);
        holder.guest_team.setText(notif.guestTeam);
        holder.text.setText(notif.score);
        holder.home_iv.setImageBitmap(notif.homeLogoBmp);
        holder.guest_iv.setImageBitmap(notif.guestLogoBmp);
    }

    // ------------------------------------------------------------------------------------------
    // 待办

    /**
     * Lists the coming to-dos from the local datastore, soonest first; the first one is the one the
     * small island counts down to.
     */
    private void bindToDoList(ToDoListHolder holder) {
        // The layout manager is set on each bind, while the list itself arrives later through the
        // background query.
        holder.rv.setLayoutManager(new LinearLayoutManager(mContext));
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ToDoList");
        // Reads only the local datastore, with no network request. The filter drops to-dos already
        // due, and the sort puts the soonest due date first.
        query.fromLocalDatastore();
        query.orderByAscending("todoDate");
        query.whereGreaterThan("todoDate", T.getNow());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On an error or a null result the inner RecyclerView keeps whatever adapter it
                // had before.
                if (e == null && objects != null) {
                    holder.rv.setAdapter(new ToDoItemAdapter(objects));
                }
            }
        });
    }

    /**
     * Shows the fetched ParseObjects in query order, one row each, without copying the list.
     */
    class ToDoItemAdapter extends RecyclerView.Adapter<ToDoItemHolder> {
        List<ParseObject> list;

        ToDoItemAdapter(List<ParseObject> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public ToDoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToDoItemHolder(LayoutInflater.from(mContext).inflate(R.layout.notification_island_big_todolist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ToDoItemHolder holder, int position) {
            ParseObject object = list.get(position);
            // Colors are applied per row, so every row follows the current tile color.
            int color = utils().getTileColor();
            holder.title.setTextColor(color);
            holder.date_tv.setTextColor(color);
            holder.date_cm.setTextColor(color);

            Date todoDate = object.getDate("todoDate");
            holder.title.setText(object.getString("title"));
            holder.date_tv.setText(DateFormatUtils.long2Str(todoDate.getTime(), true));

            // Same countdown as the small island: the base is the due time in wall-clock
            // milliseconds and every tick writes the time left.
            holder.date_cm.stop();
            holder.date_cm.setBase(todoDate.getTime());
            // Because the base is wall-clock time rather than elapsedRealtime, the text the
            // Chronometer works out for itself is not used. The tick listener overwrites it on
            // every tick.
            holder.date_cm.setCountDown(true);
            holder.date_cm.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long differLong = chronometer.getBase() - System.currentTimeMillis();
                    // Once the due time has passed, the countdown stops and shows the finished
                    // string. Otherwise the time left is formatted, e.g. 90000 ms left is passed
                    // to T.dateToDayHourMinSec(90000).
                    if (differLong <= 0) {
                        chronometer.stop();
                        chronometer.setText(R.string.todolist_time_finish);
                    } else {
                        chronometer.setText(T.dateToDayHourMinSec(differLong));
                    }
                }
            });
            // Written before start() so the row shows the time left at once instead of waiting for
            // the first tick.
            holder.date_cm.setText(T.dateToDayHourMinSec(todoDate.getTime() - System.currentTimeMillis()));
            holder.date_cm.start();
        }
    }

    /**
     * Views of one to-do row, looked up once when the row is created.
     */
    static class ToDoItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date_tv;
        final Chronometer date_cm;

        ToDoItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_island_big_todolist_item_title);
            date_tv = view.findViewById(R.id.notification_island_big_todolist_item_date_tv);
            date_cm = view.findViewById(R.id.notification_island_big_todolist_item_date_cm);
        }
    }

    /**
     * A row of cards whose items may arrive while the big island still opens: they are measured again at each
     * layout, not kept at the small card's height.
     */
    private LinearLayoutManager horizontalRows() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setMeasurementCacheEnabled(false);
        return layoutManager;
    }

    // ------------------------------------------------------------------------------------------
    // 天气

    private void bindWeather(WeatherHolder holder) {
        // Colors are set first because the fetch result arrives later and only replaces text,
        // icons and the day list.
        int color = utils().getTileColor();
        holder.cityname.setTextColor(color);
        holder.report_time.setTextColor(color);
        holder.cityicon.setBackgroundTintList(ColorStateList.valueOf(color));
        holder.rv.setLayoutManager(horizontalRows());

        // City code and name come from shared preferences with "" as the default. The name is
        // shown at once, before the fetch answers.
        String weather_city_code = T.getSP(mContext, "WEATHER_CITY_CODE", "weather_city_code", "");
        String weather_city_name = T.getSP(mContext, "WEATHER_CITY_NAME", "weather_city_name", "");
        holder.cityname.setText(weather_city_name);

        // A new WeatherService is created on every bind. Its answer is drawn into this holder
        // whenever onFinish runs.
        WeatherService service = new WeatherService(mContext);
        service.setWeatherListener(weather_city_code, weather_city_name, new WeatherListener() {
            @Override
            public void onFinish(List<Weather> weatherList) {
                // WeatherService answers on the main thread. An empty list (a failed fetch) leaves the city name
                // with the error in place of the earlier card's icon, report time and days.
                if (weatherList.size() > 0) {
                    Weather today = weatherList.get(0);
                    // The background tint set above stays in force when the icon resource changes,
                    // so the new icon is tinted too.
                    holder.cityicon.setBackgroundResource(WeatherUtil.getWeatherIconByName(today.getWeather()));
                    // The city name and today's temperature replace the name-only text set at
                    // bind.
                    holder.cityname.setText(today.getCity() + " " + today.getTemp());
                    holder.report_time.setText(today.getReportTime());
                    holder.rv.setAdapter(new WeatherItemAdapter(weatherList));
                } else {
                    holder.cityicon.setBackground(null);
                    holder.report_time.setText(R.string.weather_service_error);
                    holder.rv.setAdapter(null);
                }
            }
        });
    }

    /**
     * One column per forecast day, today first: date, weather icon, weather with temperature, wind.
     */
    class WeatherItemAdapter extends RecyclerView.Adapter<WeatherItemHolder> {
        /**
         * The forecast list as WeatherService delivered it, not copied; position 0 is the same
         * entry the header uses.
         */
        List<Weather> list;

        WeatherItemAdapter(List<Weather> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public WeatherItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WeatherItemHolder(LayoutInflater.from(mContext).inflate(R.layout.notification_island_big_weather_item, parent, false));
        }

        @Override
        public void onBindViewHolder(WeatherItemHolder holder, int position) {
            Weather weather = list.get(position);
            int color = utils().getTileColor();
            holder.date.setTextColor(color);
            holder.weather.setTextColor(color);
            holder.wind.setTextColor(color);
            // The tint list is set on the view, so it also covers the background resource set a
            // few lines later.
            holder.weather_iv.setBackgroundTintList(ColorStateList.valueOf(color));

            holder.date.setText(weather.getDate());
            holder.weather_iv.setBackgroundResource(WeatherUtil.getWeatherIconByName(weather.getWeather()));
            holder.weather.setText(weather.getWeather() + " " + weather.getTemp());
            holder.wind.setText(weather.getWind());
        }
    }

    /**
     * Views of one forecast column, looked up once when the column is created.
     */
    static class WeatherItemHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final ImageView weather_iv;
        final TextView weather;
        final TextView wind;

        WeatherItemHolder(View view) {
            super(view);
            date = view.findViewById(R.id.notification_island_big_weather_item_date);
            weather_iv = view.findViewById(R.id.notification_island_big_weather_item_weather_iv);
            weather = view.findViewById(R.id.notification_island_big_weather_item_weather);
            wind = view.findViewById(R.id.notification_island_big_weather_item_wind);
        }
    }

    // ------------------------------------------------------------------------------------------
    // 快速启动

    /**
     * Offers the apps used most recently (from usage stats, which need usage access) as a row of
     * launchers; the rows are FastStartAdapter's.
     */
    private void bindFastStart(FastStartHolder holder) {
        // The spinner stays visible from bind until the background lookup posts its result.
        holder.recent_title.setTextColor(utils().getTileColor());
        holder.rv.setLayoutManager(horizontalRows());
        holder.loading.setVisibility(View.VISIBLE);
        // Usage stats and package lookups run on a plain thread. post() hands the result to the UI
        // thread, where the views may be changed.
        new Thread() {
            @Override
            public void run() {
                final List<FastStart> list = getRecentApps();
                holder.rv.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.loading.setVisibility(View.GONE);
                        // A new FastStartAdapter is set even when the list is empty, which leaves
                        // the row blank.
                        holder.rv.setAdapter(new FastStartAdapter(mContext, list));
                    }
                });
            }
        }.start();
    }

    /**
     * Launchable apps used in the last 24 hours, latest first, without this app.
     */
    private List<FastStart> getRecentApps() {
        // Filled in order of last use. Without usage access the system returns no stats, so the
        // result is empty.
        List<FastStart> list = new ArrayList<>();
        UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // A window of 24 * 60 * 60 * 1000L = 86,400,000 ms ending now, queried in daily buckets.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000L, now);
        if (stats == null) return list;
        // Sorted so the most recently used entries come first. The first entry kept for a package
        // is therefore its latest use.
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        PackageManager pm = mContext.getPackageManager();
        // Daily buckets can list the same package more than once; this set keeps only its first,
        // most recent, entry.
        Set<String> added = new HashSet<>();
        for (UsageStats usageStats : stats) {
            String pkg = usageStats.getPackageName();
            // Stops after FAST_START_MAX, i.e. 10 apps. The check comes before the filters, so
            // skipped packages do not count.
            if (list.size() >= FAST_START_MAX) break;
            // Skips this app itself, packages already added, and entries with no recorded use.
            if (pkg.equals(mContext.getPackageName()) || added.contains(pkg) || usageStats.getLastTimeUsed() <= 0) continue;
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            // Packages without a launcher intent cannot be started from the row, so they are left
            // out.
            if (launch == null) continue;
            try {
                String name = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
                list.add(new FastStart(name, pm.getApplicationIcon(pkg), pkg));
                added.add(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // 时钟岛

    /**
     * The clock in the style chosen for the clock island, larger, with today's date. As on the
     * small island the hidden TextClock (format HH:mm:ss) drives the iOS, flip and dianzibiao
     * styles through a text watcher.
     */
    private void bindClockIsland(ClockIslandHolder holder) {
        // The date is the FULL date format of the default locale. It is set once per bind and does
        // not change if the card stays open past midnight.
        int color = utils().getTileColor();
        holder.date.setTextColor(color);
        holder.date.setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()));

        // The style name is read from SPUtil on each bind and decides which clock layout is
        // visible.
        String clockIslandName = SPUtil.getClockIslandName(mContext);
        holder.default_tc.setTextColor(color);
        // The TextClock stays VISIBLE with alpha 0 instead of being hidden, so it keeps updating
        // its text and feeding the watcher for the other styles.
        holder.default_tc.setAlpha(clockIslandName.equals("default") ? 1.0f : 0f);
        // The unused layouts are INVISIBLE rather than GONE, so they keep their space and the card
        // keeps its size whichever style is shown.
        holder.ios_rl.setVisibility(clockIslandName.equals("ios1") || clockIslandName.equals("ios2") ? View.VISIBLE : View.INVISIBLE);
        holder.flip_rl.setVisibility(clockIslandName.equals("flip") ? View.VISIBLE : View.INVISIBLE);
        holder.dianzibiao_rl.setVisibility(clockIslandName.equals("dianzibiao") ? View.VISIBLE : View.INVISIBLE);
        holder.dianzibiao_tv.setTextColor(color);

        if (clockIslandName.equals("ios1")) {
            // Fixed colors for the six digit views of this style, one per digit.
            holder.ios_tv[0].setTextColor(0x904FA1EB);
            holder.ios_tv[1].setTextColor(0xFF4FA1EB);
            holder.ios_tv[2].setTextColor(0x904FA1EB);
            holder.ios_tv[3].setTextColor(0xFF4FA1EB);
            holder.ios_tv[4].setTextColor(0x906EDE88);
            holder.ios_tv[5].setTextColor(0xFF6EDE88);
        } else if (clockIslandName.equals("ios2")) {
            holder.ios_tv[0].setTextColor(0x90FE7194);
            holder.ios_tv[1].setTextColor(0xFFFE7194);
            holder.ios_tv[2].setTextColor(0x90FE7194);
            holder.ios_tv[3].setTextColor(0xFFFE7194);
            holder.ios_tv[4].setTextColor(0x90AB8EFC);
            holder.ios_tv[5].setTextColor(0xFFAB8EFC);
        } else if (clockIslandName.equals("flip")) {
            // The flip clock's divider uses the background color, its text is 28 dp converted to
            // pixels, and its padding is 24.
            holder.flip_fcv.setDividerColor(utils().getBgColor());
            holder.flip_fcv.setTextSize(T.dpTopx(mContext, 28));
            holder.flip_fcv.setPadding(24);
        }

        // The watcher is added once per holder; the tag marks it.
        if (holder.default_tc.getTag() == null) {
            holder.default_tc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The style is read again on every change rather than taken from the bind, so
                    // the single watcher follows a style chosen after it was added.
                    String clockIslandName = SPUtil.getClockIslandName(mContext);
                    if (clockIslandName.equals("ios1") || clockIslandName.equals("ios2")) {
                        // In HH:mm:ss the digits sit at indexes 0, 1, 3, 4, 6 and 7, and the
                        // colons at 2 and 5 are skipped. E.g. "09:41:07" gives 0, 9, 4, 1, 0, 7.
                        holder.ios_tv[0].setText(String.valueOf(s.charAt(0)));
                        holder.ios_tv[1].setText(String.valueOf(s.charAt(1)));
                        holder.ios_tv[2].setText(String.valueOf(s.charAt(3)));
                        holder.ios_tv[3].setText(String.valueOf(s.charAt(4)));
                        holder.ios_tv[4].setText(String.valueOf(s.charAt(6)));
                        holder.ios_tv[5].setText(String.valueOf(s.charAt(7)));
                    } else if (clockIslandName.equals("flip")) {
                        // Plays one flip for each text change of the TextClock.
                        holder.flip_fcv.playOnce();
                    } else if (clockIslandName.equals("dianzibiao")) {
                        // Characters 0 to 7 are the whole HH:mm:ss text.
                        holder.dianzibiao_tv.setText(s.subSequence(0, 8));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            holder.default_tc.setTag("addTextChangedListener");
        }
    }

    // ------------------------------------------------------------------------------------------
    // ViewHolders

    /**
     * notification_list_items and notification_call_items share these ids.
     */
    static class NotificationHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView tv_title;
        final TextView tv_text;
        final ImageView civ_senderIcon;
        final LinearLayout notification_action_container;

        NotificationHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            tv_title = view.findViewById(R.id.tv_title);
            tv_text = view.findViewById(R.id.tv_text);
            civ_senderIcon = view.findViewById(R.id.civ_senderIcon);
            notification_action_container = view.findViewById(R.id.notification_action_container);
        }
    }

    /**
     * Looked up once per holder. bindMedia stores the holder itself so updateMediaProgress() can
     * reach these views between binds.
     */
    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView img_album;
        final ImageView icon;
        final TextView name;
        final TextView album;
        final ProgressBar pb_music_time;
        final TextView position;
        final TextView duration;
        final ImageView previous;
        final ImageView play;
        final ImageView next;

        MediaHolder(View view) {
            super(view);
            img_album = view.findViewById(R.id.island_big_music_img_album);
            icon = view.findViewById(R.id.island_big_music_icon);
            name = view.findViewById(R.id.island_big_music_tv_music_name);
            album = view.findViewById(R.id.island_big_music_tv_music_album);
            pb_music_time = view.findViewById(R.id.island_big_music_pb_music_time);
            position = view.findViewById(R.id.island_big_music_tv_music_position);
            duration = view.findViewById(R.id.island_big_music_tv_music_duration);
            previous = view.findViewById(R.id.island_big_music_bt_music_previous);
            play = view.findViewById(R.id.island_big_music_bt_music_play);
            next = view.findViewById(R.id.island_big_music_bt_music_next);
        }
    }

    /**
     * Views of the charging card; bindCharging fills all four on each bind.
     */
    static class ChargingHolder extends RecyclerView.ViewHolder {
        final ImageView charging_state_icon;
        final TextView charging_state;
        final TextView charging_battery_level_1;
        final ProgressBar charging_progress;

        ChargingHolder(View view) {
            super(view);
            charging_state_icon = view.findViewById(R.id.charging_state_icon);
            charging_state = view.findViewById(R.id.charging_state);
            charging_battery_level_1 = view.findViewById(R.id.charging_battery_level_1);
            charging_progress = view.findViewById(R.id.charging_progress);
        }
    }

    /**
     * Views of the live score card: league line, the two teams with their logos, and the score
     * text between them.
     */
    static class LiveScoreHolder extends RecyclerView.ViewHolder {
        final TextView association;
        final ImageView home_iv;
        final TextView home_team;
        final TextView text;
        final TextView guest_team;
        final ImageView guest_iv;

        LiveScoreHolder(View view) {
            super(view);
            association = view.findViewById(R.id.island_big_livescore_association);
            home_iv = view.findViewById(R.id.island_big_livescore_home_iv);
            home_team = view.findViewById(R.id.island_big_livescore_home_team);
            text = view.findViewById(R.id.island_big_livescore_text);
            guest_team = view.findViewById(R.id.island_big_livescore_guest_team);
            guest_iv = view.findViewById(R.id.island_big_livescore_guest_iv);
        }
    }

    static class ToDoListHolder extends RecyclerView.ViewHolder {
        final RecyclerView rv;

        ToDoListHolder(View view) {
            super(view);
            rv = view.findViewById(R.id.island_big_todolist_rv);
        }
    }

    /**
     * The header (icon, city, report time) and the horizontal row of forecast days.
     */
    static class WeatherHolder extends RecyclerView.ViewHolder {
        final ImageView cityicon;
        final TextView cityname;
        final TextView report_time;
        final RecyclerView rv;

        WeatherHolder(View view) {
            super(view);
            cityicon = view.findViewById(R.id.island_big_weather_cityicon);
            cityname = view.findViewById(R.id.island_big_weather_cityname);
            report_time = view.findViewById(R.id.island_big_weather_report_time);
            rv = view.findViewById(R.id.island_big_weather_rv);
        }
    }

    /**
     * The loading view is shown during the background lookup in bindFastStart and hidden when the
     * row is filled.
     */
    static class FastStartHolder extends RecyclerView.ViewHolder {
        final TextView recent_title;
        final RecyclerView rv;
        final View loading;

        FastStartHolder(View view) {
            super(view);
            recent_title = view.findViewById(R.id.island_big_fast_start_recent_title);
            rv = view.findViewById(R.id.island_big_fast_start_rv);
            loading = view.findViewById(R.id.island_big_fast_start_loading);
        }
    }

    static class ClockIslandHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextClock default_tc;
        final RelativeLayout ios_rl;
        final RelativeLayout flip_rl;
        final RelativeLayout dianzibiao_rl;
        /**
         * Index i holds the i-th digit of HH:mm:ss with the colons left out: 0 and 1 are hours, 2
         * and 3 minutes, 4 and 5 seconds.
         */
        final TextView[] ios_tv = new TextView[6];
        final TextView dianzibiao_tv;
        final FlipClockView flip_fcv;

        ClockIslandHolder(View view) {
            super(view);
            date = view.findViewById(R.id.island_big_clock_island_date);
            default_tc = view.findViewById(R.id.island_big_clock_island_default_tc);
            ios_rl = view.findViewById(R.id.island_big_clock_island_ios_rl);
            flip_rl = view.findViewById(R.id.island_big_clock_island_flip_rl);
            dianzibiao_rl = view.findViewById(R.id.island_big_clock_island_dianzibiao_rl);
            ios_tv[0] = view.findViewById(R.id.island_big_clock_island_ios_tv_1);
            ios_tv[1] = view.findViewById(R.id.island_big_clock_island_ios_tv_2);
            ios_tv[2] = view.findViewById(R.id.island_big_clock_island_ios_tv_3);
            ios_tv[3] = view.findViewById(R.id.island_big_clock_island_ios_tv_4);
            ios_tv[4] = view.findViewById(R.id.island_big_clock_island_ios_tv_5);
            ios_tv[5] = view.findViewById(R.id.island_big_clock_island_ios_tv_6);
            dianzibiao_tv = view.findViewById(R.id.island_big_clock_island_dianzibiao_tv);
            flip_fcv = view.findViewById(R.id.island_big_clock_island_flip_fcv);
        }
    }
}
