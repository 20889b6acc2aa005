/*
 * Serializable holder of one GroupEntity: name, coverpage, gid, owner and eid as Strings, plus
 * three int counts e_num, p_num and m_num. Strings stay null and counts stay 0 until set, and
 * setters may be called in any order.
 */
package com.belrevex.us.model.group.detail;

import java.io.Serializable;

public class GroupEntity implements Serializable{

    private String name;
    private String coverpage;
    /**
     * gid and eid are independent strings; nothing here ties them together.
     */
    private String gid;
    private int e_num;
    private int p_num;
    /**
     * Plain int, so a count missing from the input reads as 0, not null.
     */
    private int m_num;
    private String owner;
    private String eid;

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverpage(String coverpage) {
        this.coverpage = coverpage;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setP_num(int p_num) {
        this.p_num = p_num;
    }

    public int getP_num() {
        return p_num;
    }

    public String getName() {
        return name;
    }

    public String getCoverpage() {
        return coverpage;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getM_num() {
        return m_num;
    }

    public void setM_num(int m_num) {
        this.m_num = m_num;
    }

    public String getOwner() {
        return owner;
    }

    public void setE_num(int e_num) {
        this.e_num = e_num;
    }

    public int getE_num() {
        return e_num;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    /**
     * Lists every field except eid and quotes the string values, so a null prints as 'null' in
     * quotes.
     */
    @Override
    public String toString() {
        return "GroupEntity{" +
                "name='" + name + '\'' +
                ", coverpage='" + coverpage + '\'' +
                ", gid='" + gid + '\'' +
                ", owner='" + owner + '\'' +
                ", e_num=" + e_num +
                ", p_num=" + p_num +
                ", m_num=" + m_num +
                '}';
    }
}
