/*
 * Contract for registering connectivity listeners and reading the last known state.
 */
package com.belrevex.netstate;

public interface NetConnectionState {

    void addStateListener(IOnStateChange callback);

    void removeStateListener(IOnStateChange callback);

    boolean isConnected();
}
