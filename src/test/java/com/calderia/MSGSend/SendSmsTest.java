/*
 * Drives the Send SMS page of MainActivity under Robolectric. Recipients go straight into the
 * static AddNumbersFragment list, a message is typed and sent, and the main Looper is advanced by
 * set amounts so that timed sends happen. After each advance, collect copies the messages held by
 * the SmsManager shadow into sent. Reports are played back by firing the saved sent and delivery
 * intents, and the results are checked on screen and in the log rows the database writes off the
 * main thread.
 */
package com.calderia.MSGSend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calderia.MSGSend.activities.MainActivity;
import com.calderia.MSGSend.database.AppDatabase;
import com.calderia.MSGSend.database.SmsLogs;
import com.calderia.MSGSend.fragment.AddNumbersFragment;
import com.calderia.MSGSend.model.ContactItem;
import com.calderia.MSGSend.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    private MainActivity main;
    /**
     * Filled by collect. JUnit makes a new instance for each test, so every test starts with it
     * empty.
     */
    private final List<ShadowSmsManager.TextSmsParams> sent = new ArrayList<>();

    @Before
    public void openTab() throws Exception {
        // The database singleton is static and would outlive this test's application, so it is
        // dropped before the activity opens it.
        Ui.forgetDatabase();
        // Without this, a message from an earlier test would be collected as though this test had
        // sent it.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // The list is static and shared between tests.
        AddNumbersFragment.recipients.clear();
        // Runs the activity through create, start and resume; the next click shows tab 2, Send
        // SMS.
        main = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
    }

    /**
     * Adds a contact straight to the static list that sending reads; only a selected item gets the
     * message.
     */
    private static void recipient(String name, String number, boolean selected) {
        ContactItem item = new ContactItem();
        item.setContactName(name);
        item.setContactNo(number);
        item.setChecked(selected);
        AddNumbersFragment.recipients.add(item);
    }

    private void send(String message) {
        ((EditText) main.findViewById(R.id.message_input)).setText(message);
        main.findViewById(R.id.send_button).performClick();
        // A zero idle runs only the work already due, which picks up a message sent at once on
        // click.
        collect(Duration.ZERO);
    }

    /** Lets the given time pass and collects each message the SmsManager was given. */
    private void collect(Duration time) {
        // The shadow keeps only the latest message, so when two sends fall within one idle only
        // the later is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The same params object stays as the last message until a new send replaces it; comparing
        // by identity keeps an idle with no send from adding it again.
        if (last != null && (sent.isEmpty() || sent.get(sent.size() - 1) != last)) {
            sent.add(last);
        }
    }

    /** Stands in for the radio: delivers a report PendingIntent with the given result code. */
    private void report(PendingIntent intent, int resultCode) {
        // resultCode becomes the ordered broadcast's initial result code, which the app's report
        // receiver reads as the radio's answer.
        main.sendOrderedBroadcast(shadowOf(intent).getSavedIntent(), null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> reportRows() {
        List<String> rows = new ArrayList<>();
        // In the RecyclerView stub, child 0 is the vertical layout holding one TextView per row.
        ViewGroup list = (ViewGroup) ((RecyclerView) main.findViewById(R.id.report_list)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void sendsToTheSelectedRecipientsAndRecordsTheReports() throws Exception {
        // Granted up front, so sending needs no permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        recipient("Al", "5550001", true);
        // Bo stays unselected, so nothing goes to 5550002 and his report stays empty.
        recipient("Bo", "5550002", false);
        recipient("Cy", "5550003", true);
        main.findViewById(R.id.templates_button).performClick();
        AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists headers, while picking one fills the input with its template, here
        // Header 2 giving Template 2.
        assertEquals("Header 2", templates.getListView().getAdapter().getItem(1));
        shadowOf(templates).clickOnItem(1);
        assertEquals("Template 2", ((EditText) main.findViewById(R.id.message_input)).getText().toString());

        send("Template 2");
        // The first message went out on click and the second within 3000 ms, in list order.
        collect(Duration.ofMillis(3000));
        assertEquals(2, sent.size());
        assertEquals("5550001", sent.get(0).getDestinationAddress());
        assertEquals("5550003", sent.get(1).getDestinationAddress());
        assertEquals("Template 2", sent.get(1).getText());
        assertEquals("Sent..", AddNumbersFragment.recipients.get(2).getDeliveryReport());

        // Log rows are written on a background thread; reports are played only once both exist.
        Ui.await(() -> logs().size() == 2);
        report(sent.get(0).getSentIntent(), Activity.RESULT_OK);
        report(sent.get(0).getDeliveryIntent(), Activity.RESULT_OK);
        // No service becomes Failed: No service on screen and Status: Failed in the log.
        report(sent.get(1).getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals(List.of("5550001 : Sent", "5550001 : Delivered", "5550003 : Failed: No service"), reportRows());
        assertEquals("Delivered", AddNumbersFragment.recipients.get(0).getDeliveryReport());
        assertEquals("", AddNumbersFragment.recipients.get(1).getDeliveryReport());
        assertEquals("Failed: No service", AddNumbersFragment.recipients.get(2).getDeliveryReport());
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // Tab 1 is Add Numbers; the first row is Al's.
        View firstRow = ((ViewGroup) ((RecyclerView) main.findViewById(R.id.recipient_list)).getChildAt(0)).getChildAt(0);
        assertEquals("Delivered", ((TextView) firstRow.findViewById(R.id.delivery_report)).getText().toString());
        assertEquals("Template 2", ((TextView) firstRow.findViewById(R.id.message_to_sent)).getText().toString());
        Ui.await(() -> "Status: Failed".equals(log("5550003").getReport()));
        assertEquals("Status: Delivered", log("5550001").getReport());
        assertEquals("Template 2", log("5550001").getMessage());
        assertEquals("Al", log("5550001").getName());
    }

    /**
     * Returns the first log row for the number, or null when there is none.
     */
    private static SmsLogs log(String number) {
        for (SmsLogs log : logs()) {
            if (log.getNumber().equals(number)) {
                return log;
            }
        }
        return null;
    }

    /**
     * blockingFirst waits for the DAO stream's first emission, with the query subscribed on the io
     * scheduler.
     */
    private static List<SmsLogs> logs() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getSmsLogsDao().getAll()
                .subscribeOn(Schedulers.io()).blockingFirst();
    }

    @Test
    public void sendsNothingWithoutMessageRecipientOrPermission() {
        recipient("Al", "5550001", false);
        // A message of only spaces counts as empty.
        send("  ");
        assertEquals("Empty", ((EditText) main.findViewById(R.id.message_input)).getError().toString());
        send("Hello");
        assertEquals("No Recipient Selected", ShadowToast.getTextOfLatestToast());

        // Now sending stops at the missing SEND_SMS permission.
        AddNumbersFragment.recipients.get(0).setChecked(true);
        send("Hello");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Answers the request the click started; once the permission is granted, the message goes
        // out without another click.
        Ui.grantRequested(main, Manifest.permission.SEND_SMS);
        collect(Duration.ZERO);
        assertEquals("5550001", sent.get(0).getDestinationAddress());
    }

    @Test
    public void pausesBetweenMessagesAsSet() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        PreferenceStore prefs = new PreferenceStore().getInstance(main);
        // With these settings messages go out at 0, 5000, 20000 and 25000 ms: 5000 ms apart, plus
        // 10000 ms more after the second.
        prefs.setSmsHalt(5000);
        prefs.setDelay(2);
        prefs.setDelayTime(10);
        for (int i = 1; i <= 4; i++) {
            recipient("R" + i, "555000" + i, true);
        }
        send("Hi");
        assertEquals(1, sent.size());
        collect(Duration.ofMillis(4999));
        assertEquals(1, sent.size());
        collect(Duration.ofMillis(1));
        assertEquals(2, sent.size());
        // The third is not out at 19999 ms but is out at 20000.
        collect(Duration.ofMillis(14999));
        assertEquals(2, sent.size());
        collect(Duration.ofMillis(1));
        assertEquals(3, sent.size());
        collect(Duration.ofMillis(5000));
        assertEquals(4, sent.size());
    }
}
