/*
 * Bundles an AppInfo, a LaunchInfo and a GuideLink into one Serializable object; the latter two
 * are Serializable, and AppInfo must be too when non-null for writing to succeed.
 */
package com.belrevex.us.model.rpc;

import java.io.Serializable;

public class RpcPullAppInfo implements Serializable {
    /**
     * These fields have no initializers, so each getter returns null until its setter runs.
     */
    AppInfo app_info;               //全局性配置
    LaunchInfo launch_info;         //启动页面的配置
    GuideLink guide_link;           //向导

    public GuideLink getGuide_link() {
        return guide_link;
    }

    public void setGuide_link(GuideLink guide_link) {
        this.guide_link = guide_link;
    }

    public AppInfo getApp_info() {
        return app_info;
    }

    public void setApp_info(AppInfo app_info) {
        this.app_info = app_info;
    }

    public LaunchInfo getLaunch_info() {
        return launch_info;
    }

    public void setLaunch_info(LaunchInfo launch_info) {
        this.launch_info = launch_info;
    }
}
