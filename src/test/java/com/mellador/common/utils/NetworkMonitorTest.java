/*
 * Checks the NetworkMonitor singleton against Robolectric's ConnectivityManager. Every listener
 * shares one registered NetworkCallback; it is registered with the first listener and unregistered
 * when the last one is removed. The tests call that callback directly: capabilities with INTERNET
 * and VALIDATED report a connection, while INTERNET alone or onUnavailable report a disconnect.
 * isNetworkAvailable is checked over the set of known networks. Each test removes the listeners it
 * adds, since the monitor instance lives across tests.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    /**
     * The instance is shared across tests, so a listener left registered would change the callback
     * counts in the next test.
     */
    private final NetworkMonitor monitor = NetworkMonitor.getInstance();

    @Test
    public void reportsConnectivityToEveryListener() {
        Listener first = new Listener();
        Listener second = new Listener();
        monitor.addListener(app, first);
        monitor.addListener(app, second);
        // The second addListener reuses the callback registered by the first.
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(1);

        callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        assertEquals("+", first.events);
        assertEquals("+", second.events);

        // INTERNET without VALIDATED counts as a disconnect, so "+" becomes "+-".
        callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        callback.onUnavailable();
        // onUnavailable adds a second "-" right after the first; disconnects in a row are each
        // reported.
        assertEquals("+--", first.events);

        monitor.removeListener(app, first);
        monitor.removeListener(app, second);
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
        // The removed callback object is still called here, and the unchanged "+--" shows the
        // listeners no longer get its events.
        callback.onUnavailable();
        assertEquals("+--", first.events);
    }

    @Test
    public void removingOneListenerKeepsTheOthersReported() {
        Listener first = new Listener();
        Listener second = new Listener();
        monitor.addListener(app, first);
        monitor.addListener(app, second);
        monitor.removeListener(app, first);
        // With one listener left, the callback stays registered.
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        connectivity.getNetworkCallbacks().iterator().next().onUnavailable();
        assertEquals("", first.events);
        assertEquals("-", second.events);
        monitor.removeListener(app, second);
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void isNetworkAvailableWhenAnyNetworkIsValidated() {
        // Clears the default networks so only the two added below count.
        connectivity.clearAllNetworks();
        Network unvalidated = ShadowNetwork.newInstance(1);
        connectivity.addNetwork(unvalidated, null);
        connectivity.setNetworkCapabilities(unvalidated, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        // A network with INTERNET but no VALIDATED does not make the device count as online.
        assertFalse(monitor.isNetworkAvailable(app));

        Network validated = ShadowNetwork.newInstance(2);
        connectivity.addNetwork(validated, null);
        connectivity.setNetworkCapabilities(validated, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        // One validated network is enough, even with an unvalidated one beside it.
        assertTrue(monitor.isNetworkAvailable(app));
    }

    /**
     * Starts from an empty capabilities object and adds each capability given.
     */
    private static NetworkCapabilities capabilities(int... names) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int name : names) {
            shadowOf(capabilities).addCapability(name);
        }
        return capabilities;
    }

    /** Records "+" for each onConnected and "-" for each onDisconnected. */
    static class Listener implements NetworkObserver.ConnectionListener {
        String events = "";

        @Override
        public void onConnected() {
            events += "+";
        }

        @Override
        public void onDisconnected() {
            events += "-";
        }
    }
}
