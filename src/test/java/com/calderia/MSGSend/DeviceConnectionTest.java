/*
 * Exercises MainActivity's device list over real loopback TCP connections on port 11001 under
 * Robolectric. A sticky battery broadcast sent before each test fixes the level the activity
 * reports as 57%. start() then builds the activity, and closeTheTab destroys it after every test,
 * so each test must call start() first. One test acts as a peer that dials in to the activity; the
 * other runs its own ServerSocket so the activity dials out. Both tests read rows back through the
 * RecyclerView's first child.
 */
package com.calderia.MSGSend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calderia.MSGSend.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void battery() {
        // Sent as sticky, so the activity can still read it when it registers later; rows and
        // handshake replies therefore show the level as "57%".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void closeTheTab() {
        controller.destroy();
    }

    private ViewGroup rows() {
        // The RecyclerView's first child is treated as the container of device rows, so row n is
        // the n-th device, and this device is row 0.
        return (ViewGroup) ((RecyclerView) main.findViewById(R.id.device_list)).getChildAt(0);
    }

    private String cell(int row, int id) {
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String exchange(String message) throws Exception {
        // Sends one message with no line ending and returns the first reply line. readLine returns
        // at a newline or when the stream closes, so the activity's reply must end in one of
        // those.
        try (Socket peer = new Socket("127.0.0.1", 11001)) {
            peer.getOutputStream().write(message.getBytes());
            peer.getOutputStream().flush();
            return new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
        }
    }

    @Test
    public void listsThisDeviceAndPeersThatConnectUntilTheyDisconnect() throws Exception {
        start();
        // Displayed names carry a leading space.
        assertEquals(" Self", cell(0, R.id.device_name));
        assertEquals(Build.MODEL, cell(0, R.id.device_info));
        assertEquals("57%", cell(0, R.id.device_battery));
        // This device starts selected, and a click on its row toggles the checkbox off.
        assertTrue(((CheckBox) rows().getChildAt(0).findViewById(R.id.device_is_selected)).isChecked());
        rows().getChildAt(0).performClick();
        assertTrue(!((CheckBox) rows().getChildAt(0).findViewById(R.id.device_is_selected)).isChecked());

        // The handshake is comma-separated as keyword, model, battery. The activity answers with
        // its own model and battery, without the keyword.
        assertEquals(Build.MODEL + ",57%", exchange("Connected,Pixel 9,80%"));
        Ui.await(() -> rows().getChildCount() == 2);
        assertEquals(" 127.0.0.1", cell(1, R.id.device_name));
        assertEquals("Pixel 9", cell(1, R.id.device_info));
        assertEquals("80%", cell(1, R.id.device_battery));
        // One holder is bound to row 0 and then rebound to the peer row. The peer's name must then
        // show no left drawable, so nothing from the first binding carries over.
        RecyclerView.Adapter adapter = ((RecyclerView) main.findViewById(R.id.device_list)).getAdapter();
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(rows(), 0);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 1);
        assertNull(((TextView) reused.itemView.findViewById(R.id.device_name)).getCompoundDrawables()[0]);

        // A bare Disconnected from the same host removes the peer row, leaving only this device.
        assertEquals(Build.MODEL + ",57%", exchange("Disconnected"));
        Ui.await(() -> rows().getChildCount() == 1);
    }

    @Test
    public void connectsToAPeerAndDisconnectsTheSelectedThenAll() throws Exception {
        // A copy-on-write list is used because the answering thread appends while the test thread
        // reads and waits.
        final List<String> heard = new CopyOnWriteArrayList<>();
        // Closing the server at the end of the block makes the blocked accept throw, which ends
        // the answering thread. The connect attempt after the block then finds no listener.
        try (final ServerSocket peer = new ServerSocket(11001)) {
            Thread answering = new Thread(() -> {
                while (true) {
                    try (Socket s = peer.accept()) {
                        byte[] buffer = new byte[256];
                        // Each connection contributes one read of up to 256 bytes as one message.
                        // If the activity closes without sending, read returns -1, the String
                        // constructor throws and the thread stops.
                        heard.add(new String(buffer, 0, s.getInputStream().read(buffer)));
                        OutputStream out = s.getOutputStream();
                        // Every connection gets the same newline-terminated reply in model,battery
                        // form.
                        out.write("Tab S9,64%\n".getBytes());
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            answering.start();
            start();
            main.findViewById(R.id.connect_device).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming with an empty host marks the field with an error and keeps the dialog
            // open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("Empty", ((EditText) dialog.findViewById(R.id.device_host)).getError().toString());
            assertTrue(dialog.isShowing());

            // Both host spellings reach the same listener, yet each gives its own row named by the
            // text as typed. That makes three rows counting this device.
            for (String host : new String[]{"localhost", "127.0.0.1"}) {
                main.findViewById(R.id.connect_device).performClick();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) dialog.findViewById(R.id.device_host)).setText(host);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Ui.await(() -> rows().getChildCount() == 3);
            assertEquals("Connected," + Build.MODEL + ",57%", heard.get(0));
            assertEquals(" localhost", cell(1, R.id.device_name));
            assertEquals("Tab S9", cell(1, R.id.device_info));
            assertEquals("64%", cell(2, R.id.device_battery));

            rows().getChildAt(2).performClick();
            main.findViewById(R.id.disconnect_selected).performClick();
            // The row count is checked without waiting, so rows leave the list on the click
            // itself. The Disconnected message only reaches the listener afterwards.
            assertEquals(1, rows().getChildCount());
            assertEquals(" 127.0.0.1", cell(0, R.id.device_name));
            // The third message heard is the Disconnected sent to the localhost peer.
            Ui.await(() -> heard.size() == 3);
            assertEquals("Disconnected", heard.get(2));

            // Disconnect-all empties the list and sends one more Disconnected, to the remaining
            // peer.
            main.findViewById(R.id.disconnect_all).performClick();
            assertEquals(0, rows().getChildCount());
            Ui.await(() -> heard.size() == 4);
            assertEquals("Disconnected", heard.get(3));
        }
        // With the server closed, this attempt fails: the activity shows a toast and adds no row.
        main.findViewById(R.id.connect_device).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.device_host)).setText("127.0.0.1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.await(() -> "Unable to connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows().getChildCount());
    }
}
