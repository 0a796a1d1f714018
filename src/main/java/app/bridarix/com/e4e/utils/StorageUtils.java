/*
 * File helpers. saveBitmap writes a bitmap as a PNG into AppConfig.downloadDirectory, creating the
 * directory first. clearStorage makes sure the bundled database file exists before deleting all
 * stored messages through MessageDbAdapter.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.database.MessageDbAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class StorageUtils {

    /*
    * Saves the bitmap as a PNG in the download directory and returns its path
    * */
    public static String saveBitmap(Bitmap image, String filename) {
        String fullPath = null;
        File dir = new File(AppConfig.downloadDirectory);
        if (!dir.exists())
            dir.mkdirs();
        try {
            fullPath = dir.toString() + "/" + filename;
            FileOutputStream fOut = new FileOutputStream(fullPath);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Timber.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Timber.w("TAG", "Error saving image file: " + e.getMessage());
        }
        return fullPath;
    }

    public static boolean clearStorage(Activity activity) {
        try {
            String databaseFilePath = activity.getDatabasePath("e4e_education").getPath();
            // When no database file exists yet, the asset of the same name is copied into place.
            // I/O errors are only logged, and the deletion below still runs.
            if (!activity.getDatabasePath("e4e_education").exists()) {
                InputStream databaseInputStream = activity.getBaseContext().getAssets().open("e4e_education");
                FileOutputStream databaseOutputStream = new FileOutputStream(databaseFilePath);
                AppUtils.copyStream(databaseInputStream, databaseOutputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Timber.d("database", "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Timber.d("database", "IOException");
        }
        // The adapter is opened after the copy, so it works on the file already in place; the
        // method returns whatever deleteAllMessages reports.
        MessageDbAdapter dbAdapter = new MessageDbAdapter(activity);
        dbAdapter.open();
        boolean result = dbAdapter.deleteAllMessages();
        dbAdapter.close();
        return result;
    }
}
