/*
 * Checks that installApplicationUpdate, given a file in the activity's files folder and a package
 * name, starts an ACTION_VIEW intent on UnityPlayer.currentActivity. The intent has a content URI
 * under the "<package>.fileprovider" authority and the APK MIME type.
 */
package com.allatra.appupdater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdaterTest {
    @Test
    public void opensTheInstallerThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        File apk = new File(activity.getFilesDir(), "update.apk");
        // The file must exist; an empty one is enough because only the intent is checked.
        apk.createNewFile();

        ApplicationUpdater.installApplicationUpdate(apk.getPath(), "com.allatra.asia.qoococlub");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.allatra.asia.qoococlub.fileprovider/files/update.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Compares the whole flags value, so no flag other than these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }
}
