package com.baidu.duer.botsdk.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestBotSdkUtil {

    private final static String TAG = "RequestBotSdkUtil";

    public static void requestUserPhonePermission() {
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG, "request read user phone and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
            linkClickedEventPayload.url = String.format(
                    "dueros://%s/askForPermissionsConsentRequired?permission=READ::USER:PHONE", botId);
            BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
        } else {
            Log.e(TAG, "request read user phone fail and botid is empty");
        }
    }

    /**
     * 调用后端接口获取用户年龄信息
     *
     * @param apiAccessToken apiAccessToken
     * @param accessToken    accessToken
     * @return 后端接口校验的结果
     */
    @NonNull
    public static UserAgeResult requestUserAgeInfo(@NonNull String apiAccessToken, @NonNull String accessToken) {
        UserAgeResult result = new UserAgeResult();
        // TextUtils.isEmpty treats null as empty, so null tokens also end here with status -1,
        // whatever the NonNull annotations say.
        if (TextUtils.isEmpty(apiAccessToken) || TextUtils.isEmpty(accessToken)) {
            Log.e(TAG, "requestUserAgeInfo fail invalid apiaccesstoken or accesstoken");
            ClientAnalyticsAdapter.getInstance().onEvent("5179",
                    "show",
                    "botapp_request_user_age_info",
                    Boolean.FALSE.toString(),
                    "apiaccesstoken or accesstoken is empty", null);
            result.status = -1;
            result.msg = "requestUserAgeInfo fail invalid apiaccesstoken or accesstoken";
            return result;
        }
        // A setting, so that runs and tests can point the call at another backend.
        final String demoUrl = System.getProperty("botsdk.userAgeUrl", "https://xiaodu.baidu.com/saiya/v1/proxy/getcertdata");
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String response = null;
        try {
            URL url = new URL(demoUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is five seconds, given in milliseconds. The call blocks the
            // calling thread, so it cannot run on the Android main thread.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // The API token is sent as a bearer Authorization header, and the user token in a
            // custom accessToken header.
            conn.setRequestProperty("Authorization", "bearer " + apiAccessToken);
            conn.setRequestProperty("accessToken", accessToken);
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "getResponseCode: " + responseCode);
            // Only exactly 200 counts as success. Any other code, including other 2xx codes,
            // becomes the result status, for example 404 gives status 404.
            if (responseCode == 200) {
                InputStream inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string. JSON
                // parsing is unaffected, because JSON ignores whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
                UserAgeResult tmpResult = JsonUtil.toObject(response, UserAgeResult.class);
                // When the body does not map to UserAgeResult, status -1 with the raw body as msg
                // lets the caller still see what the server sent.
                if (tmpResult == null) {
                    result.status = -1;
                    result.msg = response;
                } else {
                    result = tmpResult;
                }
                Log.i(TAG, "http result:" + response + " userage result:" + result);
                ClientAnalyticsAdapter.getInstance().onEvent("5179", "show",
                        "botapp_request_user_age_info",
                        Boolean.TRUE.toString(),
                        null, null);
            } else {
                result.status = responseCode;
                result.msg = "connect to sever fail and result code:" + responseCode;
                ClientAnalyticsAdapter.getInstance().onEvent("5179", "show",
                        "botapp_request_user_age_info",
                        Boolean.FALSE.toString(),
                        "get user age info api result code:" + responseCode, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "encounter exception when read user age info", e);
            // Catches URL, connection and parse failures alike. response is non-null only if the
            // failure came after the body was read, and it then goes to analytics.
            result.status = -1;
            result.msg = "encounter exception when read user age info" + e.getMessage();
            ClientAnalyticsAdapter.getInstance().onEvent("5179", "show",
                    "botapp_request_user_age_info",
                    Boolean.FALSE.toString(),
                    e.getMessage(), response);
        } finally {
            // The reader is closed before disconnect, and a close failure is only logged so that
            // disconnect still runs.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "reader is null when release reader", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * @param sellerOrderId 卖家订单ID
     * @param productId     商品ID
     */
    public static void requestBuyProduct(@NonNull String sellerOrderId, @NonNull String productId) {
        // Both ids are required. An empty one stops the method before the bot id is even read.
        if (TextUtils.isEmpty(sellerOrderId) || TextUtils.isEmpty(productId)) {
            Log.e(TAG, "buy product fail invalid sellerorderid or productid");
            return;
        }
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG, "request buy product and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
            linkClickedEventPayload.url = String.format(
                    "dueros://%s/pay?action=buy&from=apkbuy&source=apkbuy&sellerOrderId=%s&productId=%s",
                    botId, sellerOrderId, productId);
            BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
        } else {
            Log.e(TAG, "request buy product fail and botid is empty");
        }
    }

    public static void requestCertificationRealName() {
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(TAG, "request buy product and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload linkClickedEventPayload = new LinkClickedEventPayload();
            // Uses the same link-click route as the other requests, with no parameter besides the
            // bot id.
            linkClickedEventPayload.url = String.format(
                    "dueros://%s/certification?action=realName", botId);
            BotSdk.getInstance().uploadLinkClickedEvent(linkClickedEventPayload);
        } else {
            Log.e(TAG, "request certification real name fail and botid is empty");
        }
    }
}
