package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK: a message shared to a chat or to the timeline. */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        void putExtras(Intent intent) {
            super.putExtras(intent);
            intent.putExtra("url", message.mediaObject.webpageUrl)
                    .putExtra("title", message.title)
                    .putExtra("description", message.description)
                    .putExtra("thumbData", message.thumbData)
                    .putExtra("scene", scene);
        }
    }
}
