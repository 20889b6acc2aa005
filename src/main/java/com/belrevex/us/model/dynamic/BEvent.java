package com.belrevex.us.model.dynamic;

import java.util.List;
import java.util.Map;

/**
 * Each list element maps a String key to one EventEntity of the dynamic package, not the group
 * detail one.
 */
public class BEvent {

    private List<Map<String, EventEntity>> event;
    /**
     * A primitive, so it reads false whenever it is never set.
     */
    private boolean is_last;

    /**
     * @return The event
     */
    public List<Map<String, EventEntity>> getEvent() {
        return event;
    }

    /**
     * @param event The event
     */
    public void setEvent(List<Map<String, EventEntity>> event) {
        this.event = event;
    }

    /**
     * @return The is_last boolean
     */
    public boolean is_last() {
        return is_last;
    }

    /**
     * @param is_last The is_last
     */
    public void setIs_last(boolean is_last) {
        this.is_last = is_last;
    }
}
