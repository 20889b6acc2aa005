package com.belrevex.us.model.dynamic;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 本地缓存的一条动态（xUtils 表）：dynamic 是 CommentListData 的 JSON，del_status 1 表示已删除。
 */
public class DynamicCacheBean {
    // Field name is used as the database column name.
    @Id
    private int id;
    private String momentid;       //动态id
    private String dynamic;        //动态内容 JSON
    private int del_status;        //1 已删除

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMomentid() {
        return momentid;
    }

    public void setMomentid(String momentid) {
        this.momentid = momentid;
    }

    public String getDynamic() {
        return dynamic;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public int getDel_status() {
        return del_status;
    }

    public void setDel_status(int del_status) {
        this.del_status = del_status;
    }
}
