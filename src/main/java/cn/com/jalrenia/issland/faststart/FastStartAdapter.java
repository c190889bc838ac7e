/*
 * Binds each FastStart entry to a row of the island's fast-start list, showing its name tinted
 * with the service's tile color and its icon as the row background. Tapping a row closes the full
 * notification island and, 500 ms later, opens the entry's package through T.openThirdPartyApp.
 * The constructor's context must be the MAccessibilityService, because binding and clicks both
 * cast it to that type. Each ViewHolder looks up its three views once, when the row is created.
 */
package cn.com.jalrenia.issland.faststart;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.util.T;

import com.talvelor.services.MAccessibilityService;

import java.util.List;

public class FastStartAdapter extends RecyclerView.Adapter<FastStartAdapter.ViewHolder> {
    public List<FastStart> list;
    public Context mContext; /** 上下文 */

    public FastStartAdapter(Context context, List<FastStart> list){
        this.mContext = context;
        this.list = list;
    }


    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly, so a change to it shows only after
        // the adapter is told to redraw.
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_island_big_fast_start_item, parent, false));
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The color is read on every bind, so rows bound later use the current tile color; the
        // cast throws ClassCastException if mContext is any other kind of Context.
        int color = ((MAccessibilityService)mContext).utils.getTileColor();
        holder.notification_island_big_fast_start_item_name.setTextColor(color);
        // Declared final so the click listener below keeps this bind's entry; a recycled holder
        // gets a new listener on its next bind.
        final FastStart fs = this.list.get(position);
        holder.notification_island_big_fast_start_item_name.setText(fs.getName());
        holder.notification_island_big_fast_start_item_icon.setBackground(fs.getIcon());
        holder.notification_island_big_fast_start_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MAccessibilityService)mContext).closeFullNotificationIsland();
                // A no-argument Handler uses the looper of the thread that creates it, and onClick
                // runs on the UI thread, so the delayed launch also runs there, after the close
                // call has returned.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        T.openThirdPartyApp(mContext,fs.getPackageName());
                    }
                }, 500);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout notification_island_big_fast_start_item_rl;
        TextView notification_island_big_fast_start_item_name;
        ImageView notification_island_big_fast_start_item_icon;
        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per inflated row and reused by every later bind of this holder.
            notification_island_big_fast_start_item_rl=(RelativeLayout)itemView.findViewById(R.id.notification_island_big_fast_start_item_rl);
            notification_island_big_fast_start_item_name = (TextView)itemView.findViewById(R.id.notification_island_big_fast_start_item_name);
            notification_island_big_fast_start_item_icon = (ImageView)itemView.findViewById(R.id.notification_island_big_fast_start_item_icon);
        }
    }

}
