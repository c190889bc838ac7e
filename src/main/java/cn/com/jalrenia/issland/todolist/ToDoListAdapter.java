package cn.com.jalrenia.issland.todolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;

import java.util.List;

/**
 * Rows of the to-do list: the title and the due time as "yyyy-MM-dd HH:mm".
 */
public class ToDoListAdapter extends RecyclerView.Adapter<ToDoListAdapter.ViewHolder> {
    public List<ToDo> list;
    public Context mContext;

    public ToDoListAdapter(Context context, List<ToDo> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Only swaps the reference; the caller calls notifyDataSetChanged.
     */
    public void setList(List<ToDo> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.todolist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToDo todo = list.get(position);
        holder.todolist_item_title.setText(todo.getTitle());
        holder.todolist_item_date_tv.setText(DateFormatUtils.long2Str(todo.getTodoDate().getTime(), true));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView todolist_item_title;
        TextView todolist_item_date_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            todolist_item_title = (TextView) itemView.findViewById(R.id.todolist_item_title);
            todolist_item_date_tv = (TextView) itemView.findViewById(R.id.todolist_item_date_tv);
        }
    }
}
