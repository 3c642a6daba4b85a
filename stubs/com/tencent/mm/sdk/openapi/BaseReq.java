package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK: a request to WeChat, carried as the extras of an intent. */
public abstract class BaseReq {
    public String transaction;

    void putExtras(Intent intent) {
        intent.putExtra("transaction", transaction);
    }
}
