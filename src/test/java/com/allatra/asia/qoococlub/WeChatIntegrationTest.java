/*
 * Tests WeChatIntegration against a faked app package. installWeChat registers com.tencent.mm with
 * a chosen versionCode, and each request is read back as the next started activity, checked to
 * target that package with appId wx1. The tests cover install detection, the login scope, choosing
 * a share scene by version code, and the reply activity.
 */
package com.allatra.asia.qoococlub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.allatra.asia.qoococlub.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatIntegrationTest {
    /**
     * Instance() returns the shared object, so state carries over between tests except what setUp
     * resets.
     */
    private final WeChatIntegration weChat = WeChatIntegration.Instance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Resets the static Api, so each test starts before InitWeChat; isWeChatInstalled relies
        // on this to see false first.
        WeChatIntegration.Api = null;
    }

    private void installWeChat(int apiLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.versionCode = apiLevel;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent sentToWeChat() {
        // Takes one intent off the queue, so calls must match the requests in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        assertEquals("wx1", intent.getStringExtra("appId"));
        return intent;
    }

    @Test
    public void isWeChatInstalled() {
        assertFalse(weChat.IsWeChatInstalled());
        weChat.InitWeChat("wx1");
        assertFalse(weChat.IsWeChatInstalled());
        installWeChat(1);
        assertTrue(weChat.IsWeChatInstalled());
    }

    @Test
    public void authenticateSendsLoginRequest() {
        installWeChat(1);
        weChat.InitWeChat("wx1");
        weChat.Authenticate();
        assertEquals("snsapi_userinfo", sentToWeChat().getStringExtra("scope"));
    }

    @Test
    public void shareWebPageGoesToTimelineOnlyWhenAskedAndSupported() {
        // At this version a share asked for the timeline still goes to the session scene.
        installWeChat(0x21020000);
        weChat.InitWeChat("wx1");
        weChat.ShareWebPage(true, null, "https://example.org/a", "A title", "A description");
        Intent page = sentToWeChat();
        assertEquals("https://example.org/a", page.getStringExtra("url"));
        assertEquals("A title", page.getStringExtra("title"));
        assertEquals("A description", page.getStringExtra("description"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, page.getIntExtra("scene", -1));

        // Reinstalling replaces the version, and the next share uses it without another
        // InitWeChat.
        installWeChat(0x21020001);
        weChat.ShareWebPage(true, null, "https://example.org/b", "B", "b");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().getIntExtra("scene", -1));
        // With false the session scene is used even where the timeline is supported.
        weChat.ShareWebPage(false, null, "https://example.org/c", "C", "c");
        assertEquals(SendMessageToWX.Req.WXSceneSession, sentToWeChat().getIntExtra("scene", -1));
    }

    @Test
    public void entryActivityHandsLoginReplyToUnity() {
        installWeChat(1);
        weChat.InitWeChat("wx1");
        Intent reply = new Intent(activity, WXEntryActivity.class).putExtra("errCode", -4).putExtra("token", "tk");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();

        assertTrue(entry.isFinishing());
        // The reply's errCode and token arrive as the first log line under the UnityPlayer tag, in
        // the form "App.OnAuthResponce(errCode,token)".
        assertEquals("App.OnAuthResponce(-4,tk)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }
}
