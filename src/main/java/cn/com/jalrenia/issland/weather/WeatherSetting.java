/*
 * Builds a city picker for the weather island from a JSON asset that onCreate reads once. The
 * parsed array is the one source shared by the expandable list adapter and the child-click
 * handler. Both reach a city through getCities and getCity by group and child position, so the row
 * a user sees and the values a tap stores come from the same object. A tap writes the preferences,
 * sends the add broadcast and finishes, and onStop then runs the trial check on every stop.
 */
package cn.com.jalrenia.issland.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lists provinces and their cities from assets/city.json. Picking a city stores its code and
 * name, switches the weather island on, tells the island service with an "add" broadcast and
 * closes. The file is an array of {"name": province, "cities": [{"name", "code"}, ...]}.
 */
public class WeatherSetting extends Activity {
    /**
     * Set to the latest instance in onCreate; the adapter, the click listener and onStop use it as
     * their Context.
     */
    public static WeatherSetting self;
    TextView weather_setting_city;
    ProgressBar weather_setting_loading;
    ExpandableListView weather_setting_exlistview;
    /**
     * Starts as an empty array, so if the asset cannot be read or parsed the adapter reports zero
     * groups and does not meet a null array.
     */
    JSONArray provinces = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_setting);
        self = this;

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        weather_setting_city = (TextView) findViewById(R.id.weather_setting_city);
        weather_setting_loading = (ProgressBar) findViewById(R.id.weather_setting_loading);
        weather_setting_exlistview = (ExpandableListView) findViewById(R.id.weather_setting_exlistview);

        // The city chosen last time, if any, is shown above the list.
        String cityName = T.getSP(self, "WEATHER_CITY_NAME", "weather_city_name", "");
        // With no saved city the default empty string leaves only the label text.
        weather_setting_city.setText(getString(R.string.weather_setting_city) + cityName);

        // The whole asset is copied into memory in 4096-byte chunks and decoded as UTF-8 in one
        // step, so a multibyte name split across a chunk edge is still decoded as one name.
        try {
            InputStream in = getAssets().open("city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            provinces = new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            // Any read or parse error ends up here; the assignment to provinces never ran, so it
            // keeps the initial empty array and the list shows nothing.
            Toast.makeText(self, R.string.weather_setting_error, Toast.LENGTH_LONG).show();
        }
        // The loading spinner is hidden whether or not loading worked, since the load above runs
        // synchronously before this line.
        weather_setting_loading.setVisibility(View.GONE);

        // The adapter reads the provinces field each time it is asked, so it sees the array
        // assigned above.
        weather_setting_exlistview.setAdapter(new CityAdapter());
        weather_setting_exlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                JSONObject city = getCity(groupPosition, childPosition);
                // The code and name are stored before the broadcast, because the island reads
                // them when it binds the weather item.
                T.putSP(self, "WEATHER_CITY_CODE", "weather_city_code", city.optString("code"));
                T.putSP(self, "WEATHER_CITY_NAME", "weather_city_name", city.optString("name"));
                // The island is switched on in the same step as the city, before the broadcast
                // goes out.
                SPUtil.setWeatherOpen(self, true);

                // The action is the fixed prefix joined with this app's package name; onStop sends
                // the same action with status del.
                Intent intent = new Intent("from_weather_service" + self.getPackageName());
                intent.putExtra("status", "add");
                self.sendBroadcast(intent);
                finish();
                // Returning true tells the list view the click was handled.
                return true;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // As in ClockIslandSetting, a trial user (ad "true", VIP "false") loses the weather
        // island on every stop, including the one after picking a city.
        String ad = T.getSP(self, "AD", "ad", "true");
        String is_vip = T.getSP(self, "IS_VIP", "is_vip", "false");
        // Both values are compared as exact strings, and the defaults make a user with nothing
        // saved count as a trial user.
        if (ad.equals("true") && is_vip.equals("false")) {
            SPUtil.setWeatherOpen(self, false);
            Intent intent = new Intent("from_weather_service" + self.getPackageName());
            intent.putExtra("status", "del");
            self.sendBroadcast(intent);
            Toast.makeText(self, R.string.try_over_toast_weather, Toast.LENGTH_LONG).show();
            Intent it = new Intent(self, AccountCenter.class);
            self.startActivity(it);
        }
    }

    /**
     * The group position indexes straight into the provinces array, so the groups appear in the
     * file's order.
     */
    JSONArray getCities(int groupPosition) {
        return provinces.optJSONObject(groupPosition).optJSONArray("cities");
    }

    /**
     * The child position indexes that province's cities array; the row text and the tap handler
     * both resolve a city through here.
     */
    JSONObject getCity(int groupPosition, int childPosition) {
        return getCities(groupPosition).optJSONObject(childPosition);
    }

    /**
     * Provinces as groups, their cities as children, each row showing the name.
     */
    class CityAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Zero when the asset failed to load.
            return provinces.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getCities(groupPosition).length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return provinces.optJSONObject(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getCity(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are unique only within their group; BaseExpandableListAdapter combines
            // them with the group id.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in; the name is set on
                // every call because a reused row still holds the text of another province.
                convertView = LayoutInflater.from(self).inflate(R.layout.weather_setting_provice_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.weather_setting_provice_item_name);
            name.setText(provinces.optJSONObject(groupPosition).optString("name"));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(self).inflate(R.layout.weather_setting_city_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.weather_setting_city_item_name);
            name.setText(getCity(groupPosition, childPosition).optString("name"));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets the child-click listener set in onCreate receive taps on city
            // rows.
            return true;
        }
    }
}
