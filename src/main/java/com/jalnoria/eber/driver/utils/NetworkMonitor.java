package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalnoria.eber.driver.listeners.ConnectivityListener;

/**
 * Watches the default network for the whole process and tells the current ConnectivityListener
 * when the internet comes or goes. Also holds the switch for the local location buffer.
 */
public class NetworkMonitor {

    private static NetworkMonitor networkMonitor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityListener listener;
    private boolean connected;
    /**
     * Trip locations are stored in the local database before they are sent.
     */
    private final boolean localStorageEnabled = true;

    private NetworkMonitor() {
    }

    public static synchronized NetworkMonitor getInstance() {
        if (networkMonitor == null) {
            networkMonitor = new NetworkMonitor();
        }
        return networkMonitor;
    }

    /**
     * Registers one default-network callback for the process; later calls only refresh the
     * current state.
     */
    public synchronized void register(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        connected = readConnected();
        if (networkCallback == null && connectivityManager != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    updateState(true);
                }

                @Override
                public void onLost(Network network) {
                    updateState(readConnected());
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        if (connectivityManager != null) {
            connected = readConnected();
        }
        return connected;
    }

    public boolean isLocalStorageEnabled() {
        return localStorageEnabled;
    }

    /** Tells the listener of a change only: the system also calls onAvailable on registering. */
    private void updateState(final boolean isConnected) {
        if (connected == isConnected) {
            return;
        }
        connected = isConnected;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInternetStateChanged(isConnected);
                }
            }
        });
    }

    private boolean readConnected() {
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
