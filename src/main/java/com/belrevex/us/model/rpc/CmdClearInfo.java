/*
 * Holds three flag values as Strings, so absence is null and any text, not just true or false, can
 * be stored; interpreting them is left to callers.
 */
package com.belrevex.us.model.rpc;

import java.io.Serializable;

public class CmdClearInfo implements Serializable {
    /*
    * clean_all  清除所有标记
      clean_coverpage 清除刷新标记
      open_user_login 开启用户 登录开关
    * */
    String clean_all;
    /**
     * Package-private like clean_all, so classes in the same package can read and write these
     * fields without the accessors.
     */
    String clean_coverpage;
    String open_user_login;

    public String getClean_coverpage() {
        return clean_coverpage;
    }

    public void setClean_coverpage(String clean_coverpage) {
        this.clean_coverpage = clean_coverpage;
    }

    public String getClean_all() {
        return clean_all;
    }

    public void setClean_all(String clean_all) {
        this.clean_all = clean_all;
    }

    public String getOpen_user_login() {
        return open_user_login;
    }

    public void setOpen_user_login(String open_user_login) {
        this.open_user_login = open_user_login;
    }
}
