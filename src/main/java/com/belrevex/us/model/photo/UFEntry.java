package com.belrevex.us.model.photo;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 上传文件记录的 xUtils 表（XUtilDbHelper 建表时创建）。
 */
public class UFEntry {
    // Field name is used as the database column name.
    @Id
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
