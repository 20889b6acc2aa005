/*
 * Listener told about connectivity changes and location provider changes.
 */
package com.belrevex.netstate;

public interface IOnStateChange {

    void onConnectionChanged(boolean isConnected);

    void onLocationChanged(boolean isLocationEnabled);
}
