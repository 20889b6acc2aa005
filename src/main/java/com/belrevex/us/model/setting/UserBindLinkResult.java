/*
 * Holds one result string for a bind-link response, with plain accessors.
 */
package com.belrevex.us.model.setting;

/**
 * 用户绑定链接
 */
public class UserBindLinkResult {

    String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
