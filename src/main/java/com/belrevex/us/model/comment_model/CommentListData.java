/*
 * Parcelable model of one moment in a comment feed: creator, scene fields, counters, a like flag,
 * a map of Properties, and lists of comments, likes and pictures held as nested Serializable
 * types. writeToParcel and the Parcel constructor must visit the fields in exactly the same order,
 * because a Parcel carries no field names. CREATOR is how Android rebuilds an instance from that
 * stream. The nested entity lists travel inside the parcel through writeList, which falls back to
 * Java serialization for them.
 */
package com.belrevex.us.model.comment_model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  评论标识
 */
@SuppressWarnings("rawtypes")
public class CommentListData implements Parcelable {
    /**
     * Parcelled first but has no getter or setter, so it only ever holds 0 or the value read from
     * a parcel.
     */
    private int id;
    private int moment_type;

    private String group_name; // 群名
    private String group_id; // 群id


    private boolean isLocalData;
    /**
     * Parcelled with writeMap and read back with readHashMap, so after a round trip the map is a
     * HashMap whatever map type was set.
     */
    private Map<String,Properties> properties;

    private String status; // 0-正常 1-被举报("质询"中) 2-被冻结(动态被删除) 3-质询撤销(动态被恢复)
    private String event_uid; // 发起人的uid [场景]的发起人的uid
    private String uid;// 创建人的uid
    private String nickname;// 创建人的昵称
    private String avatar;//创建人的头像
    private String name; // 场景名称
    private String moment_id; // 主题的uid_v2_id 作为全球唯一标示符
    private String event_id; // 场景id
    private String tao_object_id; // tao的节点id
    private String create_time; // 创建时间
    private String event_start_time; // 场景开始时间
    private String event_cover_page; // 场景封面
    private String shoot_time; // 拍摄时间
    private boolean isShowAllComment; // 是否要显示全部评论
    /**
     * These counters and the like flag are set independently; nothing here keeps them in step with
     * the comment and like lists.
     */
    private  int comment_count;
    private  int like_count;
    private  boolean is_like;
    private String local_momment_time;//本地data的时间戳

    public int getMoment_type() {
        return moment_type;
    }

