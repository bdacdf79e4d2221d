/*
 * Robolectric tests of MainActivity's second tab, where recipients are added, imported, selected
 * and removed. Each test starts a fresh activity with the static recipient list emptied. The tests
 * trigger menu items through pick, fill the dialogs that appear, and read the rows and heading
 * back. File imports go through the chooser's in-app FileExplorer, reading files written to the
 * emulated external storage. Together they expect numbers reduced to digits and a leading plus,
 * lists sorted by name, and duplicates refused.
 */
package com.calderia.MSGSend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderia.MSGSend.activities.FileExplorer;
import com.calderia.MSGSend.activities.MainActivity;
import com.calderia.MSGSend.fragment.AddNumbersFragment;
import com.calderia.MSGSend.model.ContactItem;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddNumbersTest {

    /**
     * The MIME type used for the Excel menu item, for both .xls and .xlsx files.
     */
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private MainActivity main;

    /** The phone's contacts, as the contacts provider answers. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order, and returns the same two rows in
         * this order every time. Any ordering seen in the tab therefore comes from the app.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Carol", "+1 555-0303"});
            cursor.addRow(new Object[]{"Ann", "(555) 0101"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void openTab() {
        // recipients is static and outlives each activity, so it is emptied before each test
        // builds a fresh MainActivity. After setup, the second tab is clicked.
        AddNumbersFragment.recipients.clear();
        main = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
    }

    private void pick(String title) {
        // Hands the add_recipient view and a menu item title to Ui.pickContext; the tests name
        // items by their titles.
        Ui.pickContext(main, main.findViewById(R.id.add_recipient), title);
    }

    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.recipient_list);
        // Each row is taken as a child of the list's first child view, by its position in display
        // order.
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String heading() {
        // The heading begins with a space, for example " Recipient List: 2".
        return ((TextView) main.findViewById(R.id.recipient_heading)).getText().toString();
    }

    /**
     * Fills the manual-entry dialog and presses its positive button. When the input is refused the
     * dialog can stay open, and entersNumbersByHand checks that.
     */
    private void addManually(String name, String number) {
        pick("Enter Manually");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.contact_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.contact_number)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void contextMenuListsTheNineActions() {
        // The add_recipient view offers nine actions.
        assertEquals(9, Ui.context(main.findViewById(R.id.add_recipient)).size());
    }

    @Test
    public void entersNumbersByHand() {
        // An empty number gives a toast and leaves the dialog showing, so the test dismisses it by
        // hand before the next entry.
        addManually("Zed", "");
        assertEquals("Please Enter Number", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Spaces, brackets and dashes are dropped and the leading plus is kept: "+1 (555)
        // 010-0100" is listed as "+15550100100", and the entry starts selected.
        addManually("Zed", "+1 (555) 010-0100");
        assertEquals(" Recipient List: 1", heading());
        assertEquals("Zed", rowText(0, R.id.contact_name));
        assertEquals("+15550100100", rowText(0, R.id.contact_no));
        assertTrue(((CheckBox) row(0).findViewById(R.id.contact_is_selected)).isChecked());

        // This number differs only in spacing, so it reduces to the same digits and is refused.
        // The next has one extra trailing digit, so it is added.
        addManually("Again", "+1 555 010-0100");
        assertEquals("Number already in list", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AddNumbersFragment.recipients.size());
        addManually("Longer", "+155501001001");
        assertEquals(2, AddNumbersFragment.recipients.size());
    }

    @Test
    public void importsPhoneContactsOnceAllowed() {
        // Registers the fake provider under the contacts authority, so the import reads its two
        // rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        pick("Import Phone Contacts");
        // Nothing is imported until the READ_CONTACTS request is answered.
        assertEquals(0, AddNumbersFragment.recipients.size());
        Ui.grantRequested(main, Manifest.permission.READ_CONTACTS);
        // The rows come back sorted by name, the reverse of the provider's order, and "(555) 0101"
        // becomes "5550101".
        assertEquals(" Recipient List: 2", heading());
        assertEquals("Ann", rowText(0, R.id.contact_name));
        assertEquals("5550101", rowText(0, R.id.contact_no));
        assertEquals("+15550303", rowText(1, R.id.contact_no));
    }

    @Test
    public void deniedContactsAreAskedForAgainOnlyWhileTheSystemWouldAsk() {
        pick("Import Phone Contacts");
        // With the rationale flag unset, a denial starts no activity for a result.
        Ui.answerRequested(main, Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Once the system reports it would show a rationale, the same denial does start one.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        pick("Import Phone Contacts");
        Ui.answerRequested(main, Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
        assertTrue(shadowOf(main).getNextStartedActivityForResult() != null);
    }

    /** Picks a file through the chooser's in-app FileExplorer and hands it back to the tab. */
    private void importThroughExplorer(String menuTitle, String mimeType, String fileName) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gives ACTION_GET_CONTENT for this MIME type one resolving activity in the shadow package
        // manager.
        ResolveInfo files = new ResolveInfo();
        files.activityInfo = new ActivityInfo();
        files.activityInfo.packageName = "org.example.files";
        files.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType), files);
        pick(menuTitle);
        // The chooser's EXTRA_INITIAL_INTENTS ends with the intent for the in-app FileExplorer,
        // which the test starts by hand.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        android.os.Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent explorerIntent = (Intent) initial[initial.length - 1];
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, explorerIntent).setup().get();
        RecyclerView list = explorer.findViewById(R.id.files_list_view);
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        // Clicks the row whose file_name matches. The explorer then finishes with RESULT_OK and a
        // result intent that is handed back below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.file_name)).getText().toString().equals(fileName)) {
                rows.getChildAt(i).performClick();
            }
        }
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // Delivers the explorer's result to MainActivity as the chooser's answer. Idling the main
        // looper then runs anything the tab posted before the assertions.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static File storage(String name) {
        // FileExplorer lists files from this external storage directory, as the last test shows.
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    @Test
    public void importsACsvFileWithChosenColumns() throws Exception {
        try (FileWriter out = new FileWriter(storage("people.csv"))) {
            // A header line plus three rows, with the phone in the third column and the rows out
            // of name order.
            out.write("Name,City,Phone\nBea,Oslo,555 0202\nAl,Rome,555-0101\nCy,Nice,5550303\n");
        }
        importThroughExplorer("Import from CSV File", "text/*", "people.csv");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner number = dialog.findViewById(R.id.number_column);
        Spinner name = dialog.findViewById(R.id.name_column);
        // The spinner has four entries for three columns. Selection 2 is the City column, refused
        // with a toast; selection 3 is Phone.
        assertEquals(4, number.getCount());
        number.setSelection(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Invalid Number Column", ShadowToast.getTextOfLatestToast());

        number.setSelection(3);
        // Name column 1, with the header box ticked; the four lines yield three recipients.
        name.setSelection(1);
        ((CheckBox) dialog.findViewById(R.id.csv_has_header)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(" Recipient List: 3", heading());
        // Sorted by name, with "555-0101" stored as "5550101".
        assertEquals("Al", rowText(0, R.id.contact_name));
        assertEquals("5550101", rowText(0, R.id.contact_no));
        assertEquals("Cy", rowText(2, R.id.contact_name));
    }

    @Test
    public void importsATwoRowCsvFileAndTellsWhenAFileCannotBeRead() throws Exception {
        try (FileWriter out = new FileWriter(storage("one.csv"))) {
            out.write("Name,Phone\nAl,555-0101\n");
        }
        importThroughExplorer("Import from CSV File", "text/*", "one.csv");
        // With two columns, selection 2 is Phone; the name column keeps its default.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.number_column)).setSelection(2);
        ((CheckBox) dialog.findViewById(R.id.csv_has_header)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(" Recipient List: 1", heading());

        // A zero-byte CSV gives the "Unable to read file" toast.
        new FileWriter(storage("empty.csv")).close();
        importThroughExplorer("Import from CSV File", "text/*", "empty.csv");
        assertEquals("Unable to read file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAnUnreadableWorkbookAndAnEmptySheet() throws Exception {
        // Plain CSV text under an .xls name gives a toast and opens no dialog.
        try (FileWriter out = new FileWriter(storage("broken.xls"))) {
            out.write("Name,Phone\n");
        }
        importThroughExplorer("Import from Excel File", XLSX, "broken.xls");
        assertEquals("Unable to read file", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The first sheet is empty; the second holds only a header cell.
        Workbook workbook = new XSSFWorkbook();
        workbook.createSheet("Blank");
        workbook.createSheet("Heads").createRow(0).createCell(0).setCellValue("Phone");
        try (FileOutputStream out = new FileOutputStream(storage("blank.xlsx"))) {
            workbook.write(out);
        }
        importThroughExplorer("Import from Excel File", XLSX, "blank.xlsx");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens on the empty first sheet, whose number spinner has one entry.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.number_column)).getCount());
        ((Spinner) dialog.findViewById(R.id.total_sheets)).setSelection(1);
        // Idling runs the spinner's selection callback for the second sheet before a column is
        // picked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) dialog.findViewById(R.id.number_column)).setSelection(1);
        ((CheckBox) dialog.findViewById(R.id.excel_has_header)).setChecked(true);
        // With the header skipped there are no data rows, so the dialog closes and no recipient is
        // added.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, AddNumbersFragment.recipients.size());
    }

    /**
     * Builds a Guests sheet with Phone in column 0 and Name in column 1, including one row with an
     * empty number, then runs it through the import dialog.
     */
    private void importWorkbook(Workbook workbook, String fileName) throws Exception {
        Row header = workbook.createSheet("Guests").createRow(0);
        header.createCell(0).setCellValue("Phone");
        header.createCell(1).setCellValue("Name");
        String[][] rows = {{"5550909", "Vic"}, {"", "Wes"}, {"+15550808", "Uma"}};
        for (int i = 0; i < rows.length; i++) {
            Row row = workbook.getSheet("Guests").createRow(i + 1);
            row.createCell(0).setCellValue(rows[i][0]);
            row.createCell(1).setCellValue(rows[i][1]);
        }
        try (FileOutputStream out = new FileOutputStream(storage(fileName))) {
            workbook.write(out);
        }
        importThroughExplorer("Import from Excel File", XLSX, fileName);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Guests", ((Spinner) dialog.findViewById(R.id.total_sheets)).getSelectedItem());
        ViewGroup table = dialog.findViewById(R.id.excel_data);
        // Checks the dialog's preview table at its second row, third child.
        assertEquals("<FIELD_2>", ((TextView) ((ViewGroup) table.getChildAt(1)).getChildAt(2)).getText().toString());
        // Pressing OK with the default choices adds nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, AddNumbersFragment.recipients.size());
        ((Spinner) dialog.findViewById(R.id.name_column)).setSelection(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The number spinner defaults to entry 0, which is refused even after a name column is
        // chosen.
        assertEquals("Number Column must not be 0", ShadowToast.getTextOfLatestToast());

        ((Spinner) dialog.findViewById(R.id.number_column)).setSelection(1);
        ((CheckBox) dialog.findViewById(R.id.excel_has_header)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The row with an empty number is left out. The other two are sorted by name, with
        // "+15550808" first.
        assertEquals(" Recipient List: 2", heading());
        assertEquals("Uma", rowText(0, R.id.contact_name));
        assertEquals("+15550808", rowText(0, R.id.contact_no));
        assertEquals("Vic", rowText(1, R.id.contact_name));
    }

    @Test
    public void importsAnXlsxFile() throws Exception {
        // The same sheet, written as an XSSF (.xlsx) workbook.
        importWorkbook(new XSSFWorkbook(), "guests.xlsx");
    }

    @Test
    public void importsAnXlsFile() throws Exception {
        // The same sheet, written as an HSSF (.xls) workbook.
        importWorkbook(new HSSFWorkbook(), "guests.xls");
    }

    @Test
    public void selectsTogglesAndRemovesRows() {
        // Added out of name order; the list shows them sorted.
        addManually("Dan", "5550004");
        addManually("Bea", "5550002");
        addManually("Cat", "5550003");
        addManually("Al", "5550001");
        assertEquals("Al", rowText(0, R.id.contact_name));
        assertEquals("Dan", rowText(3, R.id.contact_name));

        CheckBox selectAll = main.findViewById(R.id.selectAll);
        // A finger tap leaves a view pressed, so that state is set before each performClick on a
        // checkbox here.
        selectAll.setPressed(true);
        selectAll.performClick();
        // The first click relabels the box "Unselect All"; the second clears every row's box.
        assertEquals("Unselect All", selectAll.getText().toString());
        selectAll.performClick();
        assertFalse(((CheckBox) row(2).findViewById(R.id.contact_is_selected)).isChecked());
        // Clicking a row toggles its box, selecting row 0. Pressing row 1's box selects it too, so
        // two are selected.
        row(0).performClick();
        CheckBox box = row(1).findViewById(R.id.contact_is_selected);
        box.setPressed(true);
        box.performClick();
        assertTrue(((CheckBox) row(1).findViewById(R.id.contact_is_selected)).isChecked());
        assertEquals(2, AddNumbersFragment.getSelectedRecipients().size());

        // A copy of the static list in display order, used to set the report and message of the
        // third and fourth rows directly.
        List<ContactItem> byName = new ArrayList<>(AddNumbersFragment.recipients);
        byName.get(2).setDeliveryReport("Sent");
        byName.get(2).setMessage("Seen");
        byName.get(3).setDeliveryReport("Failed: No service");
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // Leaving and reopening the tab redraws the rows. The row whose report is "Sent" then
        // hides its name view, and the failed row shows its report.
        assertEquals(View.GONE, row(2).findViewById(R.id.contact_name).getVisibility());
        assertEquals("Failed: No service", rowText(3, R.id.delivery_report));
        // A long press on the row opens a dialog with the message stored on that recipient.
        row(2).findViewById(R.id.layout).performLongClick();
        assertEquals("Seen", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.complete_msg)).getText().toString());

        // Removing the sent row and the failed row leaves the two selected ones, so deleting the
        // unselected changes nothing.
        pick("Remove Sent");
        pick("Remove Failed");
        assertEquals(" Recipient List: 2", heading());
        pick("Delete Unselected");
        assertEquals(" Recipient List: 2", heading());
        // Toggling row 1 off leaves only row 0 selected, so deleting the selected keeps the former
        // row 1 alone.
        row(1).performClick();
        pick("Delete Selected");
        assertEquals(" Recipient List: 1", heading());
        assertEquals("Bea", rowText(0, R.id.contact_name));
        pick("Clear List");
        assertEquals(" Recipient List: 0", heading());
        // An empty list shows the no_contact view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_contact).getVisibility());
    }

    @Test
    public void fileExplorerListsTheAskedTypesByNameAndCancelsOnBack() throws Exception {
        // FILE_TYPE gives the extensions the explorer lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorer.class)
                .putExtra("FILE_TYPE", new String[]{"xls", "xlsx"});
        FileExplorer empty = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
        // With no matching files the explorer shows "No File Found".
        assertEquals("No File Found", ((TextView) empty.findViewById(R.id.no_external_card)).getText().toString());

        File folder = storage("sub");
        folder.mkdirs();
        // Only the .xls in the subfolder and the .xlsx match; the .csv and .txt are left out.
        for (String name : new String[]{"b.xlsx", "notes.csv", "sub/A.xls", "c.txt"}) {
            new FileWriter(storage(name)).close();
        }
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
        ViewGroup rows = (ViewGroup) ((RecyclerView) explorer.findViewById(R.id.files_list_view)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        // Both are listed by name, including the one found inside the subfolder.
        assertEquals("A.xls", ((TextView) rows.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        assertEquals("b.xlsx", ((TextView) rows.getChildAt(1).findViewById(R.id.file_name)).getText().toString());
        // An empty file's details begin with "0  Bytes  |  ".
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.file_details)).getText().toString().startsWith("0  Bytes  |  "));
        // Back finishes the explorer with RESULT_CANCELED.
        explorer.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(explorer).getResultCode());
    }
}
