/*
 * Turns a file into a content uri through the app's FileProvider, then hands that uri to a viewer
 * app with temporary read access.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    // A content uri for the file through the app's FileProvider (authority <package>.fileprovider).
    public static Uri getUri(Activity activity, File file) throws IOException {
        // The canonical path resolves links and "..", so the provider can match the file against
        // its configured roots. A file outside every root makes getUriForFile throw
        // IllegalArgumentException.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file.getCanonicalFile());
    }

    // Opens the file in an app that views its type; throws ActivityNotFoundException if none does.
    public static void openFile(Activity activity, File file) throws IOException {
        Uri uri = getUri(activity, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider works out the MIME type from the file's extension, which lets the system
        // pick a viewer for that type.
        intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
        // Without this flag the viewer app could not read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
