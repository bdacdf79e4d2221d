/*
 * Drives the log screen of MenuActivity, and the SmsLogsDao queries behind it, against a Room
 * database seeded with three rows before each test. storeLogs inserts the rows off the main thread
 * through the shared AppDatabase instance. openLogs starts MenuActivity with the "Show Logs" extra
 * and returns once the total counter reads Total. Tests read rows through the list's first child
 * and apply filters by title. They check the counter, the visibility of the clear-filter,
 * go-to-end and empty-state views, and the DAO's matching rules. Database calls from the test
 * thread go through blocking and offMainThread, which run on RxJava's io scheduler.
 */
package com.calderia.MSGSend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.arch.persistence.room.Room;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderia.MSGSend.activities.MenuActivity;
import com.calderia.MSGSend.database.AppDatabase;
import com.calderia.MSGSend.database.SmsLogs;
import com.calderia.MSGSend.database.SmsLogsDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    /**
     * The first two stamps share one day and the third falls on the next, so the date filter
     * leaves exactly the first two rows. GregorianCalendar months count from zero.
     */
    private static final long DAY1_MORNING = new GregorianCalendar(2026, 11, 1, 9, 30).getTimeInMillis();
    private static final long DAY1_EVENING = new GregorianCalendar(2026, 11, 1, 18, 20).getTimeInMillis();
    private static final long DAY2 = new GregorianCalendar(2026, 11, 2, 12, 0).getTimeInMillis();

    private SmsLogsDao dao;

    /**
     * Report values are stored with a "Status: " prefix, which the list strips on display.
     */
    private static SmsLogs log(String name, String number, String message, long time, String report) {
        SmsLogs log = new SmsLogs();
        log.setName(name);
        log.setNumber(number);
        log.setMessage(message);
        log.setTime(time);
        log.setReport(report);
        return log;
    }

    @Before
    public void storeLogs() throws Exception {
        Ui.forgetDatabase();
        dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getSmsLogsDao();
        // Rows are inserted in time order. Later assertions rely on the list and getAll showing
        // them in that order.
        offMainThread(() -> dao.insertAll(Arrays.asList(
                log("Alice", "+15550101", "Hello Alice", DAY1_MORNING, "Status: Sent"),
                log("Bob", "5550202", "Hi Bob", DAY1_EVENING, "Status: Delivered"),
                log("alfred", "5550303", "Dear Alfred", DAY2, "Status: Failed"))));
    }

    private MenuActivity openLogs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("menu_name", "Show Logs");
        MenuActivity logs = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Tests that follow depend on the first load having filled the counter.
        Ui.await(() -> text(logs, R.id.total_logs).startsWith("Total"));
        return logs;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(MenuActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(MenuActivity logs, int position) {
        RecyclerView list = logs.findViewById(R.id.logs_list);
        // The RecyclerView's first child is taken as the group of row views, so position 0 is the
        // top row.
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    private static void filter(MenuActivity logs, String title) {
        Ui.pickContext(logs, logs.findViewById(R.id.filter), title);
    }

    @Test
    public void listsLogsFiltersByNameAndClearsTheFilter() {
        MenuActivity logs = openLogs();
        // All three rows show unfiltered. Go-to-end is visible while rows exist, and clear-filter
        // stays hidden until a filter is applied.
        assertEquals("Total Logs : 3", text(logs, R.id.total_logs));
        assertEquals(View.VISIBLE, logs.findViewById(R.id.go_to_end).getVisibility());
        assertEquals(View.GONE, logs.findViewById(R.id.clear_filter).getVisibility());
        View first = row(logs, 0);
        assertEquals("Name : Alice", text(first, R.id.name));
        assertEquals("Number : +15550101", text(first, R.id.number));
        assertEquals("Message : Hello Alice", text(first, R.id.message));
        // Times render as day/short month/two-digit year on a 12-hour clock with AM/PM.
        assertEquals("Time : 01/Dec/26 09:30:00 AM", text(first, R.id.time));
        // The stored "Status: Sent" is shown without its prefix.
        assertEquals("Report : Sent", text(first, R.id.report));
        assertEquals("Report : Delivered", text(row(logs, 1), R.id.report));

        filter(logs, "Filter By Name");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_filter)).setText("AL");
        Ui.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.await(() -> text(logs, R.id.total_logs).equals("Total Logs : 2"));
        assertEquals("Name : Alice", text(row(logs, 0), R.id.name));
        assertEquals("Name : alfred", text(row(logs, 1), R.id.name));
        assertEquals(View.VISIBLE, logs.findViewById(R.id.clear_filter).getVisibility());

        // Clearing reloads every row and hides the clear button again.
        logs.findViewById(R.id.clear_filter).performClick();
        Ui.await(() -> text(logs, R.id.total_logs).equals("Total Logs : 3"));
        assertEquals(View.GONE, logs.findViewById(R.id.clear_filter).getVisibility());
    }

    @Test
    public void filtersByNumberDateAndReport() {
        MenuActivity logs = openLogs();
        filter(logs, "Filter By Number");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming an empty number shows a toast and leaves the list unfiltered at three.
        Ui.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Input Number", ShadowToast.getTextOfLatestToast());
        assertEquals("Total Logs : 3", text(logs, R.id.total_logs));

        filter(logs, "Filter By Number");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.number_filter)).setText("0202");
        Ui.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.await(() -> text(logs, R.id.total_logs).equals("Total Logs : 1"));
        assertEquals("Name : Bob", text(row(logs, 0), R.id.name));

        logs.findViewById(R.id.clear_filter).performClick();
        Ui.await(() -> text(logs, R.id.total_logs).equals("Total Logs : 3"));
        filter(logs, "Filter By Date");
        // The date filter is a date picker whose confirm button is relabelled Filter.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Filter", picker.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The picker's month is zero-based like the calendar, so this selects the day of the first
        // two rows.
        picker.updateDate(2026, 11, 1);
        Ui.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The count is asserted without waiting, so the date filter updates within the click.
        assertEquals("Total Logs : 2", text(logs, R.id.total_logs));
        assertEquals("Name : Bob", text(row(logs, 1), R.id.name));

        logs.findViewById(R.id.clear_filter).performClick();
        Ui.await(() -> text(logs, R.id.total_logs).equals("Total Logs : 3"));
        filter(logs, "Filter By Report");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner reports = dialog.findViewById(R.id.report_filter);
        // The report spinner has three choices. Index 2 is the one that leaves only the third,
        // failed row.
        assertEquals(3, reports.getCount());
        reports.setSelection(2);
        Ui.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.await(() -> text(logs, R.id.total_logs).equals("Total Logs : 1"));
        assertEquals("Name : alfred", text(row(logs, 0), R.id.name));
    }

    @Test
    public void goesToEndAndTopShowsAMessageClosesAndClearsLogs() {
        MenuActivity logs = openLogs();
        RecyclerView list = logs.findViewById(R.id.logs_list);
        // Go-to-end scrolls to the last of the three rows (position 2) and relabels itself Top. A
        // second click scrolls back to 0 and restores End.
        logs.findViewById(R.id.go_to_end).performClick();
        assertEquals(2, list.getScrolledPosition());
        assertEquals("Top", text(logs, R.id.go_to_end_tv));
        logs.findViewById(R.id.go_to_end).performClick();
        assertEquals(0, list.getScrolledPosition());
        assertEquals("End", text(logs, R.id.go_to_end_tv));

        // A long press opens a dialog holding the row's full message, and its positive button
        // closes it.
        row(logs, 1).performLongClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hi Bob", ((TextView) message.findViewById(R.id.complete_msg)).getText().toString());
        Ui.click(message.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(!message.isShowing());

        // Clear Logs deletes every row, shows a toast and the empty-state view, and hides
        // go-to-end.
        Ui.pickOption(logs, "Clear Logs");
        Ui.await(() -> text(logs, R.id.total_logs).equals("Total Logs : 0"));
        assertEquals("Logs Cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, logs.findViewById(R.id.no_logs).getVisibility());
        assertEquals(View.GONE, logs.findViewById(R.id.go_to_end).getVisibility());

        logs.findViewById(R.id.btnClose).performClick();
        assertTrue(logs.isFinishing());
    }

    @Test
    public void queriesMatchByPrefixSuffixAndIgnoreCaseButNeverNull() throws Exception {
        // Callers supply the LIKE wildcards themselves. AL% finds both al- names regardless of
        // case, while lice% finds none because the pattern is anchored at the start.
        assertEquals(2, blocking(dao.getLogsByName("AL%")).size());
        assertEquals(0, blocking(dao.getLogsByName("lice%")).size());
        // %0101 matches a number ending in 0101 even with a leading plus sign. %555 matches
        // nothing, since no stored number ends in 555.
        assertEquals(1, blocking(dao.getLogsByNumber("%0101")).size());
        assertEquals(0, blocking(dao.getLogsByNumber("%555")).size());
        // Lower-case %delivered still matches the stored "Status: Delivered".
        assertEquals(1, blocking(dao.getLogsByReport("%delivered")).size());
        // A null pattern yields an empty list rather than every row, because LIKE NULL is never
        // true in SQL.
        assertEquals(0, blocking(dao.getLogsByName(null)).size());
        assertEquals(0, blocking(dao.getLogsByNumber(null)).size());
    }

    @Test
    public void updateReportChangesTheRowOfThatTimeAndRowsStayOnReopening() throws Exception {
        // updateReport selects by time, so only the row stamped DAY2 changes.
        offMainThread(() -> dao.updateReport("Status: Delivered", DAY2));
        // A fresh Room instance on the same file name reads back what the shared instance wrote.
        AppDatabase reopened = Room
                .databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "AppDatabase.db").build();
        List<SmsLogs> all = blocking(reopened.getSmsLogsDao().getAll());
        assertEquals(3, all.size());
        // Index 2 is the DAY2 row, now Delivered, while the first row keeps Sent.
        assertEquals("Status: Delivered", all.get(2).getReport());
        assertEquals("Status: Sent", all.get(0).getReport());
    }

    /** Room refuses the main thread: the tests reach the database on the io scheduler, as the app does. */
    private static <T> T blocking(Observable<T> source) {
        // blockingFirst takes only the first emitted result, so the call returns even if the
        // observable stays open.
        return source.subscribeOn(Schedulers.io()).blockingFirst();
    }

    private static void offMainThread(Action write) {
        // Writes return nothing, so they are wrapped in a Completable and awaited on the same
        // scheduler.
        Completable.fromAction(write).subscribeOn(Schedulers.io()).blockingAwait();
    }
}
