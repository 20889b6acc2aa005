package com.belrevex.us.model;

import java.io.Serializable;

/**
 * 现场成员，Gson 字段 a/n/u/s；event_uid 由本地填写。
 */
public class Member implements Serializable {
    private String a;  //头像
    private String n;  //昵称
    private String u;  //uid
    private String s;  //状态 "1" 已退出
    private String event_uid;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getEvent_uid() {
        return event_uid;
    }

    public void setEvent_uid(String event_uid) {
        this.event_uid = event_uid;
    }
}
