package com.lidroid.xutils.util;

public class Constant {
    // 前缀
    public static final String a = "us";
    // app版本
    public static final String b = a + "_app_version_key";


}
