/*
 * The Send button checks the text, the selection and SEND_SMS permission, then sendMessages walks
 * the selected recipients through a self-reposting Runnable on the main Handler. Each sendMessage
 * hands SmsManager two PendingIntents carrying the number and the send time, marks the recipient
 * "Sent..", and inserts a log row with that time. The two receivers live as long as the view. They
 * turn result codes into text, update every recipient with that number, append to the report list,
 * and update the log row whose time matches. The send time is the key that joins a message, its
 * broadcasts and its stored row.
 */
package com.calderia.MSGSend.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.adapter.ReportAdapter;
import com.calderia.MSGSend.database.AppDatabase;
import com.calderia.MSGSend.database.SmsLogs;
import com.calderia.MSGSend.model.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the message to the recipients selected on the Add Numbers tab, one at a time, paced by
 * the settings, and shows and stores each sent and delivered report.
 */
public class SendSmsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both actions are sent to this package only (reportIntent sets it), and the receivers are
     * registered not exported.
     */
    private static final String SENT_ACTION = "com.calderia.MSGSend.SMS_SENT";
    private static final String DELIVERED_ACTION = "com.calderia.MSGSend.SMS_DELIVERED";

    private Activity activity;
    private EditText messageInput;
    private ReportAdapter reportAdapter;
    /**
     * Shared with ReportAdapter and appended to by onReport, one "number : report" line per
     * broadcast.
     */
    private List<String> reports = new ArrayList<>();
    /**
     * Carries the pending send chain; onDestroyView clears it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String report;
            // The code that SmsManager sets when it fires the sent PendingIntent. Any code not
            // listed becomes a generic failure.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    report = "Sent";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    report = "Failed: No service";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    report = "Failed: Null PDU";
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    report = "Failed: Radio off";
                    break;
                default:
                    report = "Failed: Generic failure";
                    break;
            }
            onReport(intent, report);
        }
    };

    private BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReport(intent, getResultCode() == Activity.RESULT_OK ? "Delivered" : "Failed: Not delivered");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_sms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        messageInput = view.findViewById(R.id.message_input);
        view.findViewById(R.id.templates_button).setOnClickListener(this);
        view.findViewById(R.id.send_button).setOnClickListener(this);
        RecyclerView reportList = view.findViewById(R.id.report_list);
        reportList.setLayoutManager(new LinearLayoutManager(activity));
        reportAdapter = new ReportAdapter(activity, reports);
        reportList.setAdapter(reportAdapter);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these receivers.
        activity.registerReceiver(sentReceiver, new IntentFilter(SENT_ACTION), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, once per view.
        activity.unregisterReceiver(sentReceiver);
        activity.unregisterReceiver(deliveredReceiver);
        // Drops the queued Runnable, so recipients not yet reached get nothing when the view goes
        // away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.templates_button:
                showTemplates();
                break;
            case R.id.send_button:
                // Trimmed only for this check; sendMessages sends the text as typed.
                if (messageInput.getText().toString().trim().isEmpty()) {
                    messageInput.setError("Empty");
                } else if (AddNumbersFragment.getSelectedRecipients().isEmpty()) {
                    showToast("No Recipient Selected");
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS)
                        == PackageManager.PERMISSION_GRANTED) {
                    sendMessages();
                } else {
                    // Request code 104 is matched in onRequestPermissionsResult. Requesting
                    // through the fragment delivers the answer there.
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 104);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled. Only one permission is asked, so
        // only index 0 is checked.
        if (requestCode == 104 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendMessages();
        }
    }

    /**
     * Each template is stored as "head,data": the dialog lists the heads, and a pick puts its data
     * in the message box.
     */
    private void showTemplates() {
        final List<String[]> templates = new ArrayList<>();
        for (String template : new String[]{licenseManager.getTemplate1(), licenseManager.getTemplate2(),
                licenseManager.getTemplate3(), licenseManager.getTemplate4(), licenseManager.getTemplate5()}) {
            if (template != null) {
                // A limit of 2 keeps later commas in the data: "Hi,See you, at 5" gives head "Hi"
                // and data "See you, at 5". A template with no comma gives only a head, and
                // picking it clears the box. Null templates are skipped.
                templates.add(template.split(",", 2));
            }
        }
        // heads and templates share indexes, so the dialog's which maps back to the right
        // template.
        String[] heads = new String[templates.size()];
        for (int i = 0; i < heads.length; i++) {
            heads[i] = templates.get(i)[0];
        }
        new android.app.AlertDialog.Builder(activity)
                .setTitle("Templates")
                .setItems(heads, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] template = templates.get(which);
                        messageInput.setText(template.length > 1 ? template[1] : "");
                    }
                })
                .show();
    }

    /**
     * One message at a time on the main thread's Handler: the next waits the SMS halt, and after
     * every "delay" messages (when above 0) the delay time in seconds as well.
     */
    private void sendMessages() {
        // Captured once, so edits made while a run is in progress do not reach later recipients.
        final String message = messageInput.getText().toString();
        final List<ContactItem> selected = AddNumbersFragment.getSelectedRecipients();
        // halt is used as milliseconds (passed straight to postDelayed). every is a count of
        // messages, and pause is in seconds.
        final int halt = licenseManager.getSmsHalt();
        final int every = licenseManager.getDelay();
        final int pause = licenseManager.getDelayTime();
        // The first message goes out at once; each later one is scheduled by the one before.
        handler.post(new Runnable() {
            // Kept inside the Runnable, which reposts itself until the list is done.
            private int index = 0;

            @Override
            public void run() {
                // The selection is non-empty here, because onClick refuses an empty one.
                sendMessage(selected.get(index), message);
                index++;
                if (index < selected.size()) {
                    long wait = halt;
                    // With halt 2000, every 3 and pause 10: the waits after messages 1 and 2 are
                    // 2000 ms. After message 3 (index 3, 3 % 3 == 0) the wait is 2000 + 10000 =
                    // 12000 ms. After the last message nothing is posted.
                    if (every > 0 && index % every == 0) {
                        wait += pause * 1000L;
                    }
                    handler.postDelayed(this, wait);
                }
            }
        });
    }

    private void sendMessage(ContactItem recipient, String message) {
        // This time becomes the PendingIntent request code, the extra in both broadcasts, and the
        // log row's time, which updateReport later matches.
        long time = System.currentTimeMillis();
        // A null service-centre address uses the default centre.
        SmsManager.getDefault().sendTextMessage(recipient.getContactNo(), null, message,
                reportIntent(SENT_ACTION, recipient.getContactNo(), time),
                reportIntent(DELIVERED_ACTION, recipient.getContactNo(), time));
        // Shown as "Sent.." on the recipient until a sent or delivered broadcast replaces it.
        recipient.setMessage(message);
        recipient.setDeliveryReport("Sent..");

        final SmsLogs log = new SmsLogs();
        log.setName(recipient.getContactName());
        log.setNumber(recipient.getContactNo());
        log.setMessage(message);
        log.setTime(time);
        log.setReport("Status: Sent..");
        storeLog(new Action() {
            @Override
            public void run() throws Exception {
                AppDatabase.getInstance(activity).getSmsLogsDao().insertAll(Collections.singletonList(log));
            }
        });
    }

    private PendingIntent reportIntent(String action, String number, long time) {
        // Setting the package makes the broadcast go only to this app.
        Intent intent = new Intent(action).setPackage(activity.getPackageName());
        intent.putExtra("number", number);
        intent.putExtra("time", time);
        // Intents that differ only in extras count as the same PendingIntent. The per-send request
        // code (the low 32 bits of the time) keeps each send's number and time apart, instead of
        // FLAG_UPDATE_CURRENT overwriting them.
        return PendingIntent.getBroadcast(activity, (int) time, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void onReport(Intent intent, String report) {
        String number = intent.getStringExtra("number");
        // 0 if the extra is missing.
        final long time = intent.getLongExtra("time", 0);
        // Every recipient in the whole list with this number is updated, selected or not.
        for (ContactItem recipient : AddNumbersFragment.recipients) {
            if (recipient.getContactNo().equals(number)) {
                recipient.setDeliveryReport(report);
            }
        }
        reports.add(number + " : " + report);
        reportAdapter.notifyDataSetChanged();
        // "Failed: No service" is stored as "Status: Failed". "Sent" and "Delivered" are kept as
        // "Status: Sent" and "Status: Delivered". Whichever broadcast arrives last decides the
        // row.
        final String status = "Status: " + (report.startsWith("Failed") ? "Failed" : report);
        storeLog(new Action() {
            @Override
            public void run() throws Exception {
                AppDatabase.getInstance(activity).getSmsLogsDao().updateReport(status, time);
            }
        });
    }

    /** Runs a database write off the main thread, as LogsFragment does. */
    private void storeLog(Action write) {
        // No observeOn is used, because the callbacks touch no views. A failed write is only
        // printed.
        Completable.fromAction(write).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
