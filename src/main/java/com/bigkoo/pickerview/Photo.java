/*
 * Holds one photo's identifiers, its local, cache and URL paths, its time strings and three
 * display flags. It can be passed between components as a Parcelable, a Serializable object or a
 * clone. Equality and hashing depend on the numeric id alone. setTakeTimei records an edit in
 * alreadyAlter when an existing take time is replaced, while addTakeTime and a first assignment do
 * not. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.bigkoo.pickerview;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import java.io.Serializable;
import java.util.UUID;

public class Photo implements Parcelable, Serializable, Cloneable {
    public static final int EDIT_TYPE = 1;
    public static final int NOT_EDIT_TYPE = -1;
    public static final int VISIBILITE_IMAGE_TYPE = 1;
    public static final int GONE_IMAGE_TYPE = -1;


    /**
     * A new Photo starts editable, unselected, visible and not altered.
     */
    private int canEditeImage = EDIT_TYPE;//判断该图片是否可以编辑
    //是否为被选中图片

    private int select = TYPE_NOT_SELECT;
    //是否显示该图片
    private
    @ImageVisibiledType
    int imageVisibiled = VISIBILITE_IMAGE_TYPE;
    private String cachePath;//缓存的路径
    private String urlPath; //URL网络路径
    private String takeTimei;//拍照时间
    private String timeAxle; //最后的时间轴
    // 获得PhotoList 后再 对存在takeTimei 为null 的 设置为createTime
    // PhotoList 顺序为   无takeTimei picture    有takeTime picture

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private String path;
    private int id;
    /**
     * Each constructed instance gets a fresh random UUID string. The Parcel constructor then
     * overwrites it with the value that was sent, and clone copies it, so a clone shares its
     * source's only_id.
     */
    private String only_id = "" + UUID.randomUUID();  //作为唯一标识
    private String user_id;
    private String event_id;
    private String moment_id;
    private String sole_id;
    @AlreadyAlter
    private int alreadyAlter = NOT_ALREADY_ALTER;
    private String createTime;//图片创建时间
    private String size;
    private String sourceSize;//服务器图片的原始尺寸 "宽x高"
    private String story;


    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added or moved in one
     * method must change the same way in the other, or every later value lands in the wrong field.
     */
    protected Photo(Parcel in) {
        alreadyAlter = in.readInt();
        moment_id = in.readString();
        event_id = in.readString();
        user_id = in.readString();
        sole_id = in.readString();
        id = in.readInt();
        only_id = in.readString();
        path = in.readString();
        story = in.readString();
        createTime = in.readString();
        takeTimei = in.readString();
        timeAxle = in.readString();
        size = in.readString();
        cachePath = in.readString();
        urlPath = in.readString();
        canEditeImage = in.readInt();
        select = in.readInt();
        imageVisibiled = in.readInt();
        sourceSize = in.readString();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    /**
     * 是否被修改过
     */
    @IntDef({ALREADY_ALTER, NOT_ALREADY_ALTER})
    public @interface AlreadyAlter {
    }

    public static final int ALREADY_ALTER = 1;
    public static final int NOT_ALREADY_ALTER = -1;

    public boolean isAlreadyAlter() {
        return alreadyAlter == ALREADY_ALTER;
    }

    public void setAlreadyAlter(@AlreadyAlter int alreadyAlter) {
        this.alreadyAlter = alreadyAlter;
    }

    @IntDef({EDIT_TYPE, NOT_EDIT_TYPE})
    public @interface EditeImageType {
    }

    public int getCanEditeImage() {
        return canEditeImage;
    }

    public void setCanEditeImage(@EditeImageType int canEditeImage) {
        this.canEditeImage = canEditeImage;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;

        Photo photo = (Photo) o;

        // Two photos are equal when their ids match, whatever their paths or times. Photos built
        // with the no-argument constructor and never given an id all have id 0, so they compare
        // equal.
        return id == photo.id;
    }



    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSole_id() {
        return sole_id;
    }

    public void setSole_id(String sole_id) {
        this.sole_id = sole_id;
    }

    /**
     * Goes through setTakeTimei, so the photo is marked altered only when a different take time
     * was already set.
     */
    public void takeTimeSyncForCreateTime() {
        setTakeTimei(getCreateTime());
    }

    public int getImageVisibiled() {
        return imageVisibiled;
    }

    @IntDef({VISIBILITE_IMAGE_TYPE, GONE_IMAGE_TYPE})
    public @interface ImageVisibiledType {
    }

    public void setImageVisibiled(@ImageVisibiledType int imageVisibiled) {
        this.imageVisibiled = imageVisibiled;

    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSourceSize() {
        return sourceSize;
    }

    public void setSourceSize(String sourceSize) {
        this.sourceSize = sourceSize;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which compares only id. Photo objects therefore work as hash keys as
        // long as id does not change while they are stored.
        return id;
    }

    public String getTimeAxle() {
        return timeAxle;
    }

    public void setTimeAxle(String timeAxle) {
        this.timeAxle = timeAxle;
    }

    public String getTakeTimei() {
        return takeTimei;
    }

    /**
     * Replacing one take time with a different one, including null, sets alreadyAlter; filling an
     * empty take time does not. For example, null to 200 leaves the flag unchanged, 200 to 300
     * sets it to ALREADY_ALTER, and setting 300 again changes nothing.
     */
    public void setTakeTimei(String takeTimei) {
        if (this.takeTimei != null) {
            if (!this.takeTimei.equals(takeTimei)) {
                this.takeTimei = takeTimei;
                setAlreadyAlter(ALREADY_ALTER);
            }
        } else {
            this.takeTimei = takeTimei;
        }
    }

    /**
     * Assigns unconditionally and never touches alreadyAlter, unlike setTakeTimei.
     */
    public void addTakeTime(String takeTimei) {
        this.takeTimei = takeTimei;
    }

    public int getSelect() {
        return select;
    }

    @IntDef({TYPE_NOT_SELECT, TYPE_SELECT})
    public @interface PhotoIfSelect {
    }

    public static final int TYPE_NOT_SELECT = -1;//没有被选中
    public static final int TYPE_SELECT = 1;//已经选中

    public void setSelect(@PhotoIfSelect int ifSelect) {
        this.select = ifSelect;
    }

    /**
     * Other fields keep their defaults, and only_id still gets a fresh UUID.
     */
    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public Photo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getOnly_id() {
        return only_id;
    }

    public void setOnly_id(String only_id) {
        this.only_id = only_id;
    }

    @Override
    public Photo clone() {
        Photo photo = null;
        try {
            photo = (Photo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return photo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alreadyAlter);
        dest.writeString(moment_id);
        dest.writeString(event_id);
        dest.writeString(user_id);
        dest.writeString(sole_id);
        dest.writeInt(id);
        dest.writeString(only_id);
        dest.writeString(path);
        dest.writeString(story);
        dest.writeString(createTime);
        dest.writeString(takeTimei);
        dest.writeString(timeAxle);
        dest.writeString(size);
        dest.writeString(cachePath);
        dest.writeString(urlPath);
        dest.writeInt(canEditeImage);
        dest.writeInt(select);
        dest.writeInt(imageVisibiled);
        dest.writeString(sourceSize);
    }
}
