package com.belrevex.us.model.rpc;

import java.io.Serializable;

/**
 * 启动页的点击动作（LaunchInfo.action）；没有字段被读取。
 */
public class ActionInfo implements Serializable {
}
