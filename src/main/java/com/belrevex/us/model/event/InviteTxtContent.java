package com.belrevex.us.model.event;

/**
 * 邀请分享的文字。
 */
public class InviteTxtContent {
    private String url;
    private String title;
    private String introduction;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }
}
