/*
 * Wraps the WeChat SDK for Unity as a lazily created singleton. InitWeChat must run first, because
 * it sets the static Api that every other method dereferences. Authenticate sends an OAuth
 * request. ShareWebPage builds a webpage message and picks the scene, and _weChatShare sends it
 * with a timestamped transaction id. The scene passes between those two calls through the _reqType
 * field.
 */
package com.allatra.asia.qoococlub;

import android.os.Environment;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

public class WeChatIntegration {
    private static WeChatIntegration instance;
    public static String AppID;
    public static IWXAPI Api;

    private final int THUMB_SIZE = 150;
    private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    private byte[] _thumbImageDataArray;
    private int _reqType;

    public static WeChatIntegration Instance() {
        if (instance == null) instance = new WeChatIntegration();

        return instance;
    }

    public boolean IsWeChatInstalled() {
        boolean installed = false;
        // Any exception gives false, including the NullPointerException thrown when InitWeChat has
        // not run yet.
        try {
            installed = Api.isWXAppInstalled();
        } catch (Exception e) {
        }
        return installed;
    }

    public void InitWeChat(String id) {
        Log.d("Unity", "InitWeChat " + id);

        AppID = id;
        // AppID and Api are static, so a second InitWeChat call replaces the client for every
        // later call.
        Api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, AppID, true);
        Api.registerApp(AppID);
        Log.d("Unity", "InitWeChat 2");
    }

    public void Authenticate() {
        Log.d("Unity", "Authenticate 1");

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        Api.sendReq(req);
        Log.d("Unity", "Authenticate 2");
    }

    public void ShareWebPage(boolean IsShareToTimeLine, byte[] thumbData, String URL, String Title, String Description) {
        // The timeline scene is used only when it is both requested and supported by the installed
        // app. Otherwise the share goes to a chat session.
        if (IsMomentsSupported() && IsShareToTimeLine)
            this._reqType = SendMessageToWX.Req.WXSceneTimeline;
        else
            this._reqType = SendMessageToWX.Req.WXSceneSession;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = URL;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = Title;
        msg.description = Description;
        msg.thumbData = thumbData;

        _weChatShare(msg, "webpage");
    }

    private boolean IsMomentsSupported() {
        // Compares the API level reported by the installed app with the fixed threshold; this
        // throws NullPointerException before InitWeChat.
        int wxSdkVersion = Api.getWXAppSupportAPI();
        return (wxSdkVersion >= this.TIMELINE_SUPPORTED_VERSION);
    }

    private void _weChatShare(WXMediaMessage msg, String extra) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = _buildTransaction(extra);
        req.message = msg;
        req.scene = this._reqType;
        Api.sendReq(req);
    }

    private String _buildTransaction(final String type) {
        // Example: type "webpage" at time 1234 ms gives "webpage1234", and a null type gives just
        // "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
