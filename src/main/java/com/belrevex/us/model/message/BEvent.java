/*
 * Wraps one list of String-keyed maps of MEvent; the list is null until setEvent runs, and it is
 * stored as the very reference passed in.
 */
package com.belrevex.us.model.message;

import java.util.List;
import java.util.Map;

public class BEvent {

    private List<Map<String,MEvent>>event;

    public List<Map<String, MEvent>> getEvent() {
        return event;
    }

    public void setEvent(List<Map<String, MEvent>> event) {
        this.event = event;
    }
}
