package com.belrevex.us.model;

import java.io.Serializable;

/**
 * 现场里的动态，Gson 字段 mi/ps/pc/cc。
 */
public class Moment implements Serializable {
    private String mi;  //动态id
    private int ps;  //点赞状态 0/1
    private String pc;  //点赞数
    private String cc;  //评论数

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public int getPs() {
        return ps;
    }

    public void setPs(int ps) {
        this.ps = ps;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }
}
