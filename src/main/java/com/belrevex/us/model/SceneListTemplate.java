package com.belrevex.us.model;

import java.util.List;

/**
 * 现场列表的排版模板（json/template 或推送的 RPC_etl）：band 为普通行，garage.band 为补位行。
 * 每行 Item 有高度、图片框 rect 和文字框 textbox；坐标与尺寸再乘 MyApp.scene_scale 使用。
 */
public class SceneListTemplate {
    private List<Item> band;
    private Garage garage;

    public List<Item> getBand() {
        return band;
    }

    public Garage getGarage() {
        return garage;
    }

    /**
     * 补位行
     */
    public static class Garage {
        private List<Item> band;

        public List<Item> getBand() {
            return band;
        }
    }

    /**
     * 一行模板
     */
    public static class Item {
        private String id;          //"padding-1"/"padding-2"/"padding-3"
        private int height;
        private List<Image> rect;   //图片框
        private List<Image> textbox;//文字框

        public String getId() {
            return id;
        }

        public int getHeight() {
            return height;
        }

        public List<Image> getRect() {
            return rect;
        }

        public List<Image> getTextbox() {
            return textbox;
        }
    }

    /**
     * 图片框或文字框
     */
    public static class Image {
        private String id;          //"footer"/"author"
        private int x;
        private int y;
        private int width;
        private int height;
        private int filter;         //滤镜
        private int animation;      //动画

        public String getId() {
            return id;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFilter() {
            return filter;
        }

        public int getAnimation() {
            return animation;
        }
    }
}
