/*
 * Requests the external storage write permission from an activity only when it is not granted
 * already.
 */
package mx.velvatec.interschool.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class Permissions {

    /**
     * Request code that comes back in the activity's permission result callback to tell this
     * request apart.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Asks for the storage write permission when it is not granted yet.
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
