package com.belrevex.us.model.event;

import com.belrevex.us.model.group.detail.GroupEntity;
import java.util.List;

/**
 * 退出现场的返回。
 */
public class OutEventResult {
    private List<GroupEntity> group;

    public List<GroupEntity> getGroup() {
        return group;
    }
}
