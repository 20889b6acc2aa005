package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * 绑定的 sina 帐号（UserLinkResult.sina）；没有字段被读取。
 */
public class SinaTResult implements Serializable {
}
