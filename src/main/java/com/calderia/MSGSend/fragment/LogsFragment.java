/*
 * Shows the stored SMS log records in a list and lets the user narrow them by name, number, date
 * or report. Records come from the database DAO through RxJava: each query runs on an IO thread,
 * and on the main thread its result replaces the logs field and is drawn by showLogs. The filter
 * card opens a context menu, and the chosen item's title decides which dialog appears. Name,
 * number and report filters run new DAO queries. The date filter instead trims a copy of the
 * current logs in memory and draws it with showFilteredLogs. The clear-filter card reloads
 * everything, and the go-to-end card toggles scrolling between the last and first rows.
 */
package com.calderia.MSGSend.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.adapter.SmsLogAdapter;
import com.calderia.MSGSend.database.AppDatabase;
import com.calderia.MSGSend.database.SmsLogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class LogsFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    private Activity activity;

    //Bind Views
    private View rootView;
    private RecyclerView logsList;
    private TextView noLogsText;
    private Button closeButton;
    private CardView filterCard, clearFilterCard, goToEndCard;
    private TextView totalLogsText, goToEndText;

    //Database
    private AppDatabase database;
    //Flags
    private boolean filtered = false;
    /**
     * The row the go-to-end card scrolls to on its next tap. showLogs resets it to size - 1, which
     * is -1 for an empty list, and the click handler flips it between 0 and the end.
     */
    private int lastPosition;
    //Lists
    private List<SmsLogs> logs = new ArrayList<>();
    /**
     * Working list used only by the date filter. It is refilled from logs on every call, so a date
     * filter narrows whatever the last load or query left in logs.
     */
    private List<SmsLogs> filteredLogs = new ArrayList<>();

    /**
     * The item titles double as identifiers, because onContextItemSelected switches on these exact
     * strings. Renaming one here needs the same change there.
     */
    private void showFilterMenu(ContextMenu menu) {
        menu.setHeaderTitle("Filter");
        menu.add("Filter By Name");
        menu.add("Filter By Number");
        menu.add("Filter By Date");
        menu.add("Filter By Report");

    }

    /**
     * Filters in memory rather than by query: it copies the current logs and drops every record
     * whose day differs from the picked date, then marks the view as filtered.
     */
    private void filterByDate(Long date) {
        filteredLogs.clear();
        filteredLogs.addAll(logs);
        SimpleDateFormat datePattern = new SimpleDateFormat("dd/MMM/yy", Locale.getDefault());

        // Walks backwards so that removing index i does not shift the elements still to be
        // visited.
        for (int i = filteredLogs.size() - 1; i >= 0; i--) {
            String temp = datePattern.format(filteredLogs.get(i).getTime());
            // Compares calendar days as formatted "dd/MMM/yy" strings. A log at 14:30 therefore
            // matches the midnight value passed from onDateSet for the same day.
            if (!temp.equalsIgnoreCase(datePattern.format(date))) {
                filteredLogs.remove(i);
            }
        }
        // Set before drawing so that showFilteredLogs shows the clear-filter card.
        filtered = true;
        showFilteredLogs();
    }

    private void bindViews() {
        logsList = rootView.findViewById(R.id.logs_list);
        noLogsText = rootView.findViewById(R.id.no_logs);
        closeButton = rootView.findViewById(R.id.btnClose);
        filterCard = rootView.findViewById(R.id.filter);
        clearFilterCard = rootView.findViewById(R.id.clear_filter);
        totalLogsText = rootView.findViewById(R.id.total_logs);
        goToEndCard = rootView.findViewById(R.id.go_to_end);
        goToEndText = rootView.findViewById(R.id.go_to_end_tv);
    }

    private void bindListeners() {
        // Registering lets the card own a context menu, which onClick opens on a plain tap through
        // openContextMenu.
        registerForContextMenu(filterCard);
        closeButton.setOnClickListener(this);
        filterCard.setOnClickListener(this);
        clearFilterCard.setOnClickListener(this);
        goToEndCard.setOnClickListener(this);

    }

    private void showNameFilterDialog() {
        final AlertDialog alert = new AlertDialog.Builder(activity).create();
        View view = getLayoutInflater().inflate(R.layout.name_filter_diolog, null);
        final EditText nameInput = view.findViewById(R.id.name_filter);
        alert.setView(view);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Unlike the number dialog, this passes an empty name through, so filterByName
                // receives "" and builds the pattern "%" alone.
                String name = nameInput.getText().toString();
                filterByName(name);
            }
        });

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    private void showNumberFilterDialog() {
        final AlertDialog alert = new AlertDialog.Builder(activity).create();
        View view = getLayoutInflater().inflate(R.layout.number_filter_diolog, null);
        final EditText numberInput = view.findViewById(R.id.number_filter);
        alert.setView(view);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String number = numberInput.getText().toString();
                // An empty number shows a message instead of running a query. The positive button
                // still dismisses the dialog.
                if (!number.isEmpty()) {
                    filterByNumber(number);
                } else {
                    showMessage("Input Number");
                }

            }
        });

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                alert.dismiss();
            }
        });

        alert.show();
    }

    private void showDateFilterDialog() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date. Because this fragment is the OnDateSetListener, the
        // chosen date arrives in onDateSet.
        DatePickerDialog dialog = new DatePickerDialog(activity,
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        // AlertDialog builds its buttons during show(), so the relabel must come after show() or
        // getButton has nothing to return.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Filter");

    }

    private void showReportFilterDialog() {
        final AlertDialog alert = new AlertDialog.Builder(activity).create();
        View view = getLayoutInflater().inflate(R.layout.report_filter_diolog, null);
        final Spinner reportInput = view.findViewById(R.id.report_filter);
        alert.setView(view);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text of the spinner's selected entry becomes the report value.
                String report = reportInput.getSelectedItem().toString();
                filterByReport(report);
            }
        });

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    private void loadLogs() {

        // Loads every log on the IO scheduler and delivers the list on the main thread, because
        // onNext touches views.
        database.getSmsLogsDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SmsLogs>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SmsLogs> smsLogs) {

                        // Replaces logs with the full result and clears filtered, so showLogs
                        // hides the clear-filter card.
                        logs = smsLogs;
                        // The filter card is only ever made visible, never hidden, so it stays
                        // shown even if a later result is empty.
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        filtered = false;
                        showLogs();

                    }

                    @Override
                    public void onError(Throwable e) {

                        e.getLocalizedMessage();

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void showLogs() {

        // A new adapter on each call rebinds the list to whatever logs holds now. An empty list
        // swaps in the no-logs text and hides the go-to-end card.
        SmsLogAdapter adapter = new SmsLogAdapter(activity, logs);
        logsList.setAdapter(adapter);
        if (logs.size() > 0) {
            noLogsText.setVisibility(View.GONE);
            logsList.setVisibility(View.VISIBLE);
            goToEndCard.setVisibility(View.VISIBLE);
        } else {
            noLogsText.setVisibility(View.VISIBLE);
            logsList.setVisibility(View.GONE);
            goToEndCard.setVisibility(View.GONE);
        }

        totalLogsText.setText("Total Logs : " + logs.size());
        // For example, 10 logs set the next go-to-end target to row 9.
        lastPosition = logs.size() - 1;

        if (filtered) {
            clearFilterCard.setVisibility(View.VISIBLE);
        }else {
            clearFilterCard.setVisibility(View.GONE);
        }
    }

    private void showFilteredLogs() {

        // Draws filteredLogs the same way showLogs draws logs. It leaves goToEndCard and
        // lastPosition as showLogs last set them.
        SmsLogAdapter adapter = new SmsLogAdapter(activity, filteredLogs);
        logsList.setAdapter(adapter);
        if (filteredLogs.size() > 0) {
            noLogsText.setVisibility(View.GONE);
            logsList.setVisibility(View.VISIBLE);
        } else {
            noLogsText.setVisibility(View.VISIBLE);
            logsList.setVisibility(View.GONE);
        }

        totalLogsText.setText("Total Logs : " + filteredLogs.size());

        if (filtered) {
            clearFilterCard.setVisibility(View.VISIBLE);
        }else {
            clearFilterCard.setVisibility(View.GONE);
        }
    }

    private void filterByName(String name) {

        // Appends a trailing '%' wildcard to the typed name, so "Jo" is sent as "Jo%".
        database.getSmsLogsDao().getLogsByName(name + "%")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SmsLogs>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SmsLogs> smsLogs) {

                        // Overwrites logs with the query result, so a later date filter narrows
                        // these results rather than the full set.
                        logs = smsLogs;
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        filtered = true;
                        showLogs();

                    }

                    @Override
                    public void onError(Throwable e) {

                        e.getLocalizedMessage();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void filterByNumber(String number) {

        // Prefixes a '%' wildcard, so "555" is sent as "%555".
        number = "%" + number;
        database.getSmsLogsDao().getLogsByNumber(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SmsLogs>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SmsLogs> smsLogs) {

                        logs = smsLogs;
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        filtered = true;
                        showLogs();

                    }

                    @Override
                    public void onError(Throwable e) {

                        e.getLocalizedMessage();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void filterByReport(String report) {

        // Prefixes a '%' wildcard to the selected report text, in the same way as the number
        // filter.
        report = "%" + report;
        database.getSmsLogsDao().getLogsByReport(report)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SmsLogs>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SmsLogs> smsLogs) {

                        logs = smsLogs;
                        Log.e("smsLogsListSize", logs.size() + "");
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        filtered = true;
                        showLogs();

                    }

                    @Override
                    public void onError(Throwable e) {

                        e.getLocalizedMessage();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_logs, container, false);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.log, menu);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. activity and database must be set before loadLogs, and the views must
        // be bound before the listeners and layout manager use them.
        activity = getActivity();
        database = AppDatabase.getInstance(activity);
        rootView = view;

        bindViews();
        bindListeners();
        logsList.setLayoutManager(new LinearLayoutManager(activity));
        loadLogs();

    }

    public void clearLogs() {

        // Deletes every log on the IO scheduler. subscribeOn applies wherever it sits in the
        // chain, while observeOn puts the completion callback on the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                database.getSmsLogsDao().deleteAll();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The reload after deletion shows the no-logs text and resets filtered to
                        // false.
                        Toast.makeText(activity, "Logs Cleared", Toast.LENGTH_SHORT).show();
                        loadLogs();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Dispatches on the item title, which must match one of the strings added in
        // showFilterMenu. Any other item falls through to the superclass.
        switch (item.getTitle().toString()) {
            case "Filter By Name":
                showNameFilterDialog();
                break;

            case "Filter By Number":
                showNumberFilterDialog();
                break;

            case "Filter By Date":
                showDateFilterDialog();
                break;

            case "Filter By Report":
                showReportFilterDialog();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // btnClose finishes the host activity rather than only this fragment.
        switch (view.getId()) {
            case R.id.btnClose:
                activity.finish();
                break;
            case R.id.filter:
                activity.openContextMenu(filterCard);
                break;
            case R.id.clear_filter:
                // Clearing a filter is a full reload, which also sets filtered back to false.
                loadLogs();
                break;
            case R.id.go_to_end:
                // Scrolls first, then sets up the opposite jump. With 10 rows, the first tap goes
                // to row 9 and, if the label reads "End", switches the label to "Top" and the
                // target to 0. The next tap goes to row 0 and sets the target back to 9.
                logsList.scrollToPosition(lastPosition);
                // Toggle between jumping to the top and to the end of the list
                if(goToEndText.getText().toString().equals("End")) {
                    lastPosition = 0;
                    goToEndText.setText("Top");
                }else {
                    // itemCount comes from the adapter attached now, so after a date filter it
                    // counts the filtered rows.
                    lastPosition = logsList.getAdapter().getItemCount() - 1;
                    goToEndText.setText("End");
                }
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        switch (v.getId()) {
            // The filter card is the only view registered for a context menu, so it is the only id
            // handled here.
            case R.id.filter:
                showFilterMenu(menu);
        }
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        // DatePicker months are zero-based, the same as GregorianCalendar, so month passes straight
        // through. The time becomes midnight, which is harmless because filterByDate compares
        // whole days.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);
        Long date = gregorianCalendar.getTimeInMillis();
        filterByDate(date);

    }

}
