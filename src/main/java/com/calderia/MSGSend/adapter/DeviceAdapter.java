/*
 * Lists DeviceConnection entries with a checkbox, name, info and battery text, and can disconnect
 * devices over TCP. As in the contact list, clicks and checkbox presses are forwarded by position
 * to an OnDeviceCheckListener. The entry named Self gets its own icon and is never sent a
 * disconnect message, but it is removed from the list like the others. Each disconnect message
 * runs as its own RxJava Single on an io thread, while the list is changed at once on the calling
 * thread without waiting for the sends to finish.
 */
package com.calderia.MSGSend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.fragment.DeviceConnectionFragment;
import com.calderia.MSGSend.model.DeviceConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class DeviceAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnDeviceCheckListener listener;

    /**
     * The caller's list, shared rather than copied, so removals made here change it too.
     */
    private List<DeviceConnection> devices;

    public DeviceAdapter(Context context, OnDeviceCheckListener listener, List<DeviceConnection> devices) {
        this.context = context;
        this.listener = listener;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceHolder((DeviceViewHolder) holder, position);
    }

    public void bindDeviceHolder(DeviceViewHolder holder, int index) {
        holder.bind(index);
    }

    /**
     * Removes only the last entry whose name matches exactly and returns whether one was found;
     * duplicates earlier in the list remain.
     */
    public boolean removeDevice(String name) {
        for (int i = (devices.size() - 1); i >= 0; i--) {
            if (devices.get(i).getDeviceName().equals(name)) {
                devices.remove(i);
                return true;
            }
        }
        return false;
    }

    public DeviceViewHolder createDeviceHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.device_connection_holder, parent, false));
    }

    public interface OnDeviceCheckListener {
        void onItemChecked(Integer position, Boolean isChecked);

        void onItemUnchecked(Integer position, Boolean isChecked);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout connectionLayout;
        private CheckBox selectedBox;
        private TextView nameText,
                infoText,
                batteryText;

        DeviceViewHolder(View itemView) {
            super(itemView);
            connectionLayout = itemView.findViewById(R.id.device_connection_layout);
            selectedBox = itemView.findViewById(R.id.device_is_selected);
            nameText = itemView.findViewById(R.id.device_name);
            infoText = itemView.findViewById(R.id.device_info);
            batteryText = itemView.findViewById(R.id.device_battery);
        }

        void bind(Integer index) {
            selectedBox.setChecked(devices.get(index).getDeviceSelect());
            nameText.setText(" " + devices.get(index).getDeviceName());
            infoText.setText(devices.get(index).getDeviceInfo());
            batteryText.setText(devices.get(index).getDeviceBattery());

            // The Self icon is matched case-sensitively here, whereas the disconnect methods
            // compare Self ignoring case.
            if (devices.get(index).getDeviceName().equals("Self")) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_self_device), null, null, null);
            } else {
                // Clearing the drawables matters because holders are recycled and may still carry
                // the Self icon from an earlier row.
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            connectionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemChecked(index, selectedBox.isChecked());
                }
            });

            // As in the contact list, only user presses are handled: the box is reverted and the
            // requested state is passed to onItemUnchecked.
            selectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectedBox.isPressed()) {
                        selectedBox.setChecked(!isChecked);
                        listener.onItemUnchecked(index, isChecked);
                    }
                }
            });
        }
    }

    /**
     * Sends a disconnect to every device except Self and then clears the whole list, Self
     * included; the sends carry on in the background after the list is empty.
     */
    public void disconnectAll() {
        for (int i = 0; i < devices.size(); i++) {
            if (!devices.get(i).getDeviceName().equalsIgnoreCase("Self")) {
                disconnectDevice(devices.get(i).getDeviceName());
            }
        }
        devices.clear();
    }

    /**
     * Wraps the blocking socket call in a Single subscribed on Schedulers.io so it stays off the
     * main thread; the mapped result is discarded.
     */
    private void disconnectDevice(final String deviceName) {
        Single
                .just("")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        sendDisconnectMessage(deviceName);
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Walks backwards so that index-based removal does not skip entries. Each selected entry is
     * removed, and every one except Self is first sent a disconnect.
     */
    public void disconnectSelected() {
        for (int i = (devices.size() - 1); i >= 0; i--) {
            if (devices.get(i).getDeviceSelect()) {
                if (!devices.get(i).getDeviceName().equalsIgnoreCase("Self")) {
                    disconnectDevice(devices.get(i).getDeviceName());
                }
                devices.remove(i);
            }
        }
    }

    /**
     * Uses the device name as the host and connects on DeviceConnectionFragment.PORT. It writes
     * Disconnected without a line ending, flushes, waits for one reply line and logs it.
     * Try-with-resources closes the socket, and lookup or IO errors are only printed.
     */
    private void sendDisconnectMessage(String deviceIP) {
        try (Socket socket = new Socket(deviceIP, DeviceConnectionFragment.PORT)) {
            BufferedReader socketInputReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            BufferedWriter outToServer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            outToServer.write("Disconnected");
            outToServer.flush();
            String fromServer = socketInputReader.readLine() + System.getProperty("line.separator");
            Log.i("TcpClient", "received: " + fromServer + "");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
