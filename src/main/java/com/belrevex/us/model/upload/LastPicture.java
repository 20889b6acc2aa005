/*
 * Holds one moment's strings, counts and entity lists, and lets Android pass it between components
 * as a Parcelable. writeToParcel flattens the fields into a Parcel, and CREATOR hands that Parcel
 * to the protected constructor, which reads them back. Write order is the only link between the
 * two sides, so a new field has to be written and read at the same position.
 */
package com.belrevex.us.model.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrevex.us.model.comment_model.CommentListData.CommentEntity;
import com.belrevex.us.model.comment_model.CommentListData.LikeEntity;
import com.belrevex.us.model.comment_model.CommentListData.PictureEntity;

import java.util.ArrayList;
import java.util.List;

public class LastPicture implements Parcelable {
    /**
     * Required by Parcelable: createFromParcel rebuilds an instance through the Parcel
     * constructor, and newArray builds typed arrays of the requested size.
     */
    public static final Creator<LastPicture> CREATOR = new Creator<LastPicture>()
    {
        @Override
        public LastPicture createFromParcel(Parcel source)
        {
            return new LastPicture(source);
        }
        @Override
        public LastPicture[] newArray(int size)
        {
            return new LastPicture[size];
        }
    };
    /**
     * All string fields, create_time and event_start_time included, are stored as given; nothing
     * in this class parses or checks them.
     */
    private String nickname;
    private String avatar;
    private String name;
    private String moment_id;
    private String uid;
    private String event_id;
    private String cover_page;
    private String create_time;
    private String event_start_time;
    private List<CommentEntity> comment;
    private List<LikeEntity> praise;
    private int limit_count;
    private String event_cover_page;
    private String event_uid;
    /**
     * praise_count and comment_count are set on their own and are not computed from the praise and
     * comment lists, so nothing here keeps them equal to those list sizes.
     */
    private int praise_count;
    private int comment_count;
    private List<PictureEntity> picture;

    /**
     * Leaves the strings and lists null and the counts zero until the setters fill them.
     */
    public LastPicture() {
    }

    public List<CommentEntity> getComment() {
        return comment;
    }

    public void setComment(List<CommentEntity> comment) {
        this.comment = comment;
    }

    public List<LikeEntity> getPraise() {
        return praise;
    }

    public void setPraise(List<LikeEntity> praise) {
        this.praise = praise;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getLimit_count() {
        return limit_count;
    }

    public void setLimit_count(int limit_count) {
        this.limit_count = limit_count;
    }

    public String getEvent_cover_page() {
        return event_cover_page;
    }

    public void setEvent_cover_page(String event_cover_page) {
        this.event_cover_page = event_cover_page;
    }

    public String getEvent_uid() {
        return event_uid;
    }

    public void setEvent_uid(String event_uid) {
        this.event_uid = event_uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCover_page() {
        return cover_page;
    }

    public void setCover_page(String cover_page) {
        this.cover_page = cover_page;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEvent_start_time() {
        return event_start_time;
    }

    public void setEvent_start_time(String event_start_time) {
        this.event_start_time = event_start_time;
    }


    public List<PictureEntity> getPicture() {
        return picture;
    }

    public void setPicture(List<PictureEntity> picture) {
        this.picture = picture;
    }

    /**
     * Prints only the picture list, through each element's own toString.
     */
    @Override
    public String toString() {
        return "LastPicture{" +
                "picture=" + picture +
                '}';
    }

    /**
     * Zero means the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven strings, then comment and praise, then the three counts, then picture.
     * This order differs from the field declarations, and the constructor must read in exactly
     * this sequence or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.cover_page);
        dest.writeString(this.moment_id);
        dest.writeString(this.event_id);
        dest.writeString(this.create_time);
        dest.writeString(this.event_start_time);
        dest.writeString(this.event_uid);
        dest.writeString(this.event_cover_page);
        // writeList stores each element with Parcel.writeValue, so the entity types must be ones
        // Parcel can write, such as Parcelable or Serializable.
        dest.writeList(this.comment);
        dest.writeList(this.praise);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.limit_count);
        dest.writeList(this.picture);
    }

    /**
     * Mirrors writeToParcel step by step: uid is read third and name fourth because they were
     * written in that order.
     */
    protected LastPicture(Parcel in) {
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.cover_page = in.readString();
        this.moment_id = in.readString();
        this.event_id = in.readString();
        this.create_time = in.readString();
        this.event_start_time = in.readString();
        this.event_uid = in.readString();
        this.event_cover_page = in.readString();
        // readList adds into an existing list instead of returning one, so each list field gets a
        // new ArrayList first, and after construction comment, praise and picture are never null.
        // The element class's loader lets the stored entities be rebuilt.
        this.comment = new ArrayList<CommentEntity>();
        in.readList(this.comment, CommentEntity.class.getClassLoader());
        this.praise = new ArrayList<LikeEntity>();
        in.readList(this.praise, LikeEntity.class.getClassLoader());
        this.comment_count = in.readInt();
        this.praise_count = in.readInt();
        this.limit_count = in.readInt();
        this.picture = new ArrayList<PictureEntity>();
        in.readList(this.picture, PictureEntity.class.getClassLoader());
    }
}
