package com.jalnoria.eber.driver.utils;

import android.text.TextUtils;

import com.jalnoria.eber.driver.ZainDriver;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's one socket.io connection. Its address is socketUrl, which the screens copy from the
 * session; a process that starts without a screen (the location service) reads the session
 * itself.
 */
public class SocketManager {

    /**
     * Driver location updates, sent with an acknowledgement.
     */
    public static final String UPDATE_LOCATION_EVENT = "update_location";

    public static String socketUrl = "";

    private static SocketManager socketManager;
    private Socket socket;

    private SocketManager() {
    }

    public static synchronized SocketManager getInstance() {
        if (socketManager == null) {
            socketManager = new SocketManager();
        }
        return socketManager;
    }

    public static void setSocketUrl(String socketUrl) {
        SocketManager.socketUrl = socketUrl;
    }

    /**
     * Built on first use from the address known at that moment.
     */
    public synchronized Socket getSocket() {
        if (socket == null) {
            String url = socketUrl;
            if (TextUtils.isEmpty(url) && ZainDriver.getInstance() != null) {
                url = SessionManager.getInstance(ZainDriver.getInstance()).getWebsocketUrl();
            }
            if (TextUtils.isEmpty(url)) {
                url = AppConfig.websocketUrl;
            }
            IO.Options options = new IO.Options();
            options.reconnection = true;
            try {
                socket = IO.socket(url, options);
            } catch (URISyntaxException e) {
                throw new IllegalStateException("Invalid socket address: " + url, e);
            }
        }
        return socket;
    }

    /**
     * Connects unless already connected; safe to call repeatedly.
     */
    public void connectSocket() {
        Socket currentSocket = getSocket();
        if (!currentSocket.connected()) {
            currentSocket.connect();
        }
    }

    public boolean isConnected() {
        return socket != null && socket.connected();
    }
}
