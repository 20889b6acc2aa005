/*
 * Holds one result string for a config-update response, with plain accessors.
 */
package com.belrevex.us.model.setting;

/**
 * 更新用户配置信息
 */
public class UserUpdateConfigResult {

    String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
