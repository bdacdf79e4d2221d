/*
 * Keeps one list, devices, which DeviceAdapter shares. onViewCreated puts this device at index 0,
 * and both directions of the exchange read its battery from there. A daemon thread accepts one
 * peer at a time on the server socket, reads a single chunk, answers, and posts any list change to
 * the main-thread Handler. connect runs its client exchange on an RxJava io thread and adds the
 * peer on the main thread. The listening socket lives from onViewCreated to onDestroyView, and
 * closing it is what ends the accept loop.
 */
package com.calderia.MSGSend.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.adapter.DeviceAdapter;
import com.calderia.MSGSend.model.DeviceConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists this device and the peers connected to it over TCP port 11001. A peer connects by
 * writing "Connected,<model>,<battery>" and leaves by writing "Disconnected"; either way it is
 * answered with this device's "<model>,<battery>" line.
 */
public class DeviceConnectionFragment extends BaseFragment implements View.OnClickListener, DeviceAdapter.OnDeviceCheckListener {

    /**
     * Used both to listen and to dial out, so two devices running this screen reach each other on
     * the same number.
     */
    public static final int PORT = 11001;

    /**
     * Set in onViewCreated before batteryLevel runs, because batteryLevel registers through it.
     */
    private Activity activity;
    private DeviceAdapter adapter;
    /**
     * The same list object is handed to DeviceAdapter, so a change here is shown after
     * notifyDataSetChanged. Index 0 is read as this device by connect and startListening.
     */
    private List<DeviceConnection> devices = new ArrayList<>();
    /**
     * Bound to the main looper; the listener thread changes the list and adapter only through
     * posts to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until startListening binds, and stays null if the bind fails; onDestroyView closes it.
     */
    private ServerSocket serverSocket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // Fields outlive onDestroyView, so without this clear a recreated view would list this
        // device a second time.
        devices.clear();
        // This device is added selected, with a battery text such as "87%", before the adapter is
        // built.
        devices.add(new DeviceConnection("Self", Build.MODEL, batteryLevel(), true));
        RecyclerView deviceList = view.findViewById(R.id.device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new DeviceAdapter(activity, this, devices);
        deviceList.setAdapter(adapter);
        view.findViewById(R.id.connect_device).setOnClickListener(this);
        view.findViewById(R.id.disconnect_selected).setOnClickListener(this);
        view.findViewById(R.id.disconnect_all).setOnClickListener(this);
        // Runs after index 0 is filled, because the reply line is built from it.
        startListening();
    }

    @Override
    public void onDestroyView() {
        try {
            // Closing makes the listener's blocked accept() throw and isClosed() turn true, which
            // ends its loop.
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /** The battery level from the sticky battery broadcast, as "<level>%". */
    private String batteryLevel() {
        // Registering a null receiver only returns the current sticky battery Intent. If none is
        // available the result is null and the level reads "0%".
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return level + "%";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_device:
                showConnectDialog();
                break;
            case R.id.disconnect_selected:
                adapter.disconnectSelected();
                adapter.notifyDataSetChanged();
                break;
            case R.id.disconnect_all:
                adapter.disconnectAll();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemChecked(Integer position, Boolean isChecked) {
        devices.get(position).setDeviceSelect(!isChecked);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemUnchecked(Integer position, Boolean isChecked) {
        devices.get(position).setDeviceSelect(isChecked);
        adapter.notifyDataSetChanged();
    }

    private void showConnectDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.connect_device_dialog, null);
        final EditText hostInput = dialogLayout.findViewById(R.id.device_host);
        dialog.setView(dialogLayout);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Connect", new DialogInterface.OnClickListener() {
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
        // Replaced after show(), so an empty host leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a host of only spaces counts as empty.
                String host = hostInput.getText().toString().trim();
                if (host.isEmpty()) {
                    hostInput.setError("Empty");
                    return;
                }
                dialog.dismiss();
                connect(host);
            }
        });
    }

    /** Off the main thread: says hello to host:11001 and lists it with the model and battery it answers. */
    private void connect(final String host) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The constructor connects and blocks, which is why this runs on Schedulers.io().
                // Try-with-resources closes the socket after the reply, or on any exception.
                try (Socket socket = new Socket(host, PORT)) {
                    Writer out = new OutputStreamWriter(socket.getOutputStream());
                    // For model "X1" and battery "87%" this writes "Connected,X1,87%" with no line
                    // end. The listener takes whatever arrives in one read.
                    out.write("Connected," + Build.MODEL + "," + devices.get(0).getDeviceBattery());
                    out.flush();
                    // Waits for the peer's newline-ended reply. A stream that ends first gives
                    // null, which fromCallable signals as an error, so the toast is shown.
                    return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String reply) {
                // A reply of "X1,87%" lists model "X1" with battery "87%". A reply with no comma
                // gets an empty battery.
                String[] parts = reply.split(",");
                addDevice(host, parts[0], parts.length > 1 ? parts[1] : "");
            }

            @Override
            public void onError(Throwable e) {
                // Reached for an unknown host, a refused or failed connection, or a missing reply
                // line.
                showToast("Unable to connect");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void addDevice(String host, String model, String battery) {
        // Peers join selected, named by the host string they were reached at or came from.
        devices.add(new DeviceConnection(host, model, battery, true));
        adapter.notifyDataSetChanged();
    }

    /** Listens on port 11001 while the view exists; when the port is taken, the tab works without. */
    private void startListening() {
        try {
            // Fails when the port is already bound. The error is logged and the screen works
            // without a listener.
            serverSocket = new ServerSocket(PORT);
        } catch (IOException e) {
            Log.e("DeviceConnection", "cannot listen on port " + PORT, e);
            return;
        }
        // The thread keeps this local reference, so it keeps watching the socket it was started
        // with.
        final ServerSocket server = serverSocket;
        // Built once at start, so later battery changes are not reported. The "\n" ends the line
        // that connect's readLine waits for.
        final String reply = Build.MODEL + "," + devices.get(0).getDeviceBattery() + "\n";
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    // Connections are handled one after another; each peer socket is closed once
                    // the reply is written.
                    try (Socket peer = server.accept()) {
                        byte[] buffer = new byte[1024];
                        InputStream in = peer.getInputStream();
                        // One read of up to 1024 bytes. A peer that closes at once gives -1, which
                        // Math.max turns into an empty message matching neither branch.
                        int length = in.read(buffer);
                        final String[] message = new String(buffer, 0, Math.max(length, 0)).split(",");
                        final String host = peer.getInetAddress().getHostAddress();
                        // The list and adapter are changed only on the main thread, through the
                        // Handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (message[0].equals("Connected")) {
                                    addDevice(host, message.length > 1 ? message[1] : "", message.length > 2 ? message[2] : "");
                                } else if (message[0].equals("Disconnected") && adapter.removeDevice(host)) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // The reply is sent for every message, recognised or not, while the posted
                        // list change may still be pending.
                        peer.getOutputStream().write(reply.getBytes());
                        peer.getOutputStream().flush();
                    } catch (IOException e) {
                        // After onDestroyView closes the socket, accept throws. That normal stop
                        // is not printed.
                        if (!server.isClosed()) e.printStackTrace();
                    }
                }
            }
        }, "device-listener");
        // As a daemon, the listener does not hold the process open.
        listener.setDaemon(true);
        listener.start();
    }
}
