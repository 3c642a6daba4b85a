/*
 * Packs six analytics strings into a list under KEY_ANALYTICS_DATA and sends it as a
 * HANDLE_ANALYTICS_DATA message through the shared BotSdk, so the event is lost whenever BotSdk
 * has no connection.
 */
package com.baidu.duer.botsdk.util;

import android.os.Bundle;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.botsdk.BotSdk;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hands analytics events to the bot service through BotSdk.
 */
public class ClientAnalyticsAdapter {
    private static final ClientAnalyticsAdapter INSTANCE = new ClientAnalyticsAdapter();

    public static ClientAnalyticsAdapter getInstance() {
        return INSTANCE;
    }

    public void onEvent(String id, String type, String name, String value, String reason, String extra) {
        Bundle data = new Bundle();
        // Copied into an ArrayList because putStringArrayList needs one, and Arrays.asList does
        // not return one. Null arguments stay in place, as the null extra in RequestBotSdkUtilTest
        // shows.
        data.putStringArrayList(BotMessageProtocol.KEY_ANALYTICS_DATA,
                new ArrayList<>(Arrays.asList(id, type, name, value, reason, extra)));
        BotSdk.getInstance().sendMessage(BotMessageProtocol.HANDLE_ANALYTICS_DATA, data);
    }
}
