package cn.com.jalrenia.issland.todolist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.library.MDDialog;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.widget.datepicker.CustomDatePicker;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ToDoList extends Activity {

    /**
     * Static so the static loader and its callback can reach a Context without an instance.
     */
    public static ToDoList self;
    static Tuotuoapp app;

    /**
     * Static because findAllToDoListFromDb is static and its callback fills these views.
     */
    public static RecyclerView todolist_rv;
    public static ToDoListAdapter todolist_adapter;
    public TextView todolist_add_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todolist);
        self = this;
        app = (Tuotuoapp) getApplication();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        todolist_rv = (RecyclerView) findViewById(R.id.todolist_rv);
        todolist_rv.setNestedScrollingEnabled(false);
        todolist_rv.setLayoutManager(new LinearLayoutManager(self));
        todolist_rv.setHasFixedSize(true);

        todolist_add_tv = (TextView) findViewById(R.id.todolist_add_tv);
        todolist_add_tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                showAddDialog();

            }
        });

        // The "init" type makes the loader create and bind the adapter; later calls pass another
        // type and reuse it.
        findAllToDoListFromDb("init");

    }

    public static void findAllToDoListFromDb(final String type){
        final List<ToDo> data = new ArrayList<>();

        ParseQuery query = ParseQuery.getQuery("ToDoList");
        query.orderByAscending("todoDate");
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {

                // On a query error the list on screen is left unchanged and the exception message
                // is shown in a toast.
                if(e == null) {

                    for(ParseObject po: list){

                        ToDo todo = new ToDo();
                        String id = po.getString("id");
                        String title = po.getString("title");
                        Date todoDate = po.getDate("todoDate");

                        todo.setId(id);
                        todo.setTitle(title);
                        todo.setTodoDate(todoDate);
                        data.add(todo);
                    }

                    if("init".equals(type)) {
                        // A new adapter is bound only on init; later loads keep this one and
                        // change its data.
                        todolist_adapter = new ToDoListAdapter(self, data);
                        todolist_rv.setAdapter(todolist_adapter);
                    }else{
                        todolist_adapter.setList(data);
                        todolist_adapter.notifyDataSetChanged();
                    }

                }else{
                    Toast.makeText(self, self.getString(R.string.todolist_list_load_error) + " " + e.getMessage(), Toast.LENGTH_LONG).show();

                }

            }
        });

    }

    public static void addOrDelIsland(final Context context){

        ParseQuery query = ParseQuery.getQuery("ToDoList");
        query.fromLocalDatastore();
        query.orderByAscending("todoDate");
        query.whereGreaterThan("todoDate", T.getNow());

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject po, ParseException e) {

                // The intent is built before the branch, so every outcome sends exactly one
                // broadcast below.
                Intent intent = new Intent("from_todolist_service" + context.getPackageName());

                if(e == null) {
                    if(po != null){
                        intent.putExtra("status", "add");
                        SPUtil.setToDoList(context, true);
                    } else {
                        intent.putExtra("status", "del");
                        SPUtil.setToDoList(context, false);
                    }

                }else{
                    intent.putExtra("status", "del");
                    SPUtil.setToDoList(context, false);
                }

                context.sendBroadcast(intent);

            }
        });

    }

    /**
     * Builds and shows the add dialog. The plain button listeners do nothing; the multi-listeners
     * do the work, because they also receive the dialog and its content view.
     */
    public void showAddDialog(){
        showAddDialog(null);
    }

    /**
     * Given a pinned to-do, the same form edits it: filled with its title and time, titled and
     * toasted as an edit, saved into that object, and without the free-try count.
     */
    public void showAddDialog(final ParseObject edit){

        MDDialog mdDialog = new MDDialog.Builder(self)
                .setContentView(R.layout.dialog_todolist)
                .setTitle(edit == null ? R.string.todolist_dialog_add_title : R.string.todolist_dialog_edit_title)
                .setContentViewOperator(new MDDialog.ContentViewOperator() {
                    @Override
                    public void operate(Dialog dialog, View contentView) {
                        // Tapping the date field opens a picker whose range starts at the current
                        // minute; the time picked is written back into the same field, and the Add
                        // handler reads it from there.
                        final TextView dialog_todolist_date = (TextView) contentView.findViewById(R.id.dialog_todolist_date);
                        if(edit != null){
                            ((EditText) contentView.findViewById(R.id.dialog_todolist_title)).setText(edit.getString("title"));
                            dialog_todolist_date.setText(DateFormatUtils.long2Str(edit.getDate("todoDate").getTime(), true));
                        }
                        dialog_todolist_date.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {

                                String now = DateFormatUtils.long2Str(System.currentTimeMillis(), true);

                                CustomDatePicker customDatePicker = new CustomDatePicker(self, new CustomDatePicker.Callback() {
                                    @Override
                                    public void onTimeSelected(long timestamp) {
                                        dialog_todolist_date.setText(DateFormatUtils.long2Str(timestamp, true));
                                    }
                                }, now, "2099-12-31 23:59"); // 时间格式
                                customDatePicker.setCancelable(true);// 允许点击屏幕或物理返回键关闭
                                customDatePicker.setCanShowPreciseTime(true);// 显示时和分
                                customDatePicker.setScrollLoop(false);// 不允许循环滚动
                                customDatePicker.setCanShowAnim(true);// 允许显示动画
                                customDatePicker.show(dialog_todolist_date.getText().toString());

                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton(edit == null ? R.string.add : R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setNegativeButtonMultiListener(new MDDialog.OnMultiClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View clickedView, View contentView) {

                        // Cancel only dismisses; nothing is saved and the trial counter is
                        // untouched.
                        dialog.dismiss();
                    }


                })
                .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View clickedView, View contentView) {

                        String ad = T.getSP(self, "AD", "ad", "true");
                        if(edit == null && ad.equals("true")){
                            String isVip = T.getSP(self, "IS_VIP", "is_vip", "false");
                            // T.intValue is given 0 as the fallback, so a missing or non-numeric
                            // count acts like 0.
                            int todolist_time = T.intValue(T.getSP(self, "TODOLIST_TIME", "todolist_time", "0"), 0);
                            if(isVip.equals("false") && todolist_time >= 1) {
                                Toast.makeText(self, R.string.try_over_toast_todolist, Toast.LENGTH_LONG).show();
                                Intent intentAccountCenter = new Intent(self, AccountCenter.class);
                                intentAccountCenter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                self.startActivity(intentAccountCenter);
                                return;
                            }
                            // The counter is stored before the title and date checks below, so an
                            // attempt they reject still uses up the free add.
                            todolist_time++;
                            T.putSP(self, "TODOLIST_TIME", "todolist_time", "" + todolist_time);
                        }

                        EditText dialog_todolist_title = (EditText) contentView.findViewById(R.id.dialog_todolist_title);
                        String title = dialog_todolist_title.getText().toString();
                        // A title that T.isBlank rejects ends the handler before dismiss is
                        // called.
                        if(T.isBlank(title)){
                            Toast.makeText(self, R.string.todolist_dialog_title_no_null, Toast.LENGTH_LONG).show();
                            return;
                        }
                        TextView dialog_todolist_date = (TextView) contentView.findViewById(R.id.dialog_todolist_date);
                        String dateTime = dialog_todolist_date.getText().toString();
                        // ":00" is appended so the text has seconds before T.datetimeValue parses
                        // it; for example, a text ending "18:30" becomes "18:30:00". An empty or
                        // unparsable field gives the null fallback, which is caught below.
                        dateTime = dateTime + ":00";
                        Date todoDate = T.datetimeValue(dateTime, null);
                        if(todoDate == null){
                            Toast.makeText(self, R.string.todolist_dialog_date_no_null, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The current time goes through the same formatting and ":00" suffix, so
                        // both dates have the same precision when compared.
                        Date now = T.datetimeValue(DateFormatUtils.long2Str(System.currentTimeMillis(), true) + ":00", null);
                        long diff = T.dateDiff(now, todoDate, Calendar.MINUTE);
                        // A difference from now to the chosen time that is zero or negative is
                        // rejected, so only later times can be saved.
                        if(diff <= 0){
                            Toast.makeText(self, R.string.todolist_dialog_date_future, Toast.LENGTH_LONG).show();
                            return;
                        }

                        ParseObject po = edit != null ? edit : new ParseObject("ToDoList");
                        // The id is the current time in milliseconds, stored as a string.
                        if(edit == null) po.put("id", String.valueOf(new Date().getTime()));
                        po.put("title", title);
                        po.put("todoDate", todoDate);
                        // Pinning stores the object in the local datastore, which is where both
                        // queries in this class read.
                        po.pinInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                if (e == null) {
                                    dialog.dismiss();
                                    Toast.makeText(self, edit == null ? R.string.todolist_dialog_add_success : R.string.todolist_dialog_edit_success, Toast.LENGTH_LONG).show();
                                    // After a successful save the dialog closes, the list reloads
                                    // through the existing adapter, and then the island status is
                                    // worked out again. If the save fails, the dialog is not
                                    // dismissed here.
                                    findAllToDoListFromDb("refresh");
                                    addOrDelIsland(self);
                                } else {
                                    Toast.makeText(self, edit == null ? R.string.todolist_dialog_add_fail : R.string.todolist_dialog_edit_fail, Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                    }
                })
                .setPrimaryTextColor(self.getColor(R.color.colorPrimary))
                .setWidthMaxDp(600)
                .setCancelable(true)
                .setShowTitle(true)
                .setShowButtons(true)
                .create();

        mdDialog.show();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
