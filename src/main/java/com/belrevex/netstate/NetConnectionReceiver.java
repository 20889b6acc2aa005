package com.belrevex.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the connectivity and location-provider broadcasts that NetConnectionStateImpl registers
 * it for and hands each change on.
 */
public class NetConnectionReceiver extends BroadcastReceiver {

    public interface OnConnectionChanged {
        void onConnectionChanged(boolean isConnected, NetworkInfo networkInfo);

        void onLocationChanged(boolean isLocationEnabled);
    }

    private OnConnectionChanged callback;

    public NetConnectionReceiver(OnConnectionChanged callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            callback.onConnectionChanged(info != null && info.isConnected(), info);
        } else {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            callback.onLocationChanged(locationManager != null
                    && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }
}
