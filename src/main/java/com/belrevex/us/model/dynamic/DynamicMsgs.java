/*
 * Holds one message record as six String fields, each written and read through a plain setter and
 * getter with no checks, defaults or conversion; unset fields stay null.
 */
package com.belrevex.us.model.dynamic;

import java.io.Serializable;

public class DynamicMsgs implements Serializable {

    private String id;
    private String to_uid;
    private String from_uid;
    private String event_type;
    /**
     * Kept as text, so this class never parses or orders by time.
     */
    private String event_time;
    /**
     * Stored as raw text; nothing here parses or validates it.
     */
    private String payload;

    public void setId(String id) {
        this.id = id;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getEvent_time() {
        return event_time;
    }

    public String getPayload() {
        return payload;
    }
}
