/*
 * One island item. Items built from a posted notification (the 34-argument constructor) carry its
 * content and keys; the other constructors build the local widget items (charging, silent, earbuds,
 * lock screen, live score, wood fish, ...), which have no key and cannot be dismissed. Every field
 * is public and read or written directly by the service and the adapters.
 */
package com.talvelor.entity;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Notification {

    /**
     * The type every item from the notification listener gets. The adapters branch on the widget
     * types, so a posted notification must never carry one of those names, and never null.
     */
    public static final String TYPE_NOTIFICATION = "TYPE_NOTIFICATION";

    public String type;
    public boolean isLocal;

    // 本地岛屿
    public int local_left_icon;
    public int color;
    public CharSequence tv_title;
    public CharSequence tv_text;

    // 比赛
    public String association;
    public String time;
    public String score;
    public String homeTeam;
    public String guestTeam;
    public String link;
    public Bitmap homeLogoBmp;
    public Bitmap guestLogoBmp;

    // 系统通知
    public String id;
    public Bitmap icon;
    public Bitmap senderIcon;
    public Bitmap picture;
    public int count;
    public String pack;
    public long postTime;
    public PendingIntent pendingIntent;
    public ArrayList<android.app.Notification.Action> actions;
    public CharSequence bigText;
    public String app_name;
    public boolean isClearable;
    public String groupKey;
    public String key;
    public boolean isGroupConversation;
    public boolean isAppGroup;
    public boolean isGroup;
    public boolean isOngoing;
    public String tag;
    public int uId;
    public String template;
    public CharSequence substName;
    public CharSequence subText;
    public CharSequence titleBig;
    public CharSequence info_text;
    public CharSequence summaryText;
    public String category;
    public boolean useIphoneCallDesign;

    /** Children of a group summary, by their key. */
    public Map<String, Notification> keyMap = new LinkedHashMap<>();

    // 进度 / 音乐
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public long duration;
    public long position;

    // 计时
    public boolean showChronometer;
    public boolean isChronometerRunning;

    /**
     * A local widget item with nothing but its type (wood fish, clean, to-do list, ouo, weather,
     * fast start, clock island).
     */
    public Notification(String type) {
        this.type = type;
        this.isLocal = true;
    }

    /**
     * A local item with a left icon (silent, vibrate, lock screen) or none (charging, earbuds).
     * The callers always pass 0 as the count.
     */
    public Notification(String type, int leftIconRes, int count) {
        this.type = type;
        this.local_left_icon = leftIconRes;
        this.count = count;
        this.isLocal = true;
    }

    /**
     * The local live-score item.
     */
    public Notification(String type, String association, String time, String score, String homeTeam,
                        String guestTeam, String link, Bitmap homeLogoBmp, Bitmap guestLogoBmp) {
        this.type = type;
        this.association = association;
        this.time = time;
        this.score = score;
        this.homeTeam = homeTeam;
        this.guestTeam = guestTeam;
        this.link = link;
        this.homeLogoBmp = homeLogoBmp;
        this.guestLogoBmp = guestLogoBmp;
        this.isLocal = true;
    }

    /**
     * An item from a posted notification. The large icon (or the album art of a media session)
     * becomes senderIcon.
     */
    public Notification(String id, Bitmap icon, Bitmap largeIcon, CharSequence title, CharSequence text,
                        int count, String pack, long postTime, PendingIntent pendingIntent,
                        ArrayList<android.app.Notification.Action> actions, CharSequence bigText,
                        String app_name, boolean isClearable, int color, Bitmap picture, String groupKey,
                        String key, boolean isGroupConversation, boolean isAppGroup, boolean isGroup,
                        boolean isOngoing, String tag, int uId, String template, CharSequence substName,
                        CharSequence subText, CharSequence titleBig, CharSequence info_text, int progressMax,
                        int progress, boolean progressIndeterminate, CharSequence summaryText,
                        boolean showChronometer, String category) {
        this.type = TYPE_NOTIFICATION;
        this.isLocal = false;
        this.id = id;
        this.icon = icon;
        this.senderIcon = largeIcon;
        this.tv_title = title;
        this.tv_text = text;
        this.count = count;
        this.pack = pack;
        this.postTime = postTime;
        this.pendingIntent = pendingIntent;
        this.actions = actions;
        this.bigText = bigText;
        this.app_name = app_name;
        this.isClearable = isClearable;
        this.color = color;
        this.picture = picture;
        this.groupKey = groupKey;
        this.key = key;
        this.isGroupConversation = isGroupConversation;
        this.isAppGroup = isAppGroup;
        this.isGroup = isGroup;
        this.isOngoing = isOngoing;
        this.tag = tag;
        this.uId = uId;
        this.template = template;
        this.substName = substName;
        this.subText = subText;
        this.titleBig = titleBig;
        this.info_text = info_text;
        this.progressMax = progressMax;
        this.progress = progress;
        this.progressIndeterminate = progressIndeterminate;
        this.summaryText = summaryText;
        this.showChronometer = showChronometer;
        this.category = category;
    }
}