    public void setMoment_type(int moment_type) {
        this.moment_type = moment_type;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setIsLocalData(boolean isLocalData) {
        this.isLocalData = isLocalData;
    }

    public boolean isLocalData() {
        return isLocalData;
    }

    /**
     * Declared mid-class yet parcelled last of all fields. The getters return the held lists
     * themselves, so edits through a getter change this object.
     */
    private List<CommentEntity> comment;
    private List<LikeEntity> like;
    private List<PictureEntity> picture;

    public void setLocal_momment_time(String local_momment_time) {
        this.local_momment_time = local_momment_time;
    }

    public String getLocal_momment_time() {
        return local_momment_time;
    }

    public Map<String, Properties> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Properties> properties) {
        this.properties = properties;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the same field as isIs_like; either accessor gives the same result.
     */
    public boolean is_like() {
        return is_like;
    }

    public void setEvent_uid(String event_uid) {
        this.event_uid = event_uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setTao_object_id(String tao_object_id) {
        this.tao_object_id = tao_object_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setEvent_start_time(String event_start_time) {
        this.event_start_time = event_start_time;
    }

    public void setEvent_cover_page(String event_cover_page) {
        this.event_cover_page = event_cover_page;
    }

    public boolean isShowAllComment() {
        return isShowAllComment;
    }

    public void setIsShowAllComment(boolean isShowAllComment) {
        this.isShowAllComment = isShowAllComment;
    }
    public void setShoot_time(String shoot_time) {
        this.shoot_time = shoot_time;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public void setComment(List<CommentEntity> comment) {
        this.comment = comment;
    }

    public void setLike(List<LikeEntity> like) {
        this.like = like;
    }

    public void setPicture(List<PictureEntity> picture) {
        this.picture = picture;
    }



    public String getEvent_uid() {
        return event_uid;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getTao_object_id() {
        return tao_object_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getEvent_start_time() {
        return event_start_time;
    }

    public String getEvent_cover_page() {
        return event_cover_page;
    }

    public String getShoot_time() {
        return shoot_time;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public List<CommentEntity> getComment() {
        return comment;
    }

    public List<LikeEntity> getLike() {
        return like;
    }

    public List<PictureEntity> getPicture() {
        return picture;
    }
    /**
     * One like record: integer timestamp, version and sender, a type and a target string, and a
     * nested PropertiesEntity carrying a uid. It is Serializable so it can ride inside the outer
     * parcel through writeList.
     */
    public static class LikeEntity implements Serializable {
        /**
         * A 32-bit int, so it holds at most 2147483647.
         */
        private int timestamp;
        private int version;
        private int from;
        private String type;
        private String to;

        private PropertiesEntity properties;

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setProperties(PropertiesEntity properties) {
            this.properties = properties;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public int getVersion() {
            return version;
        }

        public int getFrom() {
            return from;
        }

        public String getType() {
            return type;
        }

        public String getTo() {
            return to;
        }

        public PropertiesEntity getProperties() {
            return properties;
        }

        /**
         * Separate from CommentEntity.PropertiesEntity despite the shared name; this one holds
         * only a uid.
         */
        public static class PropertiesEntity implements Serializable {
            private String uid;

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getUid() {
                return uid;
            }
        }
    }

    /**
     * One comment record with item, position and id numbers, event and moment ids as strings, and
     * a nested PropertiesEntity for the text, uid and recipient. The uid here is a separate field
     * from the one inside properties, and each has its own setter.
     */
    public static class CommentEntity implements Serializable {
        private int item;
        private String eventid;
        private String momentid;
        private int position;
        private int id;
        private String type;
        private int timestamp;
        private int version;

        private String uid;

        private PropertiesEntity properties;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getItem() {
            return item;
        }

        public void setItem(int item) {
            this.item = item;
        }

        public String getEventid() {
            return eventid;
        }

        public void setEventid(String eventid) {
            this.eventid = eventid;
        }

        public String getMomentid() {
            return momentid;
        }

        public void setMomentid(String momentid) {
            this.momentid = momentid;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setProperties(PropertiesEntity properties) {
            this.properties = properties;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public int getVersion() {
            return version;
        }

        public PropertiesEntity getProperties() {
            return properties;
        }

        /**
         * Holds the comment body in content together with uid and to, all kept as plain strings.
         */
        public static class PropertiesEntity implements Serializable {
            private String content;
            private String uid;
            private String to;

            public void setContent(String content) {
                this.content = content;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setTo(String to) {
                this.to = to;
            }

            public String getContent() {
                return content;
            }

            public String getUid() {
                return uid;
            }

            public String getTo() {
                return to;
            }
        }
    }

    /**
     * One picture: two id strings, size, url, content and shoot_time, all kept as strings. Any
     * numeric use of size therefore has to parse it.
     */
    public static class PictureEntity implements Serializable {
        private String picture_id;
        private String only_id;
        private String size;
        private String url;
        private String content;
        /**
         * Per-picture shoot time, separate from the outer shoot_time field.
         */
        private String shoot_time;

        public void setPicture_id(String picture_id) {
            this.picture_id = picture_id;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setShoot_time(String shoot_time) {
            this.shoot_time = shoot_time;
        }

        public String getPicture_id() {
            return picture_id;
        }

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public String getShoot_time() {
            return shoot_time;
        }

        public void setOnly_id(String only_id) {
            this.only_id = only_id;
        }

        public String getOnly_id() {
            return only_id;
        }
    }

    /**
     * Returns 0, marking the parcel as holding no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, moment_type, group_id, group_name, isLocalData, properties, then the strings from
     * status to shoot_time, the flags and counters, local_momment_time and the three lists. The
     * Parcel constructor reads them back one for one. Adding or moving a field means changing both
     * methods the same way, or every later read lands on the wrong data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.moment_type);
        // group_id goes before group_name, the reverse of declaration order, and the reader keeps
        // this same order.
        dest.writeString(this.group_id);
        dest.writeString(this.group_name);
        // Each boolean goes out as byte 1 or 0 and is read back as true for any non-zero byte; the
        // same holds for isShowAllComment and is_like.
        dest.writeByte(isLocalData ? (byte) 1 : (byte) 0);
        // writeMap writes each Properties value through Parcel's generic value writing, so every
        // value must be a type Parcel can write.
        dest.writeMap(this.properties);
        dest.writeString(this.status);
        dest.writeString(this.event_uid);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeString(this.moment_id);
        dest.writeString(this.event_id);
        dest.writeString(this.tao_object_id);
        dest.writeString(this.create_time);
        dest.writeString(this.event_start_time);
        dest.writeString(this.event_cover_page);
        dest.writeString(this.shoot_time);
        dest.writeByte(isShowAllComment ? (byte) 1 : (byte) 0);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.like_count);
        dest.writeByte(is_like ? (byte) 1 : (byte) 0);
        dest.writeString(this.local_momment_time);
        // The entity types are Serializable, not Parcelable, so writeList stores each element
        // through Java serialization.
        dest.writeList(this.comment);
        dest.writeList(this.like);
        dest.writeList(this.picture);
    }

    /**
     * Leaves every field at its default: null references, zero counts and false flags.
     */
    public CommentListData() {
    }

    /**
     * Rebuilds an instance by reading in exactly the order writeToParcel wrote; Android reaches it
     * through CREATOR.
     */
    protected CommentListData(Parcel in) {
        this.id = in.readInt();
        this.moment_type = in.readInt();
        this.group_id = in.readString();
        this.group_name = in.readString();
        this.isLocalData = in.readByte() != 0;
        // The Properties class loader is passed so map values can be resolved when they are read.
        this.properties = in.readHashMap(Properties.class.getClassLoader());
        this.status = in.readString();
        this.event_uid = in.readString();
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.name = in.readString();
        this.moment_id = in.readString();
        this.event_id = in.readString();
        this.tao_object_id = in.readString();
        this.create_time = in.readString();
        this.event_start_time = in.readString();
        this.event_cover_page = in.readString();
        this.shoot_time = in.readString();
        this.isShowAllComment = in.readByte() != 0;
        this.comment_count = in.readInt();
        this.like_count = in.readInt();
        this.is_like = in.readByte() != 0;
        this.local_momment_time = in.readString();
        // Each list is created fresh before readList fills it, so a list written as null comes
        // back empty rather than null.
        this.comment = new ArrayList<CommentEntity>();
        in.readList(this.comment, CommentEntity.class.getClassLoader());
        this.like = new ArrayList<LikeEntity>();
        in.readList(this.like, LikeEntity.class.getClassLoader());
        this.picture = new ArrayList<PictureEntity>();
        in.readList(this.picture, PictureEntity.class.getClassLoader());
    }

    /**
     * Android needs this to rebuild instances: createFromParcel delegates to the Parcel
     * constructor, and newArray allocates a typed array of the requested size with every slot
     * null.
     */
    public static final Creator<CommentListData> CREATOR = new Creator<CommentListData>() {
        public CommentListData createFromParcel(Parcel source) {
            return new CommentListData(source);
        }

        public CommentListData[] newArray(int size) {
            return new CommentListData[size];
        }
    };
}
