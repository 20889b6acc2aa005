/*
 * Tracks network connectivity through a broadcast receiver for connectivity and location-provider
 * actions. It caches the connected flag and passes each receiver callback on to every registered
 * listener. The receiver is registered in the constructor and unregistered when the last listener
 * is removed. The next addStateListener registers it again. The starting flag comes from
 * NetworkUtil, and after that only receiver callbacks update it.
 */
package com.belrevex.netstate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.belrevex.util.NetworkUtil;

import java.util.LinkedList;
import java.util.List;

public class NetConnectionStateImpl implements NetConnectionReceiver.OnConnectionChanged, NetConnectionState {

    private List<IOnStateChange> listeners;
    private boolean connected;
    private Context context;
    /**
     * Null means no receiver is currently registered with the context.
     */
    private NetConnectionReceiver receiver = null;

    public NetConnectionStateImpl(Context context) {
        this.context = context;
        this.connected = NetworkUtil.isNetworkConnected(context);
        this.listeners = new LinkedList<IOnStateChange>();
        registerReceiver();
    }

    @Override
    public void addStateListener(IOnStateChange callback) {
        // Duplicates are not filtered, so a callback added twice is notified twice. Each remove
        // call drops only one entry.
        listeners.add(callback);
        if (receiver == null) {
            registerReceiver();
        }
    }

    @Override
    public void removeStateListener(IOnStateChange callback) {
        listeners.remove(callback);
        // The receiver is unregistered once the last listener is removed; adding a listener
        // registers it again.
        if (receiver != null && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 9) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        } else {
            filter.addAction(LocationManager.GPS_PROVIDER);
        }
        // Both callers only get here when receiver is null, so this just creates the instance
        // before it is registered.
        if (receiver == null) {
            receiver = new NetConnectionReceiver(this);
        }
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onConnectionChanged(boolean isConnected, NetworkInfo networkInfo) {
        this.connected = isConnected;
        // Adding or removing a listener from inside this callback changes the LinkedList during
        // iteration and can throw ConcurrentModificationException.
        for (IOnStateChange listener : listeners) {
            listener.onConnectionChanged(isConnected);
        }
    }

    @Override
    public void onLocationChanged(boolean isLocationEnabled) {
        // Location changes are passed on but not cached, so isConnected reflects only
        // connectivity.
        for (IOnStateChange listener : listeners) {
            listener.onLocationChanged(isLocationEnabled);
        }
    }
}
