/*
 * Holds two lists of strings, u and g, each null until set and stored as the same list reference
 * passed in.
 */
package com.belrevex.us.model.rpc;

import java.util.List;

public class PushJsonInfo {

    private List<String> u;
    private List<String> g;

    public void setU(List<String> u) {
        this.u = u;
    }

    public void setG(List<String> g) {
        this.g = g;
    }

    public List<String> getU() {
        return u;
    }

    public List<String> getG() {
        return g;
    }
}
