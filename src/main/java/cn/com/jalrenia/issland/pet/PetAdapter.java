/*
 * Adapter that turns a list of pet names into grid cells, each with an icon and an outline that
 * marks the one selected position. Each cell's drawable is found at runtime from "pet_icon_" plus
 * the name. The name is stored as the row's tag for the click handler to read. Pet sets the
 * selected position and invalidates the grid to trigger a redraw.
 */
package cn.com.jalrenia.issland.pet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.jalrenia.issland.R;

import java.util.List;

public class PetAdapter extends BaseAdapter {
    public List<String> list;
    Context context;
    /**
     * -1 means nothing is selected, so no cell gets the red outline until the first tap.
     */
    private int selectedPosition = -1;

    public PetAdapter(Context context, List<String> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the name; callers get the name from list or from the
        // row tag.
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Recycled rows are reused as they are; the tag, icon and outline are all set again
            // below, so nothing from the row's previous position carries over.
            view = LayoutInflater.from(context).inflate(R.layout.pet_item, null);
        }

        final RelativeLayout pet_item_rl = (RelativeLayout)view.findViewById(R.id.pet_item_rl);
        ImageView pet_item_iv = (ImageView)view.findViewById(R.id.pet_item_iv);

        final String petName = list.get(position);
        pet_item_rl.setBackgroundResource(R.drawable.rect_outline_gray);
        pet_item_rl.setTag(petName);
        // A name with no matching drawable gives identifier 0, which leaves the icon without a
        // background instead of failing.
        pet_item_iv.setBackgroundResource(context.getResources().getIdentifier("pet_icon_" + petName, "drawable", context.getPackageName()));

        if (selectedPosition == position) {
            pet_item_rl.setBackgroundResource(R.drawable.rect_outline_red);
        } else {
            pet_item_rl.setBackgroundResource(R.drawable.rect_outline_gray);
        }

        return view;
    }

}
