package com.belrevex.us.model.group.detail;

import java.util.List;

/**
 * The event field uses group.detail.EventEntity, a list of CalendarScene, not the dynamic
 * EventEntity.
 */
public class GroupDetailBean {
    private   GroupEntity group;
    private  EventEntity event;
    /**
     * group, event and member stay null unless they are set, so callers must check before using
     * them.
     */
    private  List<MemberEntity> member;

    /**
     * @return The group
     */
    public GroupEntity getGroup() {
        return group;
    }

    /**
     * @param group The group
     */
    public void setGroup(GroupEntity group) {
        this.group = group;
    }

    /**
     * @return The event
     */
    public EventEntity getEvent() {
        return event;
    }

    /**
     * @param event The event
     */
    public void setEvent(EventEntity event) {
        this.event = event;
    }

    /**
     * @return The member
     */
    public List<MemberEntity> getMember() {
        return member;
    }

    /**
     * @param member The member
     */
    public void setMember(List<MemberEntity> member) {
        this.member = member;
    }
}
