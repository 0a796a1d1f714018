/*
 * Builds the intent for picking or capturing an image, and maps a content Uri back to a file path.
 * createImageChooserIntent asks the package manager for every activity that handles image capture
 * and gives each one its own output Uri from getOutputUri. getOutputUri in turn gets a timestamped
 * file under the public Pictures directory from createImageFile. That method also records the
 * chosen path in AppConfig.lastImagePath and in preferences, so the path can be read back after
 * the call returns.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import app.bridarix.com.e4e.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtils {
    /*
    * Creates a new Uri to which this activity can store the full-sized image
    * */

    public static Uri getOutputUri(Activity context) {
        // Any exception while building the Uri is printed and turned into a null return, so
        // callers must handle null.
        try {
            return Uri.fromFile(createImageFile(context));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    /*
    * @return file to which this activity can store full-sized image, or null if the directory can't be created
    * */
    private static File createImageFile(Activity context) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConfig.appName);
        if (!path.exists()) {
            // mkdirs returning false means the folder could not be made, and the caller then gets
            // null.
            if (!path.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Only the path is built and stored; the file itself is not created here. Names have
        // one-second resolution, so two calls within the same second give the same path.
        AppConfig.lastImagePath = path.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        AppUtils.getActivityPreferences(context).edit().putString("lastcuptureImage", AppConfig.lastImagePath).apply();
        return new File(path.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }
    public static Intent createImageChooserIntent(Activity context) throws IOException {
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each capture-capable app gets a copy of the capture intent pinned to its own component.
        // Each copy carries the Uri from its own getOutputUri call, and lastImagePath keeps only
        // the last of them.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri(context));
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        // The gallery pick is the chooser's main target and camera apps join through
        // EXTRA_INITIAL_INTENTS, so with no camera apps only gallery entries appear.
        final Intent intent = Intent.createChooser(galleryIntent, "Choose");
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
        return intent;
    }

    /*
    * Get a file path from a Uri by querying its _data column, or null if the query finds no row.
    *
    * @param context The context.
    * @param uri The Uri to query.
    * */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null)
                return null;
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no _data
            // column; the finally block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty result yields null rather than an exception.
            if (!cursor.moveToFirst())
                return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
