/*
 * Plain holder for three String values, path, picture_id and sign, each null until its setter
 * runs; setters store the value passed without checks.
 */
package com.belrevex.us.model.photo;

public class NUpResultbean {
    private String path;
    private String picture_id;
    private String sign;



    public void setPicture_id(String picture_id) {
        this.picture_id = picture_id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


    public void setPath(String path) {
        this.path = path;
    }

    public String getPicture_id() {
        return picture_id;
    }

    public String getSign() {
        return sign;
    }

    public String getPath() {
        return path;
    }
}
