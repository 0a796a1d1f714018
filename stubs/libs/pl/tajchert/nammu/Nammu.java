// Stand-in for Nammu (pl.tajchert:nammu, library not served by any registry): asks for a runtime
// permission and calls back once the activity hands on the user's answer.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class Nammu {
    private static final List<PermissionCallback> callbacks = new ArrayList<>();
    private static final List<String> permissions = new ArrayList<>();
    private static final int REQUEST_CODE = 77;

    public static void init(Context context) {
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        callbacks.add(callback);
        permissions.add(permission);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /**
     * requestCode is ignored here, while Nammu matches an answer to its request by that code.
     * Every callback waiting on an answered permission is called once and then dropped.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        for (int i = 0; i < asked.length && i < grantResults.length; i++) {
            int index = permissions.indexOf(asked[i]);
            while (index >= 0) {
                PermissionCallback callback = callbacks.remove(index);
                permissions.remove(index);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.permissionGranted();
                } else {
                    callback.permissionRefused();
                }
                index = permissions.indexOf(asked[i]);
            }
        }
    }
}
