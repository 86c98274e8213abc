/*
 * Checks NetworkObserver, which registers a receiver for CONNECTIVITY_ACTION broadcasts and
 * reports to its listener from the active network info. register and unregister can each be called
 * twice with only one receiver added and then removed. Each broadcast helper call sets the active
 * network, sends the broadcast and runs the main looper so the receiver has run before the next
 * step.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

    @Test
    public void reportsConnectionChangesFromBroadcasts() {
        NetworkMonitorTest.Listener listener = new NetworkMonitorTest.Listener();
        NetworkObserver observer = new NetworkObserver(app, listener);
        int before = shadowOf(app).getRegisteredReceivers().size();
        observer.register();
        observer.register();
        // The second register adds no receiver.
        assertEquals(before + 1, shadowOf(app).getRegisteredReceivers().size());

        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(connected);
        broadcast(connected);
        broadcast(null);
        broadcast(null);
        broadcast(connected);
        // Broadcasts of connected, connected, null, null, connected give "+--+": the repeated
        // connected adds nothing, while each null adds "-".
        assertEquals("+--+", listener.events);

        observer.unregister();
        observer.unregister();
        // The second unregister removes nothing more and does not throw.
        assertEquals(before, shadowOf(app).getRegisteredReceivers().size());
        broadcast(null);
        // After unregistering, a broadcast no longer reaches the listener.
        assertEquals("+--+", listener.events);
    }

    private void broadcast(NetworkInfo activeNetwork) {
        connectivity.setActiveNetworkInfo(activeNetwork);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so it is idled for the receiver to run
        // before the caller checks events.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
