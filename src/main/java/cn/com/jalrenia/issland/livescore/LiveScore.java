/*
 * Lists live matches scraped by LiveScoreService and, when a row is tapped, fetches that match's
 * page for the two team logos, then broadcasts the match with its logos as an "add" intent. Its
 * state is static and shared: self, the list view, the adapter and the current list are all used
 * by genLiveScore, the handler and the listeners, so onCreate must set self and the views first.
 * Background threads report only through handlerLiveScore, whose message codes drive the loading
 * and empty views, list updates and the broadcast. Once genLiveScoreNotif has stored
 * livescore_first as "false", taps made while is_vip reads "false" open AccountCenter instead of
 * fetching.
 */
package cn.com.jalrenia.issland.livescore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.BitmapUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.widget.pulltorefresh.P2refreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LiveScore extends Activity {
    static Tuotuoapp app;
    static LiveScoreService lss;
    public static LiveScore self;
    public static P2refreshListView livescore_ptrlv;
    public static List<LiveScoreEntry> liveScoreList;
    public static LiveScoreAdapter livescore_adapter;
    public static int curPageNo = 0;
    /**
     * Set from the "myPageCount" string of each message 1, which LiveScoreService always sends as
     * "0".
     */
    public static int myPageCount = 1;
    public static LinearLayout livescore_loading_ll, livescore_null_ll;

    public static String type = "";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livescore);
        // Must be set before genLiveScore, which uses self as the context for the service, the
        // network check and its toasts.
        self = this;
        app=((Tuotuoapp) LiveScore.this.getApplication());

        Window window = getWindow();
        // Without this flag the window does not draw the status bar background, so the color set
        // on the next line would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置statuBar的颜色
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        livescore_ptrlv = (P2refreshListView)findViewById(R.id.livescore_ptrlv);
        // Load-more starts off because the service only parses page 0; any other page number gets
        // code 4.
        livescore_ptrlv.setCanLoadMore(false);
        livescore_loading_ll = (LinearLayout)findViewById(R.id.livescore_loading_ll);
        livescore_null_ll = (LinearLayout)findViewById(R.id.livescore_null_ll);

        genLiveScore(0);
    }

    /**
     * pageNo is the page number for the first request. The refresh listener reuses lss, so this must
     * run before any pull-to-refresh.
     */
    public static void genLiveScore(int pageNo){
        // The listener is replaced on every call. A refresh reuses the lss built below and always
        // asks for page 0 with "init", so it rebuilds the adapter instead of appending.
        livescore_ptrlv.setOnRefreshListener(new P2refreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                livescore_ptrlv.setCanLoadMore(false);
                livescore_loading_ll.setVisibility(View.GONE);
                curPageNo = 0;
                lss.getLiveScoreFromNet(type, 0, "init");
            }
        });

        livescore_loading_ll.setVisibility(View.VISIBLE);
        liveScoreList = new ArrayList<LiveScoreEntry>();
        // Built before the network check, so even when the first load is skipped offline, a later
        // pull-to-refresh still has a service to call.
        lss = new LiveScoreService(self, handlerLiveScore);

        // Offline, the loading view is hidden again and no request is made, so no handler message
        // follows.
        if(!T.isNetworkAvailable(self)){
            livescore_loading_ll.setVisibility(View.GONE);
            Toast.makeText(self,self.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }
        lss.getLiveScoreFromNet(type, pageNo, "init");
    }

    /**
     * Codes from LiveScoreService: 1 list, 2 nothing found, 3 exception, 4 no further page. Code 5
     * comes from the row click once both logos are fetched, and code 3 also when that fetch fails.
     */
    static Handler handlerLiveScore = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map result = (HashMap<String,Object>)msg.obj;
                    List entries = (List<LiveScoreEntry>)result.get("tList");
                    String action = (String)result.get("action");
                    myPageCount = T.intValue((String)result.get("myPageCount"), 0);
                    livescore_loading_ll.setVisibility(View.GONE);
                    // A list clears the "no matches" notice that an earlier empty load left.
                    livescore_null_ll.setVisibility(View.GONE);
                    // Action "init" replaces the rows with a new adapter; any other action appends
                    // to liveScoreList.
                    initLiveScore(entries, action);
                    // Stays off after every list because the service serves only the first page.
                    livescore_ptrlv.setCanLoadMore(false);
                    break;
                case 2:
                    livescore_null_ll.setVisibility(View.VISIBLE);
                    livescore_loading_ll.setVisibility(View.GONE);
                    // An empty list passed with "init" swaps in an empty adapter, so the old rows
                    // go away and the refresh header completes.
                    liveScoreList = new ArrayList<LiveScoreEntry>();
                    initLiveScore(liveScoreList, "init");
                    break;
                case 3:
                    livescore_loading_ll.setVisibility(View.GONE);
                    Toast.makeText(self, self.getString(R.string.list_error), Toast.LENGTH_LONG).show();
                    // Both are completed because code 3 can end a refresh, a page load or a row
                    // tap's logo fetch.
                    livescore_ptrlv.onRefreshComplete();
                    livescore_ptrlv.onLoadMoreComplete();
                    break;
                case 4:
                    livescore_ptrlv.setCanLoadMore(false);
                    livescore_ptrlv.onLoadMoreComplete();
                    break;
                case 5:
                    // The tapped match with its own logos, as its fetch left them.
                    Object[] picked = (Object[]) msg.obj;
                    cur_livescore = (LiveScoreEntry) picked[0];
                    homeLogoBmp = (Bitmap) picked[1];
                    guestLogoBmp = (Bitmap) picked[2];
                    genLiveScoreNotif();
                    break;
            }
        }
    };

    public static LiveScoreEntry cur_livescore;
    /**
     * For "init", the entries are copied into liveScoreList, but the new adapter gets the passed
     * list itself. Any other action appends to liveScoreList and points the adapter at it: five
     * entries from "init" and then three appended leave eight in liveScoreList, and the adapter
     * shows all eight.
     */
    public static void initLiveScore(List<LiveScoreEntry> list, String action){
        if ("init".equals(action)) {
            liveScoreList.clear();
            liveScoreList.addAll(list);
            livescore_adapter = new LiveScoreAdapter(self, list, livescore_ptrlv);
            livescore_ptrlv.setAdapter(livescore_adapter);
            livescore_ptrlv.onRefreshComplete();
        } else {
            liveScoreList.addAll(list);
            livescore_adapter.setList(liveScoreList);
            livescore_adapter.notifyDataSetChanged();
            livescore_ptrlv.onLoadMoreComplete();
        }

        // Set again on every call, replacing the earlier listener with an identical one.
        livescore_ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String livescore_first = (String) T.getSP(self, "LIVESCORE_FIRST", "livescore_first", "true");
                String sp_is_vip = (String) T.getSP(self, "IS_VIP", "is_vip", "false");
                // Taps are blocked only when livescore_first is not "true" and is_vip is "false";
                // the empty branch lets the first use through whatever is_vip holds.
                if (livescore_first.equals("true")) {

                } else {
                    if (sp_is_vip.equals("false")) {
                        Toast.makeText(self, R.string.try_over_toast_livescore, Toast.LENGTH_LONG).show();
                        self.startActivity(new Intent(self, AccountCenter.class));
                        return;
                    }
                }
                livescore_loading_ll.setVisibility(View.VISIBLE);
                // Positions run one ahead of the entry index, so tapping position 1 picks entry 0.
                cur_livescore = livescore_adapter.getList().get(position - 1);
                String url = cur_livescore.getLink();
                // The tapped entry is held in a final local, so the thread reports this match even
                // if another tap changes cur_livescore meanwhile.
                final LiveScoreEntry match = cur_livescore;

                // Fetches the match page off the UI thread with a 30 s timeout. It needs at least
                // two div.son blocks, home then guest. A timeout or a missing block or logo throws;
                // message 3 then hides the loading view and says the load failed.
                new Thread() {
                    public void run() {
                        try
                        {
                        Document doc = Jsoup.connect(url).timeout(30000).get();
                        if(doc != null) {
                            Elements teamBlocks = doc.select("div.son");

                            Element homeBlock = teamBlocks.get(0);
                            Element guestBlock = teamBlocks.get(1);

                            String homeLogoUrl="";
                            String guestLogoUrl="";

                            // Jsoup's attr returns an empty string when data-src is absent, so a
                            // missing attribute reaches getImageBitmap instead of throwing here.
                            homeLogoUrl = homeBlock.select("div.team-logo").first().getElementsByTag("img").first().attr("data-src");
                            guestLogoUrl = guestBlock.select("div.team-logo").first().getElementsByTag("img").first().attr("data-src");

                            // Message 5 stores them in static fields, which genLiveScoreNotif reads
                            // on the UI thread, so a later tap's fetch cannot mix in its own.
                            Bitmap homeLogo = BitmapUtil.getImageBitmap(homeLogoUrl);
                            Bitmap guestLogo = BitmapUtil.getImageBitmap(guestLogoUrl);

                            handlerLiveScore.obtainMessage(5, new Object[]{match, homeLogo, guestLogo}).sendToTarget();
                        }
                        }catch (Exception e){
                            Log.i("TAG1", e.getMessage());
                            handlerLiveScore.sendEmptyMessage(3);
                        }
                    }

                }.start();
            }

        });
    }

    public static Bitmap homeLogoBmp;
    public static Bitmap guestLogoBmp;
    public static void genLiveScoreNotif(){
        // The action is "from_livescore_service" followed by the package name, so only a receiver
        // registered for that exact string gets the match.
        Intent livescoreIntent = new Intent("from_livescore_service" + self.getPackageName());
        livescoreIntent.putExtra("status", "add");
        livescoreIntent.putExtra("association",cur_livescore.getAssociation());
        livescoreIntent.putExtra("time",cur_livescore.getTime());
        livescoreIntent.putExtra("score",cur_livescore.getScore());
        livescoreIntent.putExtra("homeTeam",cur_livescore.getHomeTeam());
        livescoreIntent.putExtra("guestTeam",cur_livescore.getGuestTeam());
        livescoreIntent.putExtra("link",cur_livescore.getLink());
        // Both logos are sent as byte arrays made by BitmapUtil, so the receiver has to rebuild
        // the bitmaps from them.
        livescoreIntent.putExtra("homeTeamLogo",BitmapUtil.getByteArrayFromBitmap(homeLogoBmp));
        livescoreIntent.putExtra("guestTeamLogo",BitmapUtil.getByteArrayFromBitmap(guestLogoBmp));

        self.sendBroadcast(livescoreIntent);

        // Hides the loading view that the row tap showed.
        livescore_loading_ll.setVisibility(View.GONE);
        Toast.makeText(self, R.string.livescore_set_success, Toast.LENGTH_LONG).show();

        // Written only after a successful broadcast, so a tap whose fetch fails does not use up
        // the first-use pass.
        T.putSP(self, "LIVESCORE_FIRST", "livescore_first", "false");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity at once and consumes the event; every other key goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
