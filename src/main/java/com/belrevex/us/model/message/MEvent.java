/*
 * Models a nested tree: an MEvent holds a string and a list of EEntity, and each EEntity holds
 * three numbers and one PEntity. Each PEntity holds a FromUidEntity and a ToUidEntity record plus
 * ids, text, status, type and an image link. Every level is a plain mutable bean with no
 * validation, so any branch may be null.
 */
package com.belrevex.us.model.message;

import java.util.List;

public class MEvent {

    /**
     * f and e have no initializers, so getF and getE return null until their setters run.
     */
    private String f;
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
     * Static nested class, so instances are built without an enclosing MEvent.
     */
    public static class EEntity {
        /**
         * Primitive fields default to 0, so a missing value and a real 0 read the same from getI,
         * getT and getTs.
         */
        private int i;
        private int t;
        /**
         * ts is a long, unlike i and t, so values beyond the int range fit here.
         */
        private long ts;
        /**
         * p stays null until setP runs, so a chain such as getP().getFrom_uid() must check each
         * step.
         */
        private PEntity p;

        public void setI(int i) {
            this.i = i;
        }

        public void setT(int t) {
            this.t = t;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        public void setP(PEntity p) {
            this.p = p;
        }

        public int getI() {
            return i;
        }

        public int getT() {
            return t;
        }

        public long getTs() {
            return ts;
        }

        public PEntity getP() {
            return p;
        }

        /**
         * Mixes id types: moment_id and event_id are ints while c_id is a String, and
         * UploadFilesBean keeps event_id and moment_id as Strings, so values passed between them
         * need conversion.
         */
        public static class PEntity {
            private FromUidEntity from_uid;
            private int moment_id;
            private String content;
            private String status;
            private String c_id;
            private ToUidEntity to_uid;
            /**
             * event_id and type default to 0, so an absent value cannot be told apart from 0.
             */
            private int event_id;
            private int type;
            private String image_url;

            public void setFrom_uid(FromUidEntity from_uid) {
                this.from_uid = from_uid;
            }

            public void setMoment_id(int moment_id) {
                this.moment_id = moment_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public FromUidEntity getFrom_uid() {
                return from_uid;
            }

            public int getMoment_id() {
                return moment_id;
            }

            public String getContent() {
                return content;
            }

            public String getStatus() {
                return status;
            }

            public void setC_id(String c_id) {
                this.c_id = c_id;
            }

            public void setTo_uid(ToUidEntity to_uid) {
                this.to_uid = to_uid;
            }

            public void setEvent_id(int event_id) {
                this.event_id = event_id;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getC_id() {
                return c_id;
            }

            public ToUidEntity getTo_uid() {
                return to_uid;
            }

            public int getEvent_id() {
                return event_id;
            }

            public int getType() {
                return type;
            }

            /**
             * Has the same three String fields as FromUidEntity but is a separate type, so an
             * instance of one cannot be assigned where the other is expected.
             */
            public static class ToUidEntity {
                private String avatar;
                private String uid;
                private String nickname;

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getUid() {
                    return uid;
                }

                public String getNickname() {
                    return nickname;
                }
            }

            /**
             * Declares the same avatar, uid and nickname fields as ToUidEntity, each null until
             * set.
             */
            public static class FromUidEntity {
                private String avatar;
                private String uid;
                private String nickname;

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getUid() {
                    return uid;
                }

                public String getNickname() {
                    return nickname;
                }
            }
        }
    }
}
