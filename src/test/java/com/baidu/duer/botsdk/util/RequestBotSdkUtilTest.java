/*
 * Tests RequestBotSdkUtil end to end. A Messenger on the main looper plays the bot service and
 * records every message, BotSdk binds to it, and requests are checked by the link URLs or
 * analytics lists they deliver. The user-age tests point botsdk.userAgeUrl at a local HTTP server
 * and check the status and msg that come back. The BotSdk singleton keeps its bot id and binding
 * across tests in the same process.
 */
package com.baidu.duer.botsdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.botsdk.BotSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.UserAgeBackend;

@RunWith(RobolectricTestRunner.class)
public class RequestBotSdkUtilTest {
    /**
     * JUnit creates a new test object for each test, so the list starts empty.
     */
    private final List<Message> received = new ArrayList<>();

    /** The device's part: a bot service that answers the action and records what it receives. */
    private void installBotService(Application application) {
        ComponentName service = new ComponentName("com.baidu.duer.botmasersdk", BotMessageProtocol.NAME_BOT_SERVICE);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(application.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BotMessageProtocol.ACTION_BOT_SERVICE));
        // The Handler runs on the main looper, so messages arrive only when that looper is idled.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the original is recycled once handleMessage returns.
                received.add(Message.obtain(msg));
            }
        });
        // bindService for this component returns this binder, so BotSdk's Messenger delivers to
        // the handler above.
        shadowOf(application).setComponentNameAndServiceForBindService(service, messenger.getBinder());
    }

    private List<Object> receivedValues(int what, String key) {
        // Pending messages are delivered first, then filtered by what, with a null value where the
        // key is missing.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> values = new ArrayList<>();
        for (Message message : received) {
            if (message.what == what) {
                values.add(message.getData().get(key));
            }
        }
        return values;
    }

    private void requestAll() {
        RequestBotSdkUtil.requestUserPhonePermission();
        // The expected list has only one pay link, the one with product1, so the call with an
        // empty product id sends nothing.
        RequestBotSdkUtil.requestBuyProduct("order1", "");
        RequestBotSdkUtil.requestBuyProduct("order1", "product1");
        RequestBotSdkUtil.requestCertificationRealName();
    }

    @Test
    public void linkClicksReachTheBotServiceAfterInit() {
        Application application = RuntimeEnvironment.getApplication();
        installBotService(application);
        // Before init there is no connection, so all four requests are dropped.
        requestAll();
        assertEquals(Collections.emptyList(), receivedValues(BotMessageProtocol.CLICK_LINK, BotMessageProtocol.KEY_CLICK_LINK_URL));

        BotSdk.getInstance().init(application, "bot1");
        // Delivers onServiceConnected; without it the next requests would also be dropped.
        shadowOf(Looper.getMainLooper()).idle();
        requestAll();
        assertEquals(Arrays.asList(
                "dueros://bot1/askForPermissionsConsentRequired?permission=READ::USER:PHONE",
                "dueros://bot1/pay?action=buy&from=apkbuy&source=apkbuy&sellerOrderId=order1&productId=product1",
                "dueros://bot1/certification?action=realName"),
                receivedValues(BotMessageProtocol.CLICK_LINK, BotMessageProtocol.KEY_CLICK_LINK_URL));

        // An empty API token skips the lookup and sends an analytics event instead; its six fields
        // are checked in order.
        RequestBotSdkUtil.requestUserAgeInfo("", "user");
        assertEquals(Collections.singletonList(Arrays.asList("5179", "show", "botapp_request_user_age_info", "false",
                "apiaccesstoken or accesstoken is empty", null)),
                receivedValues(BotMessageProtocol.HANDLE_ANALYTICS_DATA, BotMessageProtocol.KEY_ANALYTICS_DATA));
    }

    @Test
    public void userAgeInfoComesFromTheBackend() throws Exception {
        // Accepts the token api1 and knows the user user1, whose age is 9.
        UserAgeBackend backend = new UserAgeBackend("api1", Map.of("user1", 9));
        System.setProperty("botsdk.userAgeUrl", backend.url());
        try {
            UserAgeResult result = RequestBotSdkUtil.requestUserAgeInfo("api1", "user1");
            assertEquals(0, result.status);
            assertEquals(9, result.data.age);
            // An unknown user gives the backend's status 1. A wrong API token makes the backend
            // answer HTTP 401, which comes back as status 401.
            assertEquals(1, RequestBotSdkUtil.requestUserAgeInfo("api1", "user2").status);
            assertEquals(401, RequestBotSdkUtil.requestUserAgeInfo("api2", "user1").status);
            result = RequestBotSdkUtil.requestUserAgeInfo("api1", "");
            assertEquals(-1, result.status);
            assertEquals("requestUserAgeInfo fail invalid apiaccesstoken or accesstoken", result.msg);
        } finally {
            backend.stop();
            System.clearProperty("botsdk.userAgeUrl");
        }
    }

    @Test
    public void bodyThatDoesNotMapIsKeptInMsg() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The length 8 matches the bytes of "not json".
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("not json".getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("botsdk.userAgeUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            UserAgeResult result = RequestBotSdkUtil.requestUserAgeInfo("api1", "user1");
            // A body that does not map gives status -1 with the raw body as msg.
            assertEquals(-1, result.status);
            assertEquals("not json", result.msg);
        } finally {
            server.stop(0);
            System.clearProperty("botsdk.userAgeUrl");
        }
    }
}
