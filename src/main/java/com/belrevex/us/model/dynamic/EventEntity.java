/*
 * Defines a nested Serializable data tree read from JSON. EventEntity holds the string f and a
 * list of EEntity. Each EEntity holds three strings and one PEntity. A PEntity holds several
 * strings plus a FromUidEntity and a ToUidEntity, which share the same three fields. No class here
 * has logic: every field is set and read directly, stays null until set, and the tree serializes
 * only if the List instances supplied are themselves serializable.
 */
package com.belrevex.us.model.dynamic;

import java.io.Serializable;
import java.util.List;

public class EventEntity implements Serializable{
    // Field names match the JSON keys used for deserialization.
    private String f;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getE.
     */
    private List<EEntity> e;

    public void setF(String f) {
        this.f = f;
    }

    public void setE(List<EEntity> e) {
        this.e = e;
    }

    public String getF() {
        return f;
    }

    public List<EEntity> getE() {
        return e;
    }

    /**
     * Static nested, so it holds no reference to an enclosing EventEntity and a deserializer can
     * create it on its own.
     */
    public static class EEntity implements Serializable {
        private String i;
        private String t;
        private String ts;
        /**
         * Single nested object rather than a list; null when the JSON carries no such key.
         */
        private PEntity p;

        public void setI(String i) {
            this.i = i;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        public void setP(PEntity p) {
            this.p = p;
        }

        public String getI() {
            return i;
        }

        public String getT() {
            return t;
        }

        public String getTs() {
            return ts;
        }

        public PEntity getP() {
            return p;
        }

        /**
         * Mixes plain strings with two nested user objects; every value is a String, so ids and
         * status are compared as text, not numbers.
         */
        public static class PEntity implements Serializable {
            private FromUidEntity from_uid;
            private String event_id;
            private String content;
            private String c_id;
            private String status;
            /**
             * ToUidEntity has the same fields as FromUidEntity but is a separate type, so one
             * cannot be assigned where the other is expected.
             */
            private ToUidEntity to_uid;
            private String type;
            private String moment_id;
            private String image_url;
            public void setFrom_uid(FromUidEntity from_uid) {
                this.from_uid = from_uid;
            }
            public void setImage_url(String image_url){
                this.image_url=image_url;
            }
            public FromUidEntity getFrom_uid() {
                return from_uid;
            }
            public String getImage_url(){
                return image_url;
            }
            public void setEvent_id(String event_id) {
                this.event_id = event_id;
            }
            public void setMoment_id(String moment_id){
                this.moment_id=moment_id;
            }
            public String getEvent_id() {
                return event_id;
            }
            public String getMoment_id(){
                return moment_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getContent() {
                return content;
            }

            public void setC_id(String c_id) {
                this.c_id = c_id;
            }

            public String getC_id() {
                return c_id;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getStatus() {
                return status;
            }

            public void setTo_uid(ToUidEntity to_uid) {
                this.to_uid = to_uid;
            }

            public ToUidEntity getTo_uid() {
                return to_uid;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

            /**
             * Each of its three fields is a String that stays null until set.
             */
            public static class FromUidEntity implements Serializable {
                private String uid;
                private String avatar;
                private String nickname;

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getUid() {
                    return uid;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getNickname() {
                    return nickname;
                }
            }

            /**
             * Kept apart from FromUidEntity so each JSON key maps to its own class.
             */
            public static class ToUidEntity implements Serializable {
                private String uid;
                private String avatar;
                private String nickname;

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getUid() {
                    return uid;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getNickname() {
                    return nickname;
                }
            }
        }
    }
}
