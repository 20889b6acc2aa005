package com.belrevex.us.model.upload;

import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import java.util.List;
import java.util.Map;

/**
 * 动态列表 (/Moment/list 等)。
 */
public class NewListPic {
    private List<CommentListData> list;
    private String cursor;
    private Map<String, Properties> properties;

    public List<CommentListData> getList() {
        return list;
    }

    public String getCursor() {
        return cursor;
    }

    public Map<String, Properties> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Properties> properties) {
        this.properties = properties;
    }
}
