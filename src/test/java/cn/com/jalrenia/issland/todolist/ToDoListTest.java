package cn.com.jalrenia.issland.todolist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.talvelor.services.MAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import cn.com.jalrenia.issland.FeatureIsland;
import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** To-do list: Main's toggle, the add dialog with its date picker, the local datastore and the island's countdown. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {

    @Before
    public void setUp() throws Exception {
        T.putSP(RuntimeEnvironment.getApplication(), "IS_AGREE_YINGSI", "is_agree_yingsi", "true");
        FeatureIsland.initApp();
        // pin() below stores into the default pin group, which unpinAll empties, so no to-do
        // carries over between tests.
        ParseObject.unpinAll();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Finds the button by its visible label rather than its id, then idles so work posted by the
     * click runs.
     */
    private static void press(Dialog dialog, int textId) {
        Screens.findByText(dialog.getWindow().getDecorView(), text(textId)).performClick();
        // Idling here lets a refusal toast or a dismissal take effect before the caller checks.
        Screens.idle();
    }

    /** Taps the dialog's time field; the picker opens at the current minute. Scrolls the year on when asked, confirms. */
    private static String pickTime(Dialog dialog, boolean nextYear) {
        // Tapping the field opens the picker as a new dialog, which getLatestDialog returns.
        TextView date = dialog.findViewById(R.id.dialog_todolist_date);
        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Screens.idle();
        if (nextYear) {
            // As a screen reader scrolls a picker: the second scroll finishes the first one's step.
            NumberPicker year = picker.findViewById(R.id.dpv_year);
            // Moving the year on by one keeps the due time about a year ahead, which the countdown
            // check expects.
            for (int i = 0; i < 2; i++) {
                // NO_ID addresses the picker's own node rather than one of its virtual children.
                year.getAccessibilityNodeProvider().performAction(View.NO_ID,
                        AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
                Screens.idle();
            }
        }
        // Confirm writes the chosen time into the dialog's field.
        picker.findViewById(R.id.tv_confirm).performClick();
        Screens.idle();
        // Returned as the field shows it, the form DateFormatUtils parses.
        return date.getText().toString();
    }

    private static String islandTitle(MAccessibilityService island) {
        View item = FeatureIsland.smallItem(island, 0);
        // Null while the island shows no small item.
        return item == null ? null
                : ((TextView) item.findViewById(R.id.island_small_todolist_title)).getText().toString();
    }

    private static ParseObject pin(String title, long due) throws Exception {
        ParseObject todo = new ParseObject("ToDoList");
        // The id field gets the current time in milliseconds as text.
        todo.put("id", String.valueOf(System.currentTimeMillis()));
        todo.put("title", title);
        todo.put("todoDate", new Date(due));
        // Stored in the default pin group, so setUp's unpinAll clears it.
        todo.pin();
        return todo;
    }

    /** Lets the island's countdown tick (main looper clock and wall clock) until it opens a page. */
    private static Intent waitForReminder() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        // Each round moves the looper clock 250 ms and sleeps 50 ms of real time; over the
        // ten-second limit that is at most 200 rounds, about 50 s on the looper clock.
        while (System.currentTimeMillis() < end && app.peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        // Null if nothing started in time; taking the intent out means the next call waits for a
        // new one.
        return app.getNextStartedActivity();
    }

    @Test
    public void anAddedToDoIsListedAndTheIslandCountsDownToIt() throws Exception {
        MAccessibilityService island = FeatureIsland.startIsland();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The toggle opens the to-do screen, which follow builds.
        FeatureIsland.tap((ToggleButton) main.findViewById(R.id.toggle_todolist));
        ToDoList screen = FeatureIsland.follow(main, ToDoList.class);

        screen.findViewById(R.id.todolist_add_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_todolist_title)).setText("Dentist");
        // Asking for next year makes sure the chosen time lies in the future.
        String due = pickTime(dialog, true);
        assertTrue(DateFormatUtils.str2Long(due, true) > System.currentTimeMillis());
        // A valid title and a future time get past every check.
        press(dialog, R.string.add);

        RecyclerView rows = screen.findViewById(R.id.todolist_rv);
        // The row appears after the save completes, so the test polls the adapter count.
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1));
        Screens.idle();
        // The exact list also proves there is a single row: title, due time, then the delete and
        // edit labels.
        assertEquals(Arrays.asList("Dentist", due, text(R.string.del), text(R.string.edit)), Screens.texts(rows));
        assertFalse(dialog.isShowing());
        assertEquals(text(R.string.todolist_dialog_add_success), ShadowToast.getTextOfLatestToast());

        // The island picks up the new to-do after the add.
        assertTrue(Screens.waitFor(() -> "Dentist".equals(islandTitle(island))));
        TextView left = FeatureIsland.smallItem(island, 0).findViewById(R.id.island_small_todolist_date);
        // A year from the current minute reads as 364d 23:59:xx once seconds have passed, 365d, or
        // 366d across a leap day.
        assertTrue(left.getText().toString(), left.getText().toString().matches("36[456]d \\d\\d:\\d\\d:\\d\\d"));
        // The flag is true while the island shows a to-do.
        assertTrue(SPUtil.getToDoList(island));
    }

    @Test
    public void atZeroTheReminderOpensAndTheIslandMovesToTheNextToDoThenLeaves() throws Exception {
        MAccessibilityService island = FeatureIsland.startIsland();
        long hour = 3600 * 1000;
        ParseObject first = pin("Call mum", System.currentTimeMillis() + hour);
        ParseObject second = pin("Pay rent", System.currentTimeMillis() + 2 * hour);
        // The island reads the datastore and shows the earliest to-do first.
        ToDoList.addOrDelIsland(island);
        assertTrue(Screens.waitFor(() -> "Call mum".equals(islandTitle(island))));

        // Both now fall due within seconds; an "add" (as after a save) makes the island read them again.
        long now = System.currentTimeMillis();
        // Pinning again stores the changed time: the first falls due in 3 s and the second in 6 s.
        first.put("todoDate", new Date(now + 3000));
        first.pin();
        second.put("todoDate", new Date(now + 6000));
        second.pin();
        // An add makes the island read the datastore again and restart its countdown with the new
        // times.
        ToDoList.addOrDelIsland(island);

        // Reaching zero starts the reminder page.
        Intent reminder = waitForReminder();
        assertNotNull(reminder);
        assertEquals(ToDoListFinish.class.getName(), reminder.getComponent().getClassName());
        // A start from outside an activity, such as from the service, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((reminder.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The expected date is formatted from the same due time with the same call.
        String date = DateFormatUtils.long2Str(now + 3000, true);
        assertEquals("Call mum", reminder.getStringExtra("title"));
        assertEquals(date, reminder.getStringExtra("date"));
        ToDoListFinish page = Robolectric.buildActivity(ToDoListFinish.class, reminder).setup().get();
        // The reminder page shows the title and date it was given.
        assertTrue(Screens.texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("Call mum", date)));

        // After the first reminder the island moves on to the next to-do.
        assertTrue(Screens.waitFor(() -> "Pay rent".equals(islandTitle(island))));
        // The second to-do then fires its own reminder.
        assertEquals("Pay rent", waitForReminder().getStringExtra("title"));
        // With no to-dos left the island's shared list of small items empties.
        assertTrue(Screens.waitFor(() -> MAccessibilityService.list_small_island.isEmpty()));
        // The flag clears once the island shows no to-do.
        assertFalse(SPUtil.getToDoList(island));
    }

    /** The list screen once it shows the given number of rows. */
    private static RecyclerView rows(ToDoList screen, int count) throws Exception {
        RecyclerView rows = screen.findViewById(R.id.todolist_rv);
        // Polls until the adapter holds exactly count rows, then idles so the rows are laid out.
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count));
        Screens.idle();
        return rows;
    }

    @Test
    public void deletingARowMovesTheIslandToTheNextToDoThenRemovesIt() throws Exception {
        MAccessibilityService island = FeatureIsland.startIsland();
        long hour = 3600 * 1000;
        pin("Call mum", System.currentTimeMillis() + hour);
        pin("Pay rent", System.currentTimeMillis() + 2 * hour);
        ToDoList.addOrDelIsland(island);
        assertTrue(Screens.waitFor(() -> "Call mum".equals(islandTitle(island))));
        // Built after the island shows the first to-do, so the deletion has to move it on.
        ToDoList screen = Robolectric.buildActivity(ToDoList.class).setup().get();

        // Row 0 is the earliest to-do, "Call mum".
        rows(screen, 2).getChildAt(0).findViewById(R.id.todolist_item_del).performClick();
        // After the delete only the later to-do is left.
        assertEquals("Pay rent", Screens.texts(rows(screen, 1)).get(0));
        assertEquals(text(R.string.todolist_dialog_del_success), ShadowToast.getTextOfLatestToast());
        // The island moves on to the remaining to-do.
        assertTrue(Screens.waitFor(() -> "Pay rent".equals(islandTitle(island))));

        rows(screen, 1).getChildAt(0).findViewById(R.id.todolist_item_del).performClick();
        // Waits until no rows are left, failing if that never happens.
        rows(screen, 0);
        assertTrue(Screens.waitFor(() -> MAccessibilityService.list_small_island.isEmpty()));
        // The island drops its item and clears the flag.
        assertFalse(SPUtil.getToDoList(island));
    }

    @Test
    public void editingARowRefusesABlankTitleThenSavesTheSameToDoWithoutTheFreeTryCount() throws Exception {
        ParseObject todo = pin("Dentist", System.currentTimeMillis() + 3600 * 1000);
        // The time as the edit dialog is expected to show it.
        String due = DateFormatUtils.long2Str(todo.getDate("todoDate").getTime(), true);
        ToDoList screen = Robolectric.buildActivity(ToDoList.class).setup().get();
        // A free-try count of 1 is already used up, so a successful save shows that editing
        // ignores the count.
        T.putSP(screen, "TODOLIST_TIME", "todolist_time", "1");

        // The edit dialog opens after the click, so the test polls for it.
        rows(screen, 1).getChildAt(0).findViewById(R.id.todolist_item_edit).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView())
                .containsAll(Arrays.asList(text(R.string.todolist_dialog_edit_title), "Dentist", due)));
        EditText title = dialog.findViewById(R.id.dialog_todolist_title);
        // A single space counts as blank, so the title is checked after trimming.
        title.setText(" ");
        // The blank title is refused with a toast and the dialog stays open.
        press(dialog, R.string.confirm);
        assertEquals(text(R.string.todolist_dialog_title_no_null), ShadowToast.getTextOfLatestToast());
        title.setText("Doctor");
        press(dialog, R.string.confirm);

        // rows asserts exactly one row on every poll, so a save that added a second row fails at
        // once.
        assertTrue(Screens.waitFor(() -> "Doctor".equals(Screens.texts(rows(screen, 1)).get(0))));
        assertEquals(text(R.string.todolist_dialog_edit_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("Doctor", todo.getString("title"));
        assertEquals(1, ParseQuery.getQuery("ToDoList").fromLocalDatastore().count());
    }

    @Test
    public void theAddDialogRefusesABlankTitleNoTimeOrAPastTimeAndCountsTheFreeTry() throws Exception {
        ToDoList screen = Robolectric.buildActivity(ToDoList.class).setup().get();
        screen.findViewById(R.id.todolist_add_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.dialog_todolist_title);

        // With ads on and no VIP one add is free; a refused attempt uses it up as well.
        title.setText("   ");
        // The refused attempt still writes the count as "1".
        press(dialog, R.string.add);
        assertEquals(text(R.string.todolist_dialog_title_no_null), ShadowToast.getTextOfLatestToast());
        assertEquals("1", T.getSP(screen, "TODOLIST_TIME", "todolist_time", ""));
        title.setText("Gym");
        pickTime(dialog, true);
        // The free try is now spent, so a valid add is refused.
        press(dialog, R.string.add);
        assertEquals(text(R.string.try_over_toast_todolist), ShadowToast.getTextOfLatestToast());
        // The refusal opens the account screen.
        assertEquals(AccountCenter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Without ads there is no count: a missing time, then the current minute, are refused.
        T.putSP(screen, "AD", "ad", "false");
        // The add dialog is opened again after ads were switched off above.
        screen.findViewById(R.id.todolist_add_tv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_todolist_title)).setText("Gym");
        // No time picked yet, so the date-empty refusal shows.
        press(dialog, R.string.add);
        assertEquals(text(R.string.todolist_dialog_date_no_null), ShadowToast.getTextOfLatestToast());
        // Without moving the year the picker confirms the current minute, which is no longer in
        // the future.
        pickTime(dialog, false);
        press(dialog, R.string.add);
        // The past time is refused and the dialog stays open.
        assertEquals(text(R.string.todolist_dialog_date_future), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Gives any background save time to finish before the datastore is counted.
        Thread.sleep(300);
        Screens.idle();
        // None of the refused adds reached the datastore.
        assertEquals(0, ParseQuery.getQuery("ToDoList").fromLocalDatastore().count());
    }
}
