/*
 * Wraps a list of CalendarScene; the getter and setter pass the same reference, with no copy or
 * null check.
 */
package com.belrevex.us.model.group.detail;

import com.belrevex.us.model.CalendarScene;

import java.util.List;

public class EventEntity {
    private List<CalendarScene> list;

    /**
     * @return The list
     */
    public List<CalendarScene> getList() {
        return list;
    }

    /**
     * @param list The list
     */
    public void setList(List<CalendarScene> list) {
        this.list = list;
    }
}
