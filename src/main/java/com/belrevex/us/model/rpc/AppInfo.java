package com.belrevex.us.model.rpc;

import java.io.Serializable;

/**
 * 全局性配置：版本升级信息。
 */
public class AppInfo implements Serializable {
    private String code;  //版本号
    private int type;  //0-不升级,1-建议升级,2-强制升级
    private String app_url;
    private String desc;
    private String version;

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getDesc() {
        return desc;
    }

    public String getVersion() {
        return version;
    }
}
