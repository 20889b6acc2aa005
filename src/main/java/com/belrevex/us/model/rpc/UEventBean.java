package com.belrevex.us.model.rpc;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户推送事件。i/t/ts/p 由 Gson 从推送头 JSON 填充；t 为 0 的事件存进 xUtils 表，
 * p 先转成 JSON 放进 pJson 列。
 */
public class UEventBean implements Serializable {
    // Field name is used as the database column name.
    @Id
    private int id;
    private String i;          //事件id
    private int t;             //类型 0 动态消息 2 头像变更
    private String ts;         //时间
    private Map p;             //内容
    private String pJson;      //p 的 JSON

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getI() {
        return i;
    }

    public int getT() {
        return t;
    }

    public Map getP() {
        return p;
    }

    public String getpJson() {
        return pJson;
    }

    public void setpJson(String pJson) {
        this.pJson = pJson;
    }
}
