package com.belrevex.us.model.group;

import com.belrevex.us.model.group.detail.GroupEntity;
import java.util.List;

public class GroupResult {
    private List<GroupEntity> group;

    public List<GroupEntity> getGroup() {
        return group;
    }
}
