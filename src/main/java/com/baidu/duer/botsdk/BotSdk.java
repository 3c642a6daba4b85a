/*
 * Keeps one process-wide link to the bot service. init saves the bot id, finds the installed
 * service that answers ACTION_BOT_SERVICE and whose class name is NAME_BOT_SERVICE, and starts
 * binding it. The connection callbacks later set and clear the shared botService field, and
 * sendMessage reads that field on every call. So the order is init, then let the main looper
 * deliver onServiceConnected, then send. uploadLinkClickedEvent is one of the senders: it puts the
 * payload URL in a Bundle and sends it as a CLICK_LINK message.
 */
package com.baidu.duer.botsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;

/**
 * The app's link to the device's bot service, which it binds once in init and talks to with a
 * Messenger. Messages sent before the service is connected are dropped.
 */
public class BotSdk {
    private static final String TAG = "BotSdk";
    /**
     * Created eagerly, so all callers share one bot id and one binding.
     */
    private static final BotSdk INSTANCE = new BotSdk();

    private String botId;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private Messenger botService;

    /**
     * A single connection object, so the same instance is handed to bindService every time.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "bot service connected: " + name);
            // Wraps the binder so that Messages sent here reach the service's Handler.
            botService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "bot service disconnected: " + name);
            // Clearing the field makes later sends log and return instead of using a dead binder.
            botService = null;
        }
    };

    public static BotSdk getInstance() {
        return INSTANCE;
    }

    /**
     * The id is stored before the service lookup, so getValidBotId returns it even when no service
     * is found.
     */
    public void init(Context context, String botId) {
        this.botId = botId;
        Intent intent = new Intent(BotMessageProtocol.ACTION_BOT_SERVICE);
        // Only a service whose class name equals NAME_BOT_SERVICE is used; the first match wins
        // and its package comes from the match.
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentServices(intent, 0)) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if (BotMessageProtocol.NAME_BOT_SERVICE.equals(serviceInfo.name)) {
                // Makes the intent explicit, because Android rejects implicit intents in
                // bindService.
                intent.setClassName(serviceInfo.packageName, serviceInfo.name);
                // Binding goes through the application context, so it does not depend on the
                // context passed in. The connection arrives later on the main looper, so
                // botService is still null when init returns.
                context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                return;
            }
        }
        // With no match nothing is bound, and every later sendMessage drops its message.
        Log.e(TAG, "bot service not found");
    }

    /**
     * The bot id that init was given, null before init.
     */
    public String getValidBotId() {
        return botId;
    }

    public void uploadLinkClickedEvent(LinkClickedEventPayload payload) {
        Bundle data = new Bundle();
        // A null url is stored as null; the Bundle does not reject it.
        data.putString(BotMessageProtocol.KEY_CLICK_LINK_URL, payload.url);
        sendMessage(BotMessageProtocol.CLICK_LINK, data);
    }

    public void sendMessage(int what, Bundle data) {
        if (botService == null) {
            Log.e(TAG, "bot service not connected, message dropped: " + what);
            return;
        }
        // No target Handler is given, because the Messenger sets the target when sending.
        Message message = Message.obtain(null, what);
        message.setData(data);
        try {
            botService.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "send to bot service fail: " + what, e);
        }
    }
}
