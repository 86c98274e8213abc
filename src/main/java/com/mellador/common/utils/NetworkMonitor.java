/*
 * Tracks connectivity for a set of listeners through one process-wide instance. The first listener
 * added registers a single system hook: a ConnectivityManager network callback on Lollipop and
 * later, or a NetworkObserver broadcast receiver before that. Removing the last listener
 * unregisters that hook. Both hooks feed notifyAvailable and notifyUnavailable, which pass the
 * event to every listener in the shared list. isNetworkAvailable is a separate on-demand check
 * that does not involve the listeners.
 */
package com.mellador.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {

    /**
     * Whether this list is empty decides when the hook is registered and when it is unregistered.
     */
    private List<NetworkObserver.ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Used only before Lollipop. It is created on the first registration and dropped on the last
     * removal.
     */
    private NetworkObserver observer;

    private static NetworkMonitor instance=null;

    /**
     * Creates the instance lazily, using double-checked locking on the class object.
     */
    public static NetworkMonitor getInstance(){
        if (instance==null){
            synchronized (NetworkMonitor.class){
                if (instance==null){
                    instance=new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            notifyUnavailable();
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // A network counts as usable only when it has both INTERNET and VALIDATED. A network
            // that has INTERNET but has not passed validation triggers notifyUnavailable.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                notifyAvailable();
            } else {
                notifyUnavailable();
            }
        }
    };

    private void notifyAvailable() {
        // Iterates a snapshot, so listeners may be added or removed meanwhile, from any thread.
        for (NetworkObserver.ConnectionListener listener : listeners) {
            listener.onConnected();
        }
    }

    private void notifyUnavailable() {
        for (NetworkObserver.ConnectionListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    public void addListener(Context context, NetworkObserver.ConnectionListener listener) {
        // The shared callback or observer is registered only for the first listener.
        boolean first = listeners.isEmpty();
        // Duplicates are ignored, so a listener added twice is notified once and needs only one
        // removeListener call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // If listeners were already present, the hook is already registered, and returning here
        // keeps the same callback from being registered twice.
        if (!first) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The application context is used so the registration does not hold on to an activity.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } else {
            if (observer == null) {
                observer = new NetworkObserver(context, new NetworkObserver.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        notifyAvailable();
                    }

                    @Override
                    public void onDisconnected() {
                        notifyUnavailable();
                    }
                });
            }
            observer.register();
        }
    }

    public void removeListener(Context context, NetworkObserver.ConnectionListener listener) {
        // The shared callback or observer is unregistered only with the last listener.
        if (!listeners.remove(listener) || !listeners.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } else {
            if (observer != null) {
                observer.unregister();
            }
            // Cleared so that the next first listener builds a fresh observer with its own
            // context.
            observer = null;
        }
    }

    /**
     * Returns true if any network qualifies. The loop does not stop at the first match, but the
     * result can only change from false to true.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    continue;
                }
                // VALIDATED exists from API 23, so earlier Lollipop devices accept INTERNET alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        result = true;
                    }
                }else{
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)){
                        result=true;
                    }
                }

            }
        } else {
            // Before Lollipop, the active network must be both available and connected.
            result = isActiveNetworkAvailable(context) && isActiveNetworkConnected(context);
        }

        return result;

    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This returns null when no network is active, and both callers treat null as false.
        return connectivity.getActiveNetworkInfo();
    }

    private static boolean isActiveNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static boolean isActiveNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
