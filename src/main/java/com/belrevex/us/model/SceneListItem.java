package com.belrevex.us.model;

import java.util.List;

/**
 * 现场列表的一行（只在内存里）。
 */
public class SceneListItem {
    private List<ScenePictrue> images;
    private List<String> titletexts;
    private List<String> uids;
    private int height;
    private int top;
    private int textheight;
    private int templateposition;
    private int pictureheight;
    private int linecount;
    private int lastrowtextwidth;
    private float textshowwidht;
    private boolean isgarage;

    public List<ScenePictrue> getImages() {
        return images;
    }

    public void setImages(List<ScenePictrue> images) {
        this.images = images;
    }

    public List<String> getTitletexts() {
        return titletexts;
    }

    public void setTitletexts(List<String> titletexts) {
        this.titletexts = titletexts;
    }

    public List<String> getUids() {
        return uids;
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getTextheight() {
        return textheight;
    }

    public void setTextheight(int textheight) {
        this.textheight = textheight;
    }

    public int getTemplateposition() {
        return templateposition;
    }

    public void setTemplateposition(int templateposition) {
        this.templateposition = templateposition;
    }

    public int getPictureheight() {
        return pictureheight;
    }

    public void setPictureheight(int pictureheight) {
        this.pictureheight = pictureheight;
    }

    public int getLinecount() {
        return linecount;
    }

    public void setLinecount(int linecount) {
        this.linecount = linecount;
    }

    public int getLastrowtextwidth() {
        return lastrowtextwidth;
    }

    public void setLastrowtextwidth(int lastrowtextwidth) {
        this.lastrowtextwidth = lastrowtextwidth;
    }

    public float getTextshowwidht() {
        return textshowwidht;
    }

    public void setTextshowwidht(float textshowwidht) {
        this.textshowwidht = textshowwidht;
    }

    public boolean isgarage() {
        return isgarage;
    }

    public void setIsgarage(boolean isgarage) {
        this.isgarage = isgarage;
    }
}
