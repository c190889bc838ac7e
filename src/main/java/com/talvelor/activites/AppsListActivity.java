/*
 * Lists the installed launchable apps, each with a check box, and stores the checked ones as the
 * "call apps" (SPUtil.setCallPkg, read back by SPUtil.getCallPkg and
 * MAccessibilityService.isCallPkgFound). Every change of a box is saved at once. The search field
 * filters the list by app name or package name. AppsFilterListActivity is the same screen for the
 * apps whose notifications are kept off the island.
 */
package com.talvelor.activites;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.util.SPUtil;

import com.talvelor.entity.AppDetail;
import com.talvelor.entity.AppPackageList;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * onCreate calls getTitleRes and getSavedList, and each box change calls saveList, so a subclass
 * that overrides these three gets the same screen over a different stored list.
 */
public class AppsListActivity extends AppCompatActivity {

    RecyclerView rv_apps;
    EditText search_field;
    TextView tv_FilterList;
    ProgressBar pbLoader;

    /** Every launchable app, sorted by name, and the ones matching the search. */
    List<AppEntry> allApps = new ArrayList<>();
    /**
     * A subset of allApps in the same sorted order, and the list the adapter reads; filter
     * replaces it whole instead of editing it.
     */
    List<AppEntry> shownApps = new ArrayList<>();
    /** Checked package names; packages saved earlier but no longer installed stay in it. */
    Set<String> checkedPkgs = new HashSet<>();

    AppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_filter_list);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        rv_apps = findViewById(R.id.rv_apps);
        search_field = findViewById(R.id.search_field);
        tv_FilterList = findViewById(R.id.tv_FilterList);
        pbLoader = findViewById(R.id.pbLoader);

        tv_FilterList.setText(getTitleRes());

        // The checked set is filled from storage before the apps arrive, so rows bound later
        // already show the saved choices; a null saved list starts with nothing checked.
        AppPackageList saved = getSavedList();
        if (saved != null) {
            for (AppDetail appDetail : saved.appDetailList) {
                checkedPkgs.add(appDetail.pkg);
            }
        }

        adapter = new AppsAdapter();
        rv_apps.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached while both lists are empty; rows appear once loadApps hands back
        // its result.
        rv_apps.setAdapter(adapter);

        search_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Before loading finishes, allApps is empty and the list
                // stays blank; the typed query is applied again when loading ends.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called last, so the adapter and search field that its UI callback uses are already set.
        loadApps();
    }

    protected int getTitleRes() {
        return R.string.show_call_heads_up;
    }

    protected AppPackageList getSavedList() {
        return SPUtil.getCallPkg(this);
    }

    protected void saveList(AppPackageList appPackageList) {
        SPUtil.setCallPkg(this, appPackageList);
    }

    /**
     * Reads the launcher apps off the main thread; icons and labels can be slow to load.
     */
    void loadApps() {
        pbLoader.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Each launcher activity is one entry, so an app with several launcher icons
                // appears several times; the added set keeps only its first entry.
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                final List<AppEntry> list = new ArrayList<>();
                Set<String> added = new HashSet<>();
                for (ResolveInfo info : infos) {
                    String pkg = info.activityInfo.packageName;
                    // This app itself is left out of the list.
                    if (pkg.equals(getPackageName()) || added.contains(pkg)) continue;
                    added.add(pkg);
                    list.add(new AppEntry(info.loadLabel(pm).toString(), pkg, info.loadIcon(pm)));
                }
                // Collator orders names by the rules of the device locale, so case and accents do
                // not split names apart the way plain String comparison does.
                final Collator collator = Collator.getInstance(Locale.getDefault());
                Collections.sort(list, new Comparator<AppEntry>() {
                    @Override
                    public int compare(AppEntry a, AppEntry b) {
                        return collator.compare(a.name, b.name);
                    }
                });
                // allApps, the adapter and the views are changed only on the UI thread, and the
                // finished list is handed over whole, so the screen never sees it half built.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allApps = list;
                        // Reapplies whatever the user typed while loading was still running.
                        filter(search_field.getText().toString());
                        pbLoader.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    void filter(String query) {
        // Matching is a case-insensitive substring test on either the name or the package. For
        // example, the query " Map " becomes "map" and matches a package containing ".maps". A
        // blank query shows every app.
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<AppEntry> list = new ArrayList<>();
        for (AppEntry entry : allApps) {
            if (q.length() == 0 || entry.name.toLowerCase(Locale.getDefault()).contains(q)
                    || entry.pkg.toLowerCase(Locale.getDefault()).contains(q)) {
                list.add(entry);
            }
        }
        shownApps = list;
        // A full refresh, since the whole shown list may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh list from the whole checked set each time, so the stored list is fully
     * rewritten, keeping packages that are no longer installed; its order follows the HashSet, not
     * the screen.
     */
    void save() {
        AppPackageList appPackageList = new AppPackageList();
        for (String pkg : checkedPkgs) {
            appPackageList.appDetailList.add(new AppDetail(pkg));
        }
        saveList(appPackageList);
    }

    static class AppEntry {
        final String name;
        final String pkg;
        final Drawable icon;

        AppEntry(String name, String pkg, Drawable icon) {
            this.name = name;
            this.pkg = pkg;
            this.icon = icon;
        }
    }

    class AppsAdapter extends RecyclerView.Adapter<AppHolder> {

        @Override
        public int getItemCount() {
            return shownApps.size();
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list_item_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            final AppEntry entry = shownApps.get(position);
            holder.iv_app_icon.setImageDrawable(entry.icon);
            holder.tv_app_name.setText(entry.name);
            holder.tv_app_title.setText(entry.pkg);
            // The listener is cleared first so setting the state of a recycled row saves nothing.
            holder.cb_apps.setOnCheckedChangeListener(null);
            // Checked state comes from the set, not the row, so a recycled holder shows the state
            // of the app it now holds.
            holder.cb_apps.setChecked(checkedPkgs.contains(entry.pkg));
            holder.cb_apps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedPkgs.add(entry.pkg);
                    } else {
                        checkedPkgs.remove(entry.pkg);
                    }
                    // Every toggle writes the full list at once; nothing else saves when the
                    // screen is left.
                    save();
                }
            });
            // A tap anywhere on the row toggles the box, which fires the listener above and so
            // saves as well.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.cb_apps.toggle();
                }
            });
        }
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView iv_app_icon;
        final TextView tv_app_name;
        final TextView tv_app_title;
        /**
         * Found once per holder and reused each time the holder is bound to a different app.
         */
        final CheckBox cb_apps;

        AppHolder(View view) {
            super(view);
            iv_app_icon = view.findViewById(R.id.iv_app_icon);
            tv_app_name = view.findViewById(R.id.tv_app_name);
            tv_app_title = view.findViewById(R.id.tv_app_title);
            cb_apps = view.findViewById(R.id.cb_apps);
        }
    }
}
