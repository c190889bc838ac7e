package cn.com.jalrenia.issland.todolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.jalrenia.issland.R;

/**
 * Full-screen reminder shown when a to-do's countdown on the island reaches zero. It shows over
 * the lock screen and closes on a tap.
 */
public class ToDoListFinish extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        setContentView(R.layout.todolist_finish);

        TextView todolist_finish_rili_title = (TextView) findViewById(R.id.todolist_finish_rili_title);
        TextView todolist_finish_rili_date = (TextView) findViewById(R.id.todolist_finish_rili_date);
        todolist_finish_rili_title.setText(getIntent().getStringExtra("title"));
        todolist_finish_rili_date.setText(getIntent().getStringExtra("date"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Opens the reminder for one to-do. ctx is usually the island service, hence NEW_TASK;
     * date is the due time as text.
     */
    public static void startActivity(Context ctx, String title, String date) {
        Intent intent = new Intent(ctx, ToDoListFinish.class);
        intent.putExtra("title", title);
        intent.putExtra("date", date);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
