/*
 * Holds the HTTP status codes as plain static int fields, each set to the standard number for that
 * status, so callers compare response codes against names rather than literal numbers.
 */
package com.belrevex.us.http;

public class HttpConstant {

    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static int statusOk = 200;
    // 307 请求的资源临时从不同的URI 响应请求
    public static int statusTemporaryRedirect = 307;
    // 400
    public static int statusBadRequest = 400;
    // 401
    public static int statusUnauthorized = 401;
    // 403
    public static int statusForbidden = 403;
    // 404 指定的网址不存在
    public static int statusNotFound = 404;
    // 407 需要代理认证
    public static int statusProxyAuthRequired = 407;
    // 408 请求超时
    public static int statusRequestTimeout = 408;
    // 426 当前的协议不支持
    public static int statusUpgradeRequired = 426;
    // 429
    public static int statusTooManyRequests = 429;
    // 500
    public static int statusInternalError = 500;


}
