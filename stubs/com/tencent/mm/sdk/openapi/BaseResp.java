package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK: a reply from WeChat. */
public abstract class BaseResp {
    public int errCode;
}
