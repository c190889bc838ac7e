/*
 * Downloads the page at Constant.LIVESCORE_URL + "/" on a new thread and reports to the handler
 * given to the constructor with codes 1 to 4. Only page 0 is parsed; for any later page the page
 * is still fetched, then code 4 is sent. Every li.ftb-lier-base row that has a score element and
 * passes the T.isBlank checks on home team, score and guest team becomes a LiveScoreEntry with a
 * full link. A non-empty list goes out as code 1 with a map of the entries, the caller's action
 * and a page count of "0". An empty list sends code 2, and any exception sends code 3.
 */
package cn.com.jalrenia.issland.livescore;

import android.content.Context;
import android.os.Handler;

import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LiveScoreService {
    Context context;
    Handler handler;

    public LiveScoreService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * action is passed back unchanged in message 1, so the receiver can tell a replacing load from
     * an appending one.
     */
    public void getLiveScoreFromNet(final String type, final int pageNo, final String action) {
        new Thread() {
            public void run() {
                List<LiveScoreEntry> list = null;
                try {

                    String url = Constant.LIVESCORE_URL + "/";
                    // Waits up to 30 s; a timeout or HTTP error goes to the catch and sends code
                    // 3.
                    Document doc = Jsoup.connect(url).timeout(30000).get();
                    if(doc != null) {
                        // When the page has no element with id app, element is null and the select
                        // below throws, which sends code 3.
                        Element element = doc.getElementById("app");

                        // 只有第一页数据，翻页时停止加载更多
                        if (pageNo > 0) {
                            handler.sendEmptyMessage(4);
                            return;
                        } else {
                            list = new ArrayList<LiveScoreEntry>();
                            Elements matchRows = element.select("li.ftb-lier-base");//循环

                            for (Element row : matchRows) {
                                    Elements eleScore = row.getElementsByClass("score");
                                    if (eleScore != null && eleScore.size() > 0) { //赛程未开始，没有score对象

                                        String score = eleScore.first().text();//比分

                                        // If a row lacks any of these classes, first() returns
                                        // null and the NullPointerException ends the whole parse
                                        // with code 3, not just this row.
                                        String association = row.getElementsByClass("com-name").first().text();//赛事名
                                        String time = row.getElementsByClass("matchstart-time").first().text();//时间
                                        String homeTeam = row.getElementsByClass("team-home").first().text();//主队
                                        String guestTeam = row.getElementsByClass("team-away").first().text();//客队
                                        // The href is used as a path: at the setLink call, "/m/1"
                                        // would become LIVESCORE_URL + "/m/1".
                                        String link = row.select("a.linkk").first().attr("href");//css选择器，从a标签获取href(连接）

                                        // Competition name and time are not checked, so they can
                                        // reach the list blank.
                                        if (!T.isBlank(homeTeam) && !T.isBlank(score) && !T.isBlank(guestTeam)) {
                                            LiveScoreEntry entry = new LiveScoreEntry();
                                            entry.setAssociation(association);
                                            entry.setTime(time);
                                            entry.setHomeTeam(homeTeam);
                                            entry.setGuestTeam(guestTeam);
                                            entry.setScore(score);
                                            entry.setLink(Constant.LIVESCORE_URL + link);
                                            list.add(entry);
                                        }
                                    }

                                }

                            if (list.size() > 0) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("action", action);
                                map.put("tList", list);
                                // Sent as a string because LiveScore reads it back with a String
                                // cast.
                                map.put("myPageCount", "0");
                                handler.sendMessage(handler.obtainMessage(1, map));
                                return;
                            }
                        }
                        // Reached on page 0 only when no row qualified, since a non-empty list has
                        // already returned with code 1.
                        if (list.size() == 0) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        // Jsoup's get returns a document or throws, so a null page here sends code
                        // 4.
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    // Catches every failure above, including missing elements, so the caller
                    // always hears back unless the thread ends on an Error.
                    handler.sendEmptyMessage(3);
                    return;
                }

            }

        }.start();
    }
}
