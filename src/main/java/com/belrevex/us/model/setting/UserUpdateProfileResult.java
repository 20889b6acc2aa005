package com.belrevex.us.model.setting;

/**
 * 修改用户资料的返回。
 */
public class UserUpdateProfileResult {
    private String result;

    public String getResult() {
        return result;
    }
}
