package com.baidu.duer.botmasersdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

/**
 * Stand-in for the device's bot service, which the DuerOS system runs and which is not rebuilt
 * here: it logs the code and data of each message that a bot app sends it.
 */
public class BotMasterService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i("BotMasterService", "message " + msg.what + " " + msg.getData());
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
