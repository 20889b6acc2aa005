package com.belrevex.us.model;

import java.io.Serializable;

/**
 * 现场图片，Gson 字段 c/u/pi/t/p/s/mi；其余为本地排版用。
 */
public class ScenePictrue implements Serializable {
    private String c;  //描述
    private String u;  //上传者uid
    private String pi;  //图片id
    private String t;  //拍摄时间 ms
    private String p;  //相对路径
    private String s;  //尺寸 "宽x高"
    private String mi;  //动态id
    private String event_id;
    private int h;
    private int w;
    private int top;
    private int height;
    private boolean islocal;
    private String only_id;
    private String pathlocal;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIslocal(boolean islocal) {
        this.islocal = islocal;
    }

    public String getOnly_id() {
        return only_id;
    }

    public void setOnly_id(String only_id) {
        this.only_id = only_id;
    }

    public String getPathlocal() {
        return pathlocal;
    }

    public void setPathlocal(String pathlocal) {
        this.pathlocal = pathlocal;
    }
}
