/*
 * Pairs a String with a list of EventBean; because it implements Serializable, the list and each
 * EventBean in it must be serializable when written.
 */
package com.belrevex.us.model.rpc;

import java.io.Serializable;
import java.util.List;

public class Tubean implements Serializable {

    private String f;
    private List<EventBean> e;

    public void setF(String f) {
        this.f = f;
    }

    public String getF() {
        return f;
    }

    public List<EventBean> getE() {
        return e;
    }

    public void setE(List<EventBean> e) {
        this.e = e;
    }

    /**
     * Renders e through the list's toString, which calls each EventBean's toString.
     */
    @Override
    public String toString() {
        return "Tubean{" +

                ", f=" + f +
                ", e=" + e +
                '}';
    }
}
