/*
 * String constants for response keys, boolean and status words, and an error message; EventApi
 * compares a quit reply's m against SUCCESS.
 */
package com.belrevex.us.api.account;

public class ApiConstants {
    public static final String RESPONSE_RESULT = "ResponeResult";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String THIRD_PARTY_ACCOUNT_INVALID = "第三方帐号不正确";

}
