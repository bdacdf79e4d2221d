/*
 * Manages a shared list of SMS recipients: the user adds entries by hand, from the phone's
 * contacts, or from a CSV or Excel file, and can prune or clear them from a context menu on the
 * add button. Every import path ends in addRecipient, which normalizes the number and appends to
 * the static recipients list, and then in refreshList, which sorts by name, notifies
 * ContactsAdapter and toggles the empty view. A file import runs through a permission check, a
 * chooser of picker apps, onActivityResult, and a column-mapping dialog whose Okay button
 * validates before adding rows. Request codes 101, 102 and 103 tie contacts, CSV and Excel to both
 * their permission requests and their activity results.
 */
package com.calderia.MSGSend.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.activities.FileExplorer;
import com.calderia.MSGSend.adapter.ContactsAdapter;
import com.calderia.MSGSend.model.ContactItem;
import com.opencsv.CSVReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class AddNumbersFragment extends BaseFragment implements View.OnClickListener, ContactsAdapter.OnContactCheckListener {
    /**
     * Static, so the list outlives this fragment instance and can be read through
     * getSelectedRecipients; it is also the list handed to ContactsAdapter.
     */
    public static List<ContactItem> recipients = new ArrayList<>();
    private ContactsAdapter adapter;
    private RecyclerView recipientRecycler;
    private TextView recipientHeading, noContactView;
    private Activity activity;
    private View rootView;
    private FloatingActionButton addFab;
    private CheckBox selectAllCheckBox;
    /**
     * The workbook from the last Excel file opened; the sheet spinner and the Okay handler both
     * look sheets up in it by name.
     */
    private Workbook workbook;
    /**
     * Overwritten while sheet names are collected and again whenever the sheet spinner selection
     * changes.
     */
    private Sheet sheet;
    /**
     * Set only by the CSV dialog's Okay handler: zero-based column indexes where -1 means no
     * column was chosen, and a row offset of 1 when the first row is a header, else 0.
     */
    private int numberColumn, nameColumn, headerRowOffset;
    /**
     * Set by the Excel load's catch blocks so the mapping dialog is dismissed instead of shown;
     * loadExcelFile resets it to false at its end.
     */
    private boolean excelLoadFailed = false;
    /**
     * Matches every character that is not a digit or '+', so replacing the matches with "" keeps
     * only digits and plus signs.
     */
    private Pattern nonDigitPattern = Pattern.compile("[^0-9+]");
    /**
     * Filled and then cleared within one importSheetRows call; names are added only when a name
     * column was chosen.
     */
    private List<String> pendingNumbers = new ArrayList<>();
    private List<String> pendingNames = new ArrayList<>();

    /**
     * Builds a new list of the checked entries in the current list order, which after refreshList
     * is by name; an empty recipients list gives an empty result.
     */
    public static List<ContactItem> getSelectedRecipients() {
        List<ContactItem> selectedList = new ArrayList<>();
        for (ContactItem info : recipients) {
            if (info.getChecked()) selectedList.add(info);
        }
        return selectedList;
    }

    // Shorthand method for populating context menu
    private void populateContextMenu(ContextMenu menu) {
        // The titles here must match the case labels in onContextItemSelected exactly, since menu
        // items are dispatched by their text.
        menu.setHeaderIcon(R.drawable.ic_phonelink_black_24dp);
        menu.setHeaderTitle("Import Contacts");
        menu.add("Enter Manually");
        menu.add("Import Phone Contacts");
        menu.add("Import from CSV File");
        menu.add("Import from Excel File");
        menu.add("Delete Selected");
        menu.add("Delete Unselected");
        menu.add("Remove Sent");
        menu.add("Remove Failed");
        menu.add("Clear List");
    }

    // Shorthand method for adding contacts
    private void addRecipient(@NonNull String name, @NonNull String number) {
        // New entries start checked and with empty report, message and device strings, so neither
        // removeSent nor removeFailed matches a freshly added entry.
        ContactItem info = new ContactItem();
        info.setContactName(name);
        // Keeps only digits and '+': "+1 (555) 010-0199" is stored as "+15550100199".
        // isNumberInList strips the same way, so duplicates are found regardless of formatting.
        info.setContactNo(nonDigitPattern.matcher(number).replaceAll(""));
        info.setChecked(true);
        info.setDeliveryReport("");
        info.setMessage("");
        info.setFromDevice("");
        recipients.add(info);
    }

    /**
     * Must run before setupListeners and setupRecyclerView, which both use these views.
     */
    private void findViews() {
        recipientRecycler = rootView.findViewById(R.id.recipient_list);
        addFab = rootView.findViewById(R.id.add_recipient);
        recipientHeading = rootView.findViewById(R.id.recipient_heading);
        noContactView = rootView.findViewById(R.id.no_contact);
        selectAllCheckBox = rootView.findViewById(R.id.selectAll);
    }

    private void setupListeners() {
        addFab.setOnClickListener(this);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a touch by the user, so only then is the choice
                // pushed to the adapter; a programmatic setChecked, as in loadPhoneContacts, only
                // updates the label and redraws.
                if (selectAllCheckBox.isPressed()) {
                    selectAllCheckBox.setChecked(isChecked);
                    adapter.setAllSelected(isChecked);
                }

                // The label follows the box state whichever way it changed.
                if (selectAllCheckBox.isChecked()) selectAllCheckBox.setText("Unselect All");
                else selectAllCheckBox.setText("Select All");
                refreshList();
            }
        });
        // Registering the button lets a long press open the context menu; onClick opens the same
        // menu on a tap.
        registerForContextMenu(addFab);
    }

    private void deleteSelected() {
        // Walks from the end so a removal never shifts an entry the loop has yet to visit.
        for (int i = recipients.size() - 1; i >= 0; i--) if (recipients.get(i).getChecked()) recipients.remove(recipients.get(i));
    }

    private void deleteUnselected() {
        for (int i = recipients.size() - 1; i >= 0; i--) if (!recipients.get(i).getChecked()) recipients.remove(recipients.get(i));
    }

    private void removeFailed() {
        for (int i = recipients.size() - 1; i >= 0; i--) {
            // An entry is dropped when its delivery report contains "Failed" anywhere, matched
            // case-sensitively.
            if (!recipients.get(i).getDeliveryReport().isEmpty() && !recipients.get(i).getDeliveryReport().equals("") &&
                    recipients.get(i).getDeliveryReport().contains("Failed")) {
                recipients.remove(recipients.get(i));
            }
        }
    }

    private void removeSent() {
        for (int i = recipients.size() - 1; i >= 0; i--) {
            // Unlike removeFailed, these are whole-string matches ignoring case: "sent" or
            // "DELIVERED" qualify, "Sent to 2" does not.
            if (recipients.get(i).getDeliveryReport().equalsIgnoreCase("Sent") || recipients.get(i).getDeliveryReport().equalsIgnoreCase("Delivered") ||
                    recipients.get(i).getDeliveryReport().equalsIgnoreCase("Sent..")) {
                recipients.remove(recipients.get(i));
            }
        }
    }

    // Show manual number & name entry dialog
    private void showManualEntryDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.add_number_dialog, null);
        final EditText contactName = dialogLayout.findViewById(R.id.contact_name);
        final EditText contactNumber = dialogLayout.findViewById(R.id.contact_number);
        dialog.setView(dialogLayout);
        // disable outside touch, back press
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Position buttons
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // With this handler an empty number leaves the dialog open with a toast; a duplicate still
        // closes it, after a snackbar, without adding anything.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = contactName.getText().toString();
                String number = contactNumber.getText().toString();
                // The name may be empty; only the number is required.
                if (number.isEmpty()) {
                    showToast("Please Enter Number");
                    return;
                }
                if (isNumberInList(number)) showSnackbar("Number already in list");
                else addRecipient(name, number);
                refreshList();
                // The dialog closes after either adding the entry or reporting a duplicate.
                dialog.dismiss();
            }
        });
    }

    // To import contacts from phone
    private void checkContactsPermission() {
        // Phone contacts load at once when the permission is held; otherwise the answer arrives in
        // onRequestPermissionsResult under code 101.
        if (hasPermission(Manifest.permission.READ_CONTACTS)) loadPhoneContacts();
        else requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 101);
    }

    private void requestCsvPicker() {
        // Same pattern under code 102, which is also the activity request code for the CSV result.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) launchCsvPicker();
        else requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
    }

    private void launchCsvPicker() {
        // The FILE_TYPE extra tells the in-app FileExplorer which extensions to offer.
        Intent appIntent = new Intent(activity, FileExplorer.class);
        appIntent.putExtra("FILE_TYPE", new String[]{"csv"});
        List<Intent> targetIntents = new ArrayList<>();
        // Used only to ask the package manager which apps can pick text content; it is never
        // launched itself.
        final Intent defaultPick = new Intent(Intent.ACTION_GET_CONTENT);
        defaultPick.setType("text/*");
        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(defaultPick, 0);
        for (ResolveInfo ri : apps) {
            String packageName = ri.activityInfo.packageName;
            if (!packageName.equals("com.google.android.apps.docs")) {
                if (!packageName.equals("com.dropbox.android")) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("text/*");
                    intent.setPackage(packageName);
                    targetIntents.add(intent);
                }
            }
        }
        // The in-app explorer goes last. The first remaining target becomes the chooser's main
        // intent and the rest become initial intents. If no app answers or every app was filtered
        // out, the explorer itself is the main intent.
        targetIntents.add(appIntent);
        Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "Select File From");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[targetIntents.size()]));
        // CLEAR_TOP is set on this chooser only; the Excel chooser does not set it.
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The picked file comes back to onActivityResult under code 102.
        startActivityForResult(chooserIntent, 102);
    }

    /**
     * Mirrors launchCsvPicker for spreadsheets, with result code 103 and without the CLEAR_TOP
     * flag.
     */
    private void launchExcelPicker() {
        Intent internalIntent = new Intent(activity, FileExplorer.class);
        internalIntent.putExtra("FILE_TYPE", new String[]{"xls", "xlsx"});
        List<Intent> targetIntents = new ArrayList<>();
        final Intent defaultPick = new Intent(Intent.ACTION_GET_CONTENT);
        String[] mimeTypes = {"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-excel"};
        // From KitKat on, the intent carries both MIME types through EXTRA_MIME_TYPES, with the
        // .xlsx type as its primary type; before that both types are joined into one type string
        // separated by '|'.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultPick.setType(mimeTypes[0]);
            defaultPick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            StringBuilder mimeTypesStr = new StringBuilder();
            for (String mimeType : mimeTypes) mimeTypesStr.append(mimeType).append("|");
            // The substring drops the trailing '|' that the loop appends after the last type.
            defaultPick.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }

        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(defaultPick, 0);
        for (ResolveInfo ri : apps) {
            String packageName = ri.activityInfo.packageName;
            if (!packageName.equals("com.google.android.apps.docs")) {
                if (!packageName.equals("com.dropbox.android")) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String mimeType = mimeTypes.length == 1 ? mimeTypes[0] : mimeTypes[0];
                        intent.setType(mimeType);
                        if (mimeTypes.length > 0) intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    } else {
                        StringBuilder mimeTypesStr = new StringBuilder();
                        for (String mimeType : mimeTypes) mimeTypesStr.append(mimeType).append("|");
                        intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                    }
                    intent.setPackage(packageName);
                    targetIntents.add(intent);
                }
            }
        }
        // As in the CSV picker, the explorer is appended last and the first remaining entry
        // becomes the chooser's main intent.
        targetIntents.add(internalIntent);
        Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "Select File From");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[targetIntents.size()]));
        startActivityForResult(chooserIntent, 103);
    }

    private void requestExcelPicker() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) launchExcelPicker();
        else requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
    }

    /**
     * The adapter is built on the shared recipients list, and this fragment is passed as its check
     * listener.
     */
    private void setupRecyclerView() {
        recipientRecycler.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ContactsAdapter(activity, this, recipients);
        recipientRecycler.setAdapter(adapter);
    }

    // To initialize again once a contact is added
    private void refreshList() {
        // First sort the list then refresh
        Collections.sort(recipients, new Comparator<ContactItem>() {
            public int compare(ContactItem lhs, ContactItem rhs) {
                // Case-insensitive, so "alice" sorts before "Bob"; an entry with an empty name, as
                // from an import without a name column, sorts first.
                return lhs.getContactName().compareToIgnoreCase(rhs.getContactName());
            }
        });
        // Sorting comes first so the redraw shows name order, and the positions later passed to
        // onItemChecked index this sorted list.
        adapter.notifyDataSetChanged();
        // The list, the empty label and the select-all box switch together on whether the adapter
        // has any items.
        if (adapter.getItemCount() > 0) {
            recipientRecycler.setVisibility(View.VISIBLE);
            noContactView.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
        } else {
            recipientRecycler.setVisibility(View.GONE);
            noContactView.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.GONE);
        }
        // The heading counts every entry, checked or not.
        recipientHeading.setText(" Recipient List: " + recipients.size());
    }

    /**
     * Opens the picked workbook, fills the sheet spinner and shows a mapping dialog; its Okay
     * handler then imports through importSheetRows.
     */
    private void loadExcelFile(Intent data) {
        // Read file string
        String name = data.getData().getPath();
        List<String> sheetNames = new ArrayList<>();
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.raw_excel_data, null);

        final TableLayout excelTable = dialogLayout.findViewById(R.id.excel_data);
        final Spinner sheetSpinner = dialogLayout.findViewById(R.id.total_sheets);
        final Spinner nameSpinner = dialogLayout.findViewById(R.id.name_column);
        final Spinner numberSpinner = dialogLayout.findViewById(R.id.number_column);
        final CheckBox hasHeaderCheck = dialogLayout.findViewById(R.id.excel_has_header);
        sheetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs each time a sheet is chosen, including the first sheet once the spinner
                // sets its initial selection, and rebuilds the preview and the column choices for
                // that sheet.
                sheet = workbook.getSheet(sheetSpinner.getSelectedItem().toString());
                excelTable.removeAllViews();
                Iterator<Row> rows = sheet.rowIterator();
                List<Integer> columnNumbers = new ArrayList<>();
                // Entry 0 in the column choices stands for no column; real columns are numbered
                // from 1.
                columnNumbers.add(0);
                // Only the first row is previewed
                for (int rowIndex = 0; rowIndex < 1 && rows.hasNext(); rowIndex++) {
                    Row row = rows.next();
                    // getLastCellNum is one past the last cell index, so every index up to the
                    // last cell is visited; cells in A and C give 3, visiting indexes 0, 1 and 2.
                    for (int columnIndex = 0; columnIndex < row.getLastCellNum(); columnIndex++) {
                        Cell cell = row.getCell(columnIndex);
                        TableRow tableRow = new TableRow(activity);
                        tableRow.setGravity(Gravity.CENTER);
                        DataFormatter dataFormatter = new DataFormatter();
                        String cellValue = dataFormatter.formatCellValue(cell);
                        // An empty cell still adds an empty table row and its column number, so
                        // the spinner numbering stays aligned with spreadsheet columns.
                        if (!cellValue.isEmpty()) {
                            tableRow.addView(createCell(String.valueOf(columnIndex + 1) + "."));
                            tableRow.addView(createCell(cellValue));
                            tableRow.addView(createCell("<FIELD_" + (columnIndex + 1) + ">"));
                        }
                        excelTable.addView(tableRow);
                        // Column numbers come from the first row only, so a column that begins
                        // after that row's last cell cannot be chosen.
                        columnNumbers.add(columnIndex + 1);
                    }
                }

                // One adapter backs both spinners, so they offer identical choices.
                ArrayAdapter<Integer> columnNumAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, columnNumbers);
                columnNumAdapter.setDropDownViewResource(R.layout.spinner_adapter);
                numberSpinner.setAdapter(columnNumAdapter);
                nameSpinner.setAdapter(columnNumAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.setView(dialogLayout);

        InputStream inputStream = null;
        try {
            // The stream is opened from the URI itself, while the extension check uses the URI's
            // path.
            inputStream = activity.getContentResolver().openInputStream(data.getData());
            // Returning here skips the dialog entirely and leaves excelLoadFailed untouched.
            if (inputStream == null) {
                showSnackbar("Unable to read file");
                return;
            }
            // ".xlsx" is read with the OOXML workbook reader and ".xls" with the older binary
            // reader.
            if (name.endsWith(".xlsx")) {
                workbook = new XSSFWorkbook(inputStream);
            } else if (name.endsWith(".xls")) {
                workbook = new HSSFWorkbook(inputStream);
            } else {
                showSnackbar("Invalid File Format");
                return;
            }

            // Collecting names also leaves sheet pointing at the last sheet until the spinner
            // listener picks one.
            Iterator<Sheet> sheets = workbook.sheetIterator();
            while (sheets.hasNext()) {
                sheet = sheets.next();
                sheetNames.add(sheet.getSheetName());
            }

            ArrayAdapter<String> sheetAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, sheetNames);
            sheetAdapter.setDropDownViewResource(R.layout.spinner_adapter);
            // Setting the adapter lets the spinner select the first sheet, which fires the
            // listener above and builds the first preview.
            sheetSpinner.setAdapter(sheetAdapter);

        } catch (FileNotFoundException e) {
            excelLoadFailed = true;
            e.printStackTrace();
            showSnackbar("Unable to read file");
        } catch (IOException e) {
            excelLoadFailed = true;
            e.printStackTrace();
            showSnackbar("Unable to read file");
        } catch (Exception e) {
            dialog.dismiss();
            excelLoadFailed = true;
            e.printStackTrace();
            showSnackbar("Unable to read file");
        } finally {
            // Runs on every exit, including the early returns; closeQuietly accepts a null stream
            // and ignores errors on close.
            IOUtils.closeQuietly(inputStream);
        }

        // As in the manual entry dialog, this placeholder only creates the button; the validating
        // handler is attached after show.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            } // don't place anything here
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Don't show dialog if file read error occurred,
        // So no need for dismissing the dialog later during validation
        if (excelLoadFailed) dialog.dismiss();
        else dialog.show();

        // The handler is attached only when the dialog actually appeared; after a failed load
        // there is no shown button to bind.
        if (dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is looked up again by its spinner name, so the import uses
                    // whichever sheet is selected when Okay is pressed.
                    Sheet mSheet = workbook.getSheet(sheetSpinner.getSelectedItem().toString());
                    // Column values here are one-based spinner numbers: 0 in both marks both
                    // spinners, 0 only in the number column gives a toast, and a name column of 0
                    // is accepted and leaves names blank.
                    if (((Integer) nameSpinner.getSelectedItem()) == 0 && ((Integer) numberSpinner.getSelectedItem()) == 0) {
                        ((TextView) nameSpinner.getSelectedView()).setError("Select");
                        ((TextView) numberSpinner.getSelectedView()).setError("Select");
                    } else if (((Integer) numberSpinner.getSelectedItem()) == 0) showToast("Number Column must not be 0");
                    else {
                        // importSheetRows returns false when the number column fails its check,
                        // and the dialog then stays open for another choice.
                        if (importSheetRows(mSheet, ((Integer) nameSpinner.getSelectedItem()), ((Integer) numberSpinner.getSelectedItem()),
                                hasHeaderCheck.isChecked())) dialog.dismiss();
                    }
                }
            });
        }
        // Reset so the next Excel load starts without the failure flag.
        excelLoadFailed = false;
    }

    @Override
    public void onItemChecked(Integer position, Boolean isChecked) {
        // The flag passed by the adapter is inverted before it is stored, and position is used
        // directly as an index into recipients.
        recipients.get(position).setChecked(!isChecked);
        refreshList();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView and activity must be set before findViews and setupRecyclerView, which use
        // them.
        rootView = view;
        activity = getActivity();
        findViews();
        setupListeners();
        setupRecyclerView();
    }

    /**
     * The given text is stripped as addRecipient strips it and compared with each stored number,
     * so "+1 555 0100" matches the stored "+15550100".
     */
    private boolean isNumberInList(String contactNum) {
        String strippedNum = nonDigitPattern.matcher(contactNum).replaceAll("");
        // Returns on the first match; an empty list gives false.
        for (int i = 0; i < recipients.size(); i++) if (strippedNum.equals(recipients.get(i).getContactNo())) return true;
        return false;
    }

    private void loadCsvFile(Intent data) {
        // The URI string is logged under the tag CSV_NAME at error level.
        Log.e("CSV_NAME", data.getData().toString());
        InputStream inputStream = null;
        try {
            // The check is on the whole URI string, so any URI ending in "csv", with or without a
            // dot, passes.
            if (data.getData().toString().endsWith("csv")) {
                inputStream = activity.getContentResolver().openInputStream(data.getData());
                // The reader uses the platform default charset.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                CSVReader openCSVReader = new CSVReader(inputStreamReader);
                // readAll loads every row at once; the mapping dialog and its Okay handler index
                // into this list.
                List<String[]> allRows = openCSVReader.readAll();
                showCsvMappingDialog(allRows);
            } else {
                showSnackbar("Invalid File Format");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSnackbar("Unable to read file");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Previews the parsed rows column by column, offers column numbers with 0 meaning none, and
     * adds the mapped rows when Okay passes validation.
     */
    private void showCsvMappingDialog(List<String[]> allRows) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.raw_csv_data, null);
        final Spinner numberSpinner = dialogLayout.findViewById(R.id.number_column);
        final Spinner nameSpinner = dialogLayout.findViewById(R.id.name_column);
        final CheckBox hasHeaderCheck = dialogLayout.findViewById(R.id.csv_has_header);
        LinearLayout dataLayout = dialogLayout.findViewById(R.id.layout_data);
        dialog.setView(dialogLayout);
        List<Integer> columnNumbers = new ArrayList<>();
        // Entry 0 stands for no column, so a spinner value v maps to array index v - 1.
        columnNumbers.add(0);
        TextView columnId;
        LinearLayout columnLayout;
        // The column count comes from the second row (index 1). A file with fewer than two rows
        // throws, and loadCsvFile tells the user it could not be read.
        for (int i = 0; i < allRows.get(1).length; i++) {
            columnLayout = new LinearLayout(activity);
            columnLayout.setPadding(5, 5, 8, 5);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            columnId = new TextView(activity);
            columnId.setGravity(Gravity.CENTER);
            columnId.setTypeface(columnId.getTypeface(), Typeface.BOLD);
            columnId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            columnId.setText(String.valueOf(i + 1));
            columnNumbers.add(i + 1);
            columnLayout.addView(columnId);
            dataLayout.addView(columnLayout);
        }

        // Preview of the first three rows
        TextView cellView;
        // The preview reads the first three rows, or as many as there are, and every column of the
        // second row. A shorter row throws into loadCsvFile's catch. Blank fields add no preview
        // line.
        for (int i = 0; i < 3 && i < allRows.size(); i++) {
            // dataLayout holds one child per column built above, so j runs over the second row's
            // column count.
            for (int j = 0; j < dataLayout.getChildCount(); j++) {
                if (allRows.get(i)[j].trim().length() > 0) {
                    columnLayout = (LinearLayout) dataLayout.getChildAt(j);
                    cellView = new TextView(activity);
                    cellView.setText(allRows.get(i)[j]);
                    cellView.setGravity(Gravity.END);
                    columnLayout.addView(cellView);
                }
            }
        }
        // Both spinners share one adapter, so they offer identical choices.
        ArrayAdapter<Integer> columnNumAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, columnNumbers);
        columnNumAdapter.setDropDownViewResource(R.layout.spinner_adapter);
        numberSpinner.setAdapter(columnNumAdapter);
        nameSpinner.setAdapter(columnNumAdapter);

        // disable outside touch, back press
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Position buttons
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Attached after show so a failed check keeps the dialog open instead of letting the
        // button close it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracting 1 turns the one-based spinner value into an array index, so choosing
                // column 3 reads index 2 of each row, and the 0 entry becomes -1.
                numberColumn = ((Integer) numberSpinner.getSelectedItem()) - 1;
                nameColumn = ((Integer) nameSpinner.getSelectedItem()) - 1;
                // With a header, the first data row is index 1, both for the column check and for
                // the import loop.
                if (hasHeaderCheck.isChecked()) headerRowOffset = 1;
                else headerRowOffset = 0;
                if (nameColumn == -1 && numberColumn == -1) {
                    ((TextView) nameSpinner.getSelectedView()).setError("Select");
                    ((TextView) numberSpinner.getSelectedView()).setError("Select");
                } else {
                    if (numberColumn != -1) {
                        Pattern pattern = Pattern.compile("([a-zA-z])");
                        // Only the first data row's number field is tested here; a match rejects
                        // the whole column with "Invalid Number Column".
                        if (!pattern.matcher(allRows.get(headerRowOffset)[numberColumn]).find()) {
                            try {
                                for (int i = headerRowOffset; i < allRows.size(); i++) {
                                    // Later rows whose number field matches the pattern are
                                    // skipped silently, as are blank ones below.
                                    if (!pattern.matcher(allRows.get(i)[numberColumn]).find()) {
                                        // The check runs against the list as it grows, so a number
                                        // repeated within the file is added once and each repeat
                                        // shows the snackbar.
                                        if (isNumberInList(allRows.get(i)[numberColumn])) showSnackbar("Number already in list");
                                        else {
                                            if (allRows.get(i)[numberColumn].trim().length() > 0) {
                                                // Without a name column the entry gets an empty
                                                // name.
                                                if (nameColumn >= 0) addRecipient(allRows.get(i)[nameColumn], allRows.get(i)[numberColumn]);
                                                else addRecipient("", allRows.get(i)[numberColumn]);
                                            }
                                        }
                                    }
                                }
                                refreshList();
                                dialog.dismiss();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                showToast("Invalid Input");
                            }
                        } else showToast("Invalid Number Column");
                    } else showToast("Number Column must > 0");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is loaded, so a cancelled pick does nothing; the codes match
        // those the pickers pass.
        switch (requestCode) {
            case 102: // CSV
                if (resultCode == Activity.RESULT_OK) loadCsvFile(data);
                break;
            case 103: // Excel
                if (resultCode == Activity.RESULT_OK) loadExcelFile(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; a tap opens the context menu registered in
        // setupListeners.
        switch (v.getId()) {
            case R.id.add_recipient:
                activity.openContextMenu(addFab);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is filled only for the add button.
        switch (v.getId()) {
            case R.id.add_recipient:
                populateContextMenu(menu);
                break;
        }
    }

    private boolean hasPermission(String permission) {
        // True only when the permission is currently granted to the app.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_numbers, container, false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are matched by title text, so these strings must stay identical to those in
        // populateContextMenu; an unmatched title just falls through to super.
        switch (item.toString()) {
            case "Enter Manually":
                showManualEntryDialog();
                break;
            case "Import Phone Contacts":
                checkContactsPermission();
                break;
            case "Import from CSV File":
                requestCsvPicker();
                break;
            case "Import from Excel File":
                requestExcelPicker();
                break;
            case "Delete Selected":
                // Each removal is applied to the adapter and to the shared list, then refreshList
                // re-sorts, redraws and updates the count.
                adapter.removeSelected();
                deleteSelected();
                refreshList();
                break;
            case "Delete Unselected":
                adapter.removeUnselected();
                deleteUnselected();
                refreshList();
                break;
            case "Remove Failed":
                adapter.removeFailed();
                removeFailed();
                refreshList();
                break;
            case "Remove Sent":
                adapter.removeSent();
                removeSent();
                refreshList();
                break;
            case "Clear List":
                adapter.clear();
                recipients.clear();
                refreshList();
                break;
        }
        // The super result is returned for every item, handled or not.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case 101: // Load Contacts
                // A denial requests the same permission again with the same code, unless the user
                // asked not to be asked again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadPhoneContacts();
                else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 101);
                break;
            // A grant continues straight into the action that was waiting on it: loading contacts,
            // or opening the CSV or Excel chooser.
            case 102: // CSV
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) launchCsvPicker();
                else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                break;
            case 103: // Excel
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) launchExcelPicker();
                else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                break;
        }
    }

    @Override
    public void onItemUnchecked(Integer position, Boolean contact) {
        // Unlike onItemChecked, the flag is stored as given before the list is re-sorted and
        // redrawn.
        recipients.get(position).setChecked(contact);
        refreshList();
    }

    /**
     * Loads every phone-number row from the contacts provider, so a contact with several numbers
     * adds one entry per distinct number, each under the same name.
     */
    public void loadPhoneContacts() {
        // Only the adapter's clear is called here; entries already in recipients stay, and their
        // numbers count as duplicates below.
        adapter.clear();
        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        // A null cursor returns before refreshList, leaving the view as it was.
        if (phones == null) return;
        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Duplicates are tested on the stripped number, so "+1 555-0100" and "+15550100" count
            // as the same.
            if (isNumberInList(phoneNumber)) showSnackbar("Number already in list");
            else addRecipient(name, phoneNumber);
            // Setting the box here does not reach the adapter, because the listener acts on the
            // adapter only when the box is pressed; the listener still relabels the box and
            // redraws when the state changes.
            selectAllCheckBox.setText("UnSelect All");
            selectAllCheckBox.setChecked(true);
        }
        // Closed before refreshList, once every row has been read.
        phones.close();
        refreshList();
    }

    /**
     * Builds one bordered, centred preview cell for the Excel table.
     */
    private TextView createCell(String cellValue) {
        TextView cell = new TextView(activity);
        cell.setBackground(activity.getResources().getDrawable(R.drawable.cell_shape));
        cell.setGravity(Gravity.CENTER);
        int paddingDp = 5;
        // Converts 5dp to pixels for the current density; at density 2.0 that is 10px, and the
        // vertical padding is 2px less, 8px.
        int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
        cell.setPadding(paddingPixel, paddingPixel - 2, paddingPixel, paddingPixel - 2);
        cell.setText(cellValue);
        return cell;
    }

    /**
     * Collects number and name strings from the chosen sheet, then adds the non-duplicates through
     * addRecipient; columns arrive one-based from the spinners, so column 2 reads cell index 1.
     */
    private boolean importSheetRows(Sheet mSheet, int nameColumn, int numberColumn, boolean hasHeader) {
        int headerOffset = (hasHeader) ? 1 : 0;
        List<Row> rows = new ArrayList<>();
        Iterator<Row> rowIterator = mSheet.rowIterator();
        DataFormatter dataFormatter = new DataFormatter();
        while (rowIterator.hasNext()) rows.add(rowIterator.next());
        Pattern pattern = Pattern.compile("([a-zA-z])");
        // Column For Number
        if (headerOffset < rows.size() && pattern.matcher(dataFormatter.formatCellValue(rows.get(headerOffset).getCell(numberColumn - 1))).find()) {
            showToast("Invalid Number Column");
            return false;
        }

        for (int i = headerOffset; i < rows.size(); i++) {
            // getCell returns null for a missing cell and DataFormatter formats null as "", so
            // missing cells are skipped as blank.
            if (pattern.matcher(dataFormatter.formatCellValue(rows.get(i).getCell(numberColumn - 1))).find()
                    || dataFormatter.formatCellValue(rows.get(i).getCell(numberColumn - 1)).trim().isEmpty()) continue;
            pendingNumbers.add(dataFormatter.formatCellValue(rows.get(i).getCell(numberColumn - 1)));
            // With a name column each kept number has its name at the same index; without one,
            // pendingNames stays empty.
            if (nameColumn > 0) pendingNames.add(dataFormatter.formatCellValue(rows.get(i).getCell(nameColumn - 1)));
        }

        for (int i = 0; i < pendingNumbers.size(); i++) {
            // As in the CSV import, the check runs against the growing list, so a number repeated
            // within the sheet is added once.
            if (isNumberInList(pendingNumbers.get(i))) showSnackbar("Number already in list");
            else {
                try {
                    // With no name column, get(i) throws on the empty name list and the catch adds
                    // the number with an empty name.
                    addRecipient(pendingNames.get(i), pendingNumbers.get(i));
                } catch (IndexOutOfBoundsException e) {
                    addRecipient("", pendingNumbers.get(i));
                }
            }
        }
        // Clearing leaves both fields empty for the next import.
        pendingNumbers.clear();
        pendingNames.clear();
        refreshList();
        // Returns true even when nothing was added, so the dialog closes once the column check
        // passes.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until onViewCreated, and this hint can arrive before then; once
        // visible, the list is re-sorted and redrawn from the current contents of the static list.
        if (isVisibleToUser) if (adapter != null) refreshList();
    }
}
