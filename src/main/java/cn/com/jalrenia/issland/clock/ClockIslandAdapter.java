/*
 * Shows one grid tile per name in the list, with an icon drawable looked up from that name and an
 * outline that is red only for the selected position. Each tile's tag holds its name so a click
 * handler can read it back from the view. The selection is set from outside and only appears when
 * the views are next drawn.
 */
package cn.com.jalrenia.issland.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.jalrenia.issland.R;

import java.util.List;

public class ClockIslandAdapter extends BaseAdapter {

	public List<String> list;
	Context context;

	public ClockIslandAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the name; callers read the name from the tile's tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * -1 matches no position, so every tile stays gray until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rLayout;

		// Reuses a recycled tile when one is given, so every field below must be reset on each
		// call. Otherwise a new tile is inflated with no parent.
		if (convertView == null) {
			rLayout = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.clock_island_item, null);
		} else {
			rLayout = (RelativeLayout) convertView;
		}
		RelativeLayout item_rl = (RelativeLayout) rLayout.findViewById(R.id.clock_island_item_rl);
		ImageView item_iv = (ImageView) rLayout.findViewById(R.id.clock_island_item_iv);

		String name = list.get(position);
		item_rl.setBackgroundResource(R.drawable.rect_outline_gray);
		// The click listener in ClockIslandSetting reads this tag to learn which name was tapped.
		item_rl.setTag(name);
		// Icon drawable is looked up by name: clock_island_icon_<name>
		int id = context.getResources().getIdentifier("clock_island_icon_" + name, "drawable", context.getPackageName());
		item_iv.setBackgroundResource(id);

		// This decides the final outline and overrides the gray set just above.
		if (this.selectedPosition == position) {
			item_rl.setBackgroundResource(R.drawable.rect_outline_red);
		} else {
			item_rl.setBackgroundResource(R.drawable.rect_outline_gray);
		}

		return rLayout;
	}

}
