/*
 * Carries a user-profile response: the state string goes to CommonResult and the constructor
 * stores the user. The event stays null until setEvent is called, and the accessors give plain
 * field access.
 */
package com.belrevex.us.model.setting;

import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;

/**
 * 获取用户信息返回数据
 */
public class GetUserProfileResult extends CommonResult {

    UserLoginResult user;
    UserEventResult event;

    public GetUserProfileResult(String state, UserLoginResult user) {
        super(state);
        this.user = user;
    }
    public UserLoginResult getUser() {
        return user;
    }

    public void setUser(UserLoginResult user) {
        this.user = user;
    }

    public UserEventResult getEvent() {
        return event;
    }

    public void setEvent(UserEventResult event) {
        this.event = event;
    }

}
