package com.belrevex.us.model.cloud;

/**
 * 云存储上传的返回。
 */
public class CloudResult {
    private int code;  //0 成功

    public int getCode() {
        return code;
    }
}
