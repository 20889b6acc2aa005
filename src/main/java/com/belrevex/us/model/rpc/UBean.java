/*
 * Same shape as Tubean but with a list of UEventBean; writing it with Java serialization needs
 * that list and its elements to be serializable.
 */
package com.belrevex.us.model.rpc;

import java.io.Serializable;
import java.util.List;

public class UBean implements Serializable {

    private String f;
    private List<UEventBean> e;

    public void setF(String f) {
        this.f = f;
    }

    public String getF() {
        return f;
    }

    public List<UEventBean> getE() {
        return e;
    }

    public void setE(List<UEventBean> e) {
        this.e = e;
    }

    /**
     * Prints f and e, with e shown through each UEventBean's toString.
     */
    @Override
    public String toString() {
        return "Tubean{" +

                ", f=" + f +
                ", e=" + e +
                '}';
    }
}
