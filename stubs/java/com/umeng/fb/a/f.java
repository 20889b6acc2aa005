// Stand-in for the Umeng feedback SDK's user info (com.umeng.fb.model.UserInfo, called
// com.umeng.fb.a.f in this app's code): e()/a(..) read and set the contact map, f()/b(..) the remark
// map. The Umeng SDK is not served on Maven Central.
package com.umeng.fb.a;

import java.util.Map;

public class f {
    private Map<String, String> contact;
    private Map<String, String> remark;

    public Map<String, String> e() {
        return contact;
    }

    public void a(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> f() {
        return remark;
    }

    public void b(Map<String, String> remark) {
        this.remark = remark;
    }
}
