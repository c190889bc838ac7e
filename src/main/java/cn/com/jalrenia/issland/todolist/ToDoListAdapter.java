package cn.com.jalrenia.issland.todolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;

import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Rows of the to-do list: the title and the due time as "yyyy-MM-dd HH:mm", a delete and an edit
 * button. Both find the row's pinned object by its "id" in the local datastore.
 */
public class ToDoListAdapter extends RecyclerView.Adapter<ToDoListAdapter.ViewHolder> {
    /**
     * getItemCount and onBindViewHolder read this list directly, so it must not be null once the
     * adapter is attached.
     */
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
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.todolist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ToDo todo = list.get(position);
        holder.todolist_item_title.setText(todo.getTitle());
        holder.todolist_item_date_tv.setText(DateFormatUtils.long2Str(todo.getTodoDate().getTime(), true));
        holder.todolist_item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                find(todo, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject po, ParseException e) {
                        // If the lookup fails or finds nothing, the click does nothing and shows
                        // no message.
                        if (e == null) {
                            // Only removes the object from the local datastore; the adapter's list
                            // is not edited, it is rebuilt by the reload below.
                            po.unpinInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Toast.makeText(mContext, R.string.todolist_dialog_del_success, Toast.LENGTH_LONG).show();
                                        // Runs only after the unpin succeeded, so the reload no
                                        // longer sees the deleted row.
                                        ToDoList.findAllToDoListFromDb("refresh");
                                        ToDoList.addOrDelIsland(mContext);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        holder.todolist_item_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                find(todo, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject po, ParseException e) {
                        if (e == null) {
                            ToDoList.self.showAddDialog(po);
                        }
                    }
                });
            }
        });
    }

    private static void find(ToDo todo, GetCallback<ParseObject> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ToDoList");
        query.fromLocalDatastore();
        query.whereEqualTo("id", todo.getId());
        query.getFirstInBackground(callback);
    }

    /**
     * Looks up the four views once per holder, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView todolist_item_title;
        TextView todolist_item_date_tv;
        View todolist_item_del;
        View todolist_item_edit;

        public ViewHolder(View itemView) {
            super(itemView);
            todolist_item_title = (TextView) itemView.findViewById(R.id.todolist_item_title);
            todolist_item_date_tv = (TextView) itemView.findViewById(R.id.todolist_item_date_tv);
            todolist_item_del = itemView.findViewById(R.id.todolist_item_del);
            todolist_item_edit = itemView.findViewById(R.id.todolist_item_edit);
        }
    }
}
