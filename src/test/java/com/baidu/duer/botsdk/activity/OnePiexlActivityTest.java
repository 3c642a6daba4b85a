/*
 * Checks OnePiexlActivity. start, called from the application, issues an explicit intent with
 * FLAG_ACTIVITY_NEW_TASK. The activity built from that intent shows a 1x1 window at the top left
 * and finishes itself 2000 ms after resume, measured on Robolectric's paused main looper.
 */
package com.baidu.duer.botsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnePiexlActivityTest {
    @Test
    public void onePixelWindowFinishesTwoSecondsAfterResume() {
        Application application = RuntimeEnvironment.getApplication();
        OnePiexlActivity.start(application);
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(OnePiexlActivity.class.getName(), intent.getComponent().getClassName());
        // Starting an activity from a context that is not an activity needs this flag.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        OnePiexlActivity activity = Robolectric.buildActivity(OnePiexlActivity.class, intent).create().start().resume().get();
        assertFalse(activity.isFinishing());
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
        assertEquals(0, params.x);
        assertEquals(0, params.y);
        assertEquals(1, params.width);
        assertEquals(1, params.height);

        // After 1999 ms the activity is still running, and one more millisecond finishes it, which
        // pins the delay to exactly 2 s from resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }
}
