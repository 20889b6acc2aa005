package com.belrevex.us.model.rpc;

import java.io.Serializable;

/**
 * 推送头里的事件。
 */
public class EventBean implements Serializable {
    private String i;

    public String getI() {
        return i;
    }
}
