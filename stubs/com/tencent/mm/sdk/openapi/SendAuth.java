package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK: the login request and its reply. */
public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        void putExtras(Intent intent) {
            super.putExtras(intent);
            intent.putExtra("scope", scope).putExtra("state", state);
        }
    }

    public static class Resp extends BaseResp {
        public String token;
    }
}
