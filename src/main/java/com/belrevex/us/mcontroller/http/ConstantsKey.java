/*
 * String constants the controllers compare against server replies: the "true" and "false" result
 * flags, the "success" message, and one server error text.
 */
package com.belrevex.us.mcontroller.http;

/**
 * 
 * 常量key类
 */
public class ConstantsKey {
	public static final String RESPONSE_RESULT_KEY = "ResponeResult";
	public static final String THIRD_PARTY_ACCOUNT_INVALID= "第三方帐号不正确";

	public static final String TRUE_VALUE = "true";
	public static final String FALSE_VALUE = "false";

	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
}
