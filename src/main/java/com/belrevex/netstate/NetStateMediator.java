/*
 * Wraps a NetConnectionState and hands listener registration and the connected query to it. It
 * registers itself as a listener at construction, so the wrapped state keeps at least one
 * listener, and its receiver, unless this mediator is removed.
 */
package com.belrevex.netstate;

public class NetStateMediator implements IOnStateChange {

    private static final String TAG = "NetStateMediator";
    private NetConnectionState connectionState;

    public NetStateMediator(NetConnectionState connectionState) {
        this.connectionState = connectionState;
        connectionState.addStateListener(this);
    }

    public void addStateListener(IOnStateChange listener) {
        connectionState.addStateListener(listener);
    }

    public void removeStateListener(IOnStateChange listener) {
        connectionState.removeStateListener(listener);
    }

    public boolean isConnected() {
        return connectionState.isConnected();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
    }

    @Override
    public void onLocationChanged(boolean isLocationEnabled) {
    }
}
