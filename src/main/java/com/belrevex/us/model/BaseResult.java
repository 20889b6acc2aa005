package com.belrevex.us.model;

/**
 * 服务器返回的统一外层。Gson 按字段名填充：c 状态码(200 成功)，m 状态词，n 给用户看的提示，
 * h 错误说明，result 数据。
 */
public class BaseResult<T> {
    private int c;          //状态码
    private String m;       //状态
    private String n;       //提示信息
    private String h;       //错误信息
    private T result;       //数据

    public int getC() {
        return c;
    }

    public String getM() {
        return m;
    }

    public String getN() {
        return n;
    }

    public String getH() {
        return h;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "c=" + c +
                ", m=" + m +
                ", n=" + n +
                ", h=" + h +
                ", result=" + result +
                '}';
    }
}
