/*
 * Shows an activity shrunk to one pixel in the top-left corner and closes it two seconds after
 * each resume. start launches it in a new task, so any Context can call it. onCreate resizes the
 * window, onResume schedules finish on the shared handler, and onDestroy clears that handler.
 */
package com.baidu.duer.botsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 1x1 pixel activity that finishes itself shortly after being resumed.
 */
public class OnePiexlActivity extends Activity {

    private static String TAG = "OnePiexlActivity-TAG";

    private final Handler handler = new Handler();

    /**
     * start the one pixel activity in a new task
     */
    public static void start(@NonNull Context context) {
        Intent onePiexlActivityIntent = new Intent(context, OnePiexlActivity.class);
        // NEW_TASK is required when the context is not an Activity; without it startActivity
        // throws.
        onePiexlActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(onePiexlActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "one piexl activity oncreate");
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            // Position 0,0 with the gravity set above pins the one-pixel window to the top-left
            // corner.
            if (params != null) {
                params.x = 0;
                params.y = 0;
                params.height = 1;
                params.width = 1;
                window.setAttributes(params);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "one piexl activity onresume and then finish self");
        // Clearing pending callbacks first keeps a single finish after repeated resumes, timed
        // from the latest one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "one piexl activity finish self");
                OnePiexlActivity.this.finish();
            }
        }, 2 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending finish so the runnable never runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
