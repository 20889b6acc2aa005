package com.belrevex.us.model.setting;

/**
 * 通用返回数据：result 为 "true"/"false"。
 */
public class CommonResult {

    String result;

    public CommonResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
