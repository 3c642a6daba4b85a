/*
 * Hands a downloaded package file to the Android installer from a Unity host.
 * installApplicationUpdate turns the path into a Uri through getUriForFile, then starts a view
 * intent on the current Unity activity.
 */
package com.allatra.appupdater;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class ApplicationUpdater {
    public static void installApplicationUpdate(String fileName, String autority) {
        Log.d("UNITY", "fileName = " + fileName);
        Uri uri = getUriForFile(fileName, autority);
        Log.d("UNITY", "uri = " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content Uri built for API 23 and up.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Log.d("UNITY", "Before start activity");
        UnityPlayer.currentActivity.startActivity(intent);
        Log.d("UNITY", "Afret start activity");
    }


    private static Uri getUriForFile(String filePath, String autority) {
        File file = new File(filePath);
        Uri uri;
        // From API 23 a FileProvider content Uri is used, and older versions get a plain file Uri.
        // The authority is the argument plus ".fileprovider" and must match a provider the app
        // declares, or FileProvider throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(UnityPlayer.currentActivity.getApplicationContext(), autority + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
