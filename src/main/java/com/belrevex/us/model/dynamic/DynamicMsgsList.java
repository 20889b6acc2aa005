package com.belrevex.us.model.dynamic;

/**
 * 删除动态消息 (/Us/Tube/delMessage) 的返回数据；没有字段被读取。
 */
public class DynamicMsgsList {
}
