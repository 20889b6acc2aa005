package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * 绑定的 qq 帐号（UserLinkResult.qq）；没有字段被读取。
 */
public class QQTResult implements Serializable {
}
