/*
 * Holds two int counts, p_num and e_num, plus a list of strings; it only stores values and is not
 * Serializable.
 */
package com.belrevex.us.model.group.detail;

import java.util.List;

public class ExpelMemberResult {

    private int p_num;
    private int e_num;
    private List<String> event;

    public void setP_num(int p_num) {
        this.p_num = p_num;
    }

    public void setE_num(int e_num) {
        this.e_num = e_num;
    }

    public void setEvent(List<String> event) {
        this.event = event;
    }

    public int getP_num() {
        return p_num;
    }

    public int getE_num() {
        return e_num;
    }

    public List<String> getEvent() {
        return event;
    }
}
