package com.belrevex.photopicker.entity;

import com.bigkoo.pickerview.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录：id（"ALL" 为全部照片）、名称、封面路径和其中的照片。
 * equals 与 hashCode 只看 id。
 */
public class PhotoDirectory {
    private String id;
    private String coverPath;
    private String name;
    private List<Photo> photos = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoDirectory)) return false;
        PhotoDirectory that = (PhotoDirectory) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
