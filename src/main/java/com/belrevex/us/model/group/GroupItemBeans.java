package com.belrevex.us.model.group;

import java.util.List;

/**
 * 群列表 (/Us/Group/lists)。
 */
public class GroupItemBeans {
    private List<GroupItemBean> list;
    private String inviteId;

    public List<GroupItemBean> getList() {
        return list;
    }

    public String getInviteId() {
        return inviteId;
    }
}
