/*
 * Checks the two app-list screens that Main's rows open, AppsFilterListActivity and
 * AppsListActivity, against apps registered with Robolectric's package manager. The test installs
 * launcher entries, opens a list through Main, waits for the loader to hide and reads rows by
 * laying out the RecyclerView by hand. A tapped row must reach the filter store in SPUtil and come
 * back checked on the next open, while the call-app list stays untouched.
 */
package com.talvelor.activites;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.util.SPUtil;

import static cn.com.jalrenia.issland.FeatureIsland.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two app lists Main's rows open: installed apps with a check box, the checked ones stored. */
@RunWith(RobolectricTestRunner.class)
public class AppsListTest {
    /**
     * The Robolectric application; install registers entries with its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an app that answers the MAIN/LAUNCHER intent, so it shows up as a row; the label
     * comes from nonLocalizedLabel, so no string resource is needed.
     */
    private void install(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Start";
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** Opens the list behind Main's row and waits until the apps are read in. */
    private AppsListActivity open(int rowId, Class<? extends AppsListActivity> type) throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(rowId).performClick();
        final AppsListActivity list = follow(main, type);
        // pbLoader goes GONE once loading ends, so rows are never read from a half-filled list.
        assertTrue(Screens.waitFor(() -> list.findViewById(R.id.pbLoader).getVisibility() == View.GONE));
        return list;
    }

    /** The rows as drawn: app name, "[x]" when checked. */
    private static List<String> rows(AppsListActivity list) {
        RecyclerView rv = list.findViewById(R.id.rv_apps);
        // The list is measured and laid out at a fixed 1080x1920, so it has attached child rows to
        // read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tv_app_name)).getText()
                    + (((CheckBox) row.findViewById(R.id.cb_apps)).isChecked() ? " [x]" : ""));
        }
        return out;
    }

    @Test
    public void checkedAppsAreStoredAndReadBack() throws Exception {
        install("org.example.chat", "Chat");
        install("org.example.bank", "Bank");
        AppsListActivity filter = open(R.id.ll_appsFilterList, AppsFilterListActivity.class);
        assertEquals(app.getString(R.string.select_apps_to_stop_showing_on_dynamic_island),
                ((TextView) filter.findViewById(R.id.tv_FilterList)).getText().toString());
        // Bank comes first even though Chat was installed first.
        assertEquals(List.of("Bank", "Chat"), rows(filter));
        ((RecyclerView) filter.findViewById(R.id.rv_apps)).getChildAt(1).performClick();
        // The row tapped is child 1, Chat; one tap stores exactly one package, Chat's.
        assertEquals(1, SPUtil.getSelectedFilterPkg(app).appDetailList.size());
        assertEquals("org.example.chat", SPUtil.getSelectedFilterPkg(app).appDetailList.get(0).pkg);
        ((EditText) filter.findViewById(R.id.search_field)).setText("bank");
        // The search matches "bank" to "Bank" and leaves only that row.
        assertEquals(List.of("Bank"), rows(filter));

        // Read back when opened again; the call apps are a list of their own.
        assertEquals(List.of("Bank", "Chat [x]"), rows(open(R.id.ll_appsFilterList, AppsFilterListActivity.class)));
        // Opening the filter list again reads the stored choice back and marks Chat; the call-app
        // list has nothing stored, and none of its rows is checked.
        assertNull(SPUtil.getCallPkg(app));
        assertEquals(List.of("Bank", "Chat"), rows(open(R.id.ll_appsList, AppsListActivity.class)));
    }
}
