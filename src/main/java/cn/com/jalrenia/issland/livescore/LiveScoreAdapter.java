/*
 * Draws each LiveScoreEntry into a livescore_list_item row with six text fields: competition,
 * time, status, home team, score and guest team. Rows are recycled through a ViewHolder kept in
 * the view's tag, so the field lookups run only when a row is first inflated. setList swaps the
 * backing list without redrawing, so LiveScore calls notifyDataSetChanged afterwards. A null or
 * empty list gives a count of zero.
 */
package cn.com.jalrenia.issland.livescore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalrenia.issland.R;

import java.util.List;

public class LiveScoreAdapter extends BaseAdapter {
    public List<LiveScoreEntry> list;
    Context context;

    public LiveScoreAdapter(Context context, List<LiveScoreEntry> list, ListView listView) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never calls getView with a list it cannot
        // index.
        if(list!=null&&list.size()>0) {
            return list.size();
        }
        return 0;
    }
    public void setList(List<LiveScoreEntry> list) {
        // Only replaces the reference; the caller must call notifyDataSetChanged for the rows to
        // change.
        this.list = list;
    }
    public List<LiveScoreEntry> getList(){
        return list;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the entry; LiveScore reads entries through
        // getList instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A holder is made only for a freshly inflated row and stored in its tag; recycled rows
        // reuse it and skip the six lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.livescore_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.livescore_association = (TextView)convertView.findViewById(R.id.livescore_association);
            viewHolder.livescore_time = (TextView)convertView.findViewById(R.id.livescore_time);
            viewHolder.livescore_status = (TextView)convertView.findViewById(R.id.livescore_status);
            viewHolder.livescore_homeTeam = (TextView)convertView.findViewById(R.id.livescore_homeTeam);
            viewHolder.livescore_score = (TextView)convertView.findViewById(R.id.livescore_score);
            viewHolder.livescore_guestTeam = (TextView)convertView.findViewById(R.id.livescore_guestTeam);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        if(list != null && list.size() > 0) {
            LiveScoreEntry item = list.get(position);
            // A null entry leaves the row's fields as they were, including text left over from a
            // recycled row.
            if(item != null) {
                viewHolder.livescore_association.setText(item.getAssociation());
                viewHolder.livescore_time.setText(item.getTime());
                viewHolder.livescore_status.setText(item.getStatus());
                viewHolder.livescore_homeTeam.setText(item.getHomeTeam());
                viewHolder.livescore_score.setText(item.getScore());
                viewHolder.livescore_guestTeam.setText(item.getGuestTeam());
            }
        }
        return convertView;
    }


    static class ViewHolder {
        TextView livescore_association, livescore_time, livescore_status, livescore_homeTeam, livescore_score, livescore_guestTeam;
    }
}
