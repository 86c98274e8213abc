/*
 * Wraps a connectivity-change broadcast receiver that reports to one ConnectionListener. register
 * and unregister track whether the receiver is attached, so repeated calls are harmless. onReceive
 * compares each broadcast with the last state it saw.
 */
package com.mellador.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkObserver extends BroadcastReceiver {
    private static final String TAG = NetworkObserver.class.getSimpleName();

    private static final boolean DEBUG = false;
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    private ConnectionListener listener;

    private Context context;
    /**
     * Shows whether the receiver is attached. If registering or unregistering throws, the flag
     * keeps its earlier value.
     */
    private boolean registered;
    /**
     * Holds the last state seen by onReceive. It starts false so the first connected broadcast is
     * reported.
     */
    private boolean connected;

    public NetworkObserver(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
        this.connected = false;
        this.registered = false;
    }

    public void register() {
        if (registered) {
            return;
        }
        try {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        } catch (Exception e) {
            registered = false;
        }
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        try {
            context.unregisterReceiver(this);
            registered = false;
        } catch (Exception e) {
            registered = true;
        }
    }

    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Network availability, not an established connection, counts as connected here.
        return (ni != null && ni.isAvailable());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isConnected = isConnected(context);
            if (isConnected) {
                // Only report a connection when the previous state was disconnected.
                if (!connected) {
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            } else {
                // Disconnection is reported on every broadcast that finds no network, even when
                // the state was already disconnected.
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            // Stored after notifying, so the next broadcast is compared with this one.
            connected = isConnected;
        }
    }
}
