package com.belrevex.us.config;

/**
 * Holds HTTP status codes as named int constants, each followed by a short Chinese label, for
 * comparison with response codes.
 */
public class HttpCode {
	public static int OK = 200;
	public static int TEMPORARY_REDIRECT = 307;// 临时转向
	public static int BAD_REQUEST = 400;// 非法请求
	public static int UNAUTHORIZED = 401;// 未授权
	public static int FORBIDDEN = 403;// 禁止
	public static int NOT_FOUND = 404;// 未发现
	public static int PROXY_AUTH_REQUIRED = 407;// 要求代理认证
	public static int REQUEST_TIMEOUT = 408;// 请求超时
	public static int UPGRADE_REQUIRED = 426;// 必须升级
	public static int TOO_MANY_REQUESTS = 429; // 请求太多
	public static int INTERNAL_ERROR = 500;// 服务器内部错误
}
