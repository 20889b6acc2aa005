// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.SendAuth): the WeChat sign-in request and answer. The WeChat SDK is not served on Maven Central.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
