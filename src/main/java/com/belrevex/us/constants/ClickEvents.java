package com.belrevex.us.constants;

/**
 * Names of the user actions recorded with a timestamp by EventLogUploader/SPManager and sent
 * to /Stat/uploadLog as {"a": name, "t": time}.
 */
public class ClickEvents {
	public static final String EVENT_ADD = "event_add";
	public static final String EVENT_INVITE = "event_invite";
	public static final String EVENT_SHARE = "event_share";
	public static final String INVITE_CONTACTS = "invite_contacts";
	public static final String INVITE_EMAIL = "invite_email";
	public static final String INVITE_QQ = "invite_qq";
	public static final String INVITE_QQ_SUCCESS = "invite_qq_success";
	public static final String INVITE_QRCODE = "invite_qrcode";
	public static final String INVITE_URL = "invite_url";
	public static final String INVITE_WX = "invite_wx";
	public static final String SHARE_CONTACTS = "share_contacts";
	public static final String SHARE_EMAIL = "share_email";
	public static final String SHARE_QQ_IMAGE = "share_qq_image";
	public static final String SHARE_QQ_IMAGE_SUCCESS = "share_qq_image_success";
	public static final String SHARE_QQ_LINK = "share_qq_link";
	public static final String SHARE_QQ_LINK_SUCCESS = "share_qq_link_success";
	public static final String SHARE_QQ_LINK_SUCCESS_SPACE = "share_qq_link_success_space";
	public static final String SHARE_QQ_PREFIX = "share_qq_prefix";
	public static final String SHARE_QQ_SPACE = "share_qq_space";
	public static final String SHARE_QRCODE = "share_qrcode";
	public static final String SHARE_SINA = "share_sina";
	public static final String SHARE_SINA_IMAGE = "share_sina_image";
	public static final String SHARE_SINA_IMAGE_SUCCESS = "share_sina_image_success";
	public static final String SHARE_SINA_LINK_SUCCESS = "share_sina_link_success";
	public static final String SHARE_URL = "share_url";
	public static final String SHARE_US_FRIENDS = "share_us_friends";
	public static final String SHARE_WXSS = "share_wxss";
	public static final String SHARE_WXSS_IMAGE = "share_wxss_image";
	public static final String SHARE_WXSS_IMAGE_SUCCESS = "share_wxss_image_success";
	public static final String SHARE_WXSS_LINK = "share_wxss_link";
	public static final String SHARE_WXSS_LINK_SUCCESS = "share_wxss_link_success";
	public static final String SHARE_WXST = "share_wxst";
	public static final String SHARE_WXST_IMAGE = "share_wxst_image";
	public static final String SHARE_WXST_IMAGE_SUCCESS = "share_wxst_image_success";
	public static final String SHARE_WXST_LINK = "share_wxst_link";
	public static final String SHARE_WXST_LINK_SUCCESS = "share_wxst_link_success";
}
