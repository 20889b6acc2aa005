package com.belrevex.us.model;

import java.io.Serializable;

/**
 * 该Bean用于接收需要返回data为空的接口
 */
public class NullResult implements Serializable {

}
