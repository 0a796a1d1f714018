/*
 * Static helpers shared across the app: dp-to-pixel conversion, clipboard copying, string
 * trimming, stream copying, media scanning, MAC address lookup, view enabling and drawable
 * tinting. The student helpers share state through AppConfig. loadStudentsList and
 * loadCurrentStudent assign AppConfig.preferences before they read it. saveStudentsList writes
 * only when that field is already set, and saveCurrentStudent needs it set, so a load must run
 * before a save takes effect. setCurrentStudentById searches AppConfig.students, then saves the
 * match and reloads it, so AppConfig.currentStudent is rebuilt from the stored JSON. nextUniqueId
 * hands out ids from one atomic counter shared by all callers.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.checkup.Lookup;
import app.bridarix.com.e4e.checkup.MedicationSchedule;
import app.bridarix.com.e4e.student.Student;
import com.google.gson.Gson;
import logging.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {
    /**
     * Holds the next id that nextUniqueId will return. It starts at 1, is shared by every caller,
     * and is changed only through compare-and-set.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Multiplies dipValue by the display density through TypedValue, then truncates the float
     * toward zero: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5, truncated to 4.
     */
    public static int dipToPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    // Method to copy text to clipboard
    public static void copyToClipboard(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument of newPlainText is only a label for the clip; the copied content is
        // text. A short toast then confirms the copy.
        android.content.ClipData clip = android.content.ClipData.newPlainText(
                "Copied Text ", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    // Makes the first character of the given string uppercase and the rest lowercase.
    public static String capitalize(String text) {
        // Convert first character to upper case and the rest to lower case.
        return text.substring(0, 1).toUpperCase() +
                text.substring(1).toLowerCase();
    }

    // Dismisses the given dialog box
    public static void dismissDialog(ProgressDialog progressDialog) {
        // A null dialog, or one not showing, is skipped. Any exception thrown while dismissing is
        // caught and ignored, so callers never see it.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final Exception e) {
            // Ignored
        } finally {
            progressDialog = null;
        }
    }

    // Scans the external storage for a particular media file
    public static void scanMediaFile(final Activity activity, String path) {
        File file = new File(path);
        try {
            // The returned value is not used. If this call throws IOException, the scan below is
            // never started and only the stack trace is printed.
            FileHelper.getUri(activity, file);
            // Scans the single path with null for the MIME types array. The completion listener
            // only logs the scanned path and the URI the scanner reports.
            MediaScannerConnection.scanFile(activity, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.info("ExternalStorage", "Scanned " + path + ":");
                            Logger.info("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Copies an input stream to an output stream
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Reads up to 1024 bytes at a time and writes exactly the count read, stopping when read
        // returns -1 at end of stream or 0. Both streams are closed afterwards, so the caller must
        // not reuse them. If read or write throws, the method leaves before either close runs.
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (; ; ) {
            int count = is.read(bytes, 0, buffer_size);
            if (count <= 0) {
                break;
            }
            os.write(bytes, 0, count);
        }
        is.close();
        os.close();
    }

    // Returns shared preferences for the entire application
    public static SharedPreferences getAppPreferences(Context context) {
        // Uses the same name and private mode as getActivityPreferences, so the two methods return
        // the same preferences file.
        return context.getSharedPreferences(AppConfig.preferenceName, Context.MODE_PRIVATE);
    }

    // Removes a prefix from a string
    public static String removePrefix(String fullString) {
        // The prefix runs up to and including the last '*'. For "a*b*photo" it is "a*b*", and the
        // result is "photo". With no '*', lastIndexOf gives -1, the prefix has length zero and the
        // string comes back unchanged. replace removes every occurrence of the prefix, not just
        // the leading one.
        String prefixToReplace = fullString.substring(0, fullString.lastIndexOf("*") + 1);
        return fullString.replace(prefixToReplace, "");
    }

    // Gets the MAC address of the current device
    public static String getMacAddress(Context context) {
        // From Android M on, the address is read from the network interface named wlan0. Before M,
        // it comes from the current Wi-Fi connection info reported by WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Any exception here, and the case of no interface named wlan0, both fall through
                // to the empty-string return after the try. An interface without a hardware
                // address also returns an empty string.
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : interfaces) {
                    if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits followed by a colon. %X
                        // treats a negative byte as unsigned, so the bytes {0x02, 0xAB} build
                        // "02:AB:".
                        macAddress.append(String.format("%02X:", b));
                    }
                    // Drops the trailing colon, turning "02:AB:" into "02:AB". The length check
                    // keeps an empty address array from failing here.
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }
            } catch (Exception ex) {
                //handle exception
            }
            return "";
        } else {
            WifiManager wifiMan = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            return wifiInf.getMacAddress();
        }
    }

    // Gets the shared preferences of the given activity
    public static SharedPreferences getActivityPreferences(Context context) {
        // Uses the same preference name and mode as getAppPreferences.
        return context.getSharedPreferences(AppConfig.preferenceName,
                Context.MODE_PRIVATE);
    }

    // Saves a list of student objects
    public static void saveStudentsList(List<Student> students) {
        SharedPreferences.Editor editor;
        // Saves nothing until AppConfig.preferences has been assigned, which only loadStudentsList
        // or loadCurrentStudent does here. The whole list is stored as one JSON string under
        // "studentsList", and apply writes it in the background.
        if (AppConfig.preferences != null) {
            editor = AppConfig.preferences.edit();

            Gson gson = new Gson();
            String json = gson.toJson(students);
            editor.putString("studentsList", json);
            editor.apply();
        }
    }

    // Loads a list of students from shared preferences
    public static void loadStudentsList(Context context) {
        // Assigning the shared field here is what lets saveStudentsList and saveCurrentStudent
        // write later.
        AppConfig.preferences = getAppPreferences(context);
        Gson gson = new Gson();
        String json = AppConfig.preferences.getString("studentsList", null);
        // With nothing saved, json is null, Gson returns null, and AppConfig.students is left as it
        // was.
        Student[] students = gson.fromJson(json, Student[].class);
        if (students != null) {
            AppConfig.students = Arrays.asList(students);
            // Arrays.asList gives a fixed-size view of the array. Copying it into an ArrayList
            // makes AppConfig.students resizable, so students can be added or removed.
            AppConfig.students = new ArrayList<>(AppConfig.students);
        }
    }

    // Saves a current student in shared preferences
    public static void saveCurrentStudent(Student student) {
        // Requires AppConfig.preferences to be set by an earlier load; otherwise this line throws
        // NullPointerException.
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(student);
        editor.putString("currentStudent", json);
        editor.apply();
    }

    // Loads a current student from shared preferences
    public static void loadCurrentStudent(Context context) {
        AppConfig.preferences = getAppPreferences(context);
        Gson gson = new Gson();
        String json = AppConfig.preferences.getString("currentStudent", null);
        // When no "currentStudent" entry exists, json is null and Gson returns null, so
        // AppConfig.currentStudent is set to null.
        AppConfig.currentStudent = gson.fromJson(json, Student.class);
    }

    // Makes the student with the given id the current student
    public static void setCurrentStudentById(long studentId, Context context) {
        // Requires AppConfig.students to be non-null. Only the first student whose id matches is
        // saved and reloaded. When no id matches, nothing is saved and currentStudent keeps its
        // value.
        for (int i = 0; i < AppConfig.students.size(); i++) {
            if (AppConfig.students.get(i).getId() == studentId) {
                //save that student
                AppUtils.saveCurrentStudent(AppConfig.students.get(i));
                // Reloading sets AppConfig.currentStudent to the copy just saved.
                // AppConfig.students must be loaded first.
                AppUtils.loadCurrentStudent(context);
                break;
            }
        }
    }

    // Returns the size of a bitmap
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount is unavailable below Honeycomb MR1, so there the size is bytes per row
        // times the row count: 100 rows of 400 bytes give 40000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return bitmap.getByteCount();
    }

    public static String formatDate(long date) {
        // Produces the month abbreviation, a two-digit day, a comma with no space, then the
        // four-digit year. Formatting uses the default locale and time zone.
        String pattern = "MMM dd,yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(date));
    }

    public static int scaleDpToPixels(int dp, Context context) {
        // Multiplies by density and truncates, so 3 dp at density 1.5 gives 4. For non-negative
        // input this matches dipToPixels.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Reads the counter, computes the following value and retries when another thread changed the
     * counter in between, so concurrent callers get distinct ids. It returns the value read, so
     * the first call gives 1. After 0x00FFFFFF is returned, the counter restarts at 1.
     */
    public static int nextUniqueId() {
        for (; ; ) {
            final int result = idCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // wrap around
            }
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // wrap returns a drawable that accepts tints on every API level. It may not be the object
        // passed in, so callers must use the returned drawable. SRC_IN keeps the original shape
        // and alpha and replaces the colour.
        Drawable tintedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(tintedDrawable, color);
        DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);
        return tintedDrawable;
    }

    public static class SdkCheck {

        public static boolean isAtLeastMarshmallow() {
            return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
        }
    }

    /**
     * Builds display text from valuesList according to autocompleteCode. Code 3 casts items to
     * Lookup and joins their names. Code 2 casts them to MedicationSchedule and joins the first
     * five characters of each time. Code 1 reads only the first MedicationSchedule and lists its
     * selected weekdays. Any other code, or an empty list, gives an empty string.
     */
    public static String formatSelection(ArrayList valuesList, String delimited, int autocompleteCode) {
        String formatedText = "";
        switch (autocompleteCode) {
            case 3:
                if (valuesList.size() == 1)
                    formatedText = formatedText.concat(((Lookup) valuesList.get(0)).getName());
                else {
                    // Adds the delimiter after every item except the last: names "Math" and "Art"
                    // with delimiter "; " give "Math; Art".
                    for (int i = 0; i < valuesList.size(); i++) {
                        if (i == valuesList.size() - 1)
                            formatedText = formatedText.concat(((Lookup) valuesList.get(i)).getName());
                        else
                            formatedText = formatedText.concat(((Lookup) valuesList.get(i)).getName() + delimited);
                    }
                }
                break;
            case 2:
                if (valuesList.size() == 1)
                    formatedText = formatedText.concat(((MedicationSchedule) valuesList.get(0)).getTime().substring(0, 5));
                else {
                    // Each time must have at least five characters, or substring throws. A time
                    // such as "08:30:00" becomes "08:30".
                    for (int i = 0; i < valuesList.size(); i++) {
                        if (i == valuesList.size() - 1)
                            formatedText = formatedText.concat(((MedicationSchedule) valuesList.get(i)).getTime().substring(0, 5));
                        else
                            formatedText = formatedText.concat(((MedicationSchedule) valuesList.get(i)).getTime().substring(0, 5) + delimited);
                    }
                }
                break;
            case 1:
                //Join the short names of the selected days
                if (valuesList.size() > 0) {
                    // Only the first schedule is read, and the delimiter argument is ignored. Days
                    // are checked from Sunday to Saturday, and each selected one adds its short
                    // name, preceded by ", " unless it comes first: Monday and Friday give "Mon,
                    // Fri".
                    MedicationSchedule schedule = (MedicationSchedule) valuesList.get(0);
                    if (schedule.getSunday()) {
                        if (formatedText.length() == 0) {
                            formatedText = formatedText.concat("Sun");
                        } else {
                            formatedText = formatedText.concat(", Sun");
                        }
                    }
                    if (schedule.getMonday()) {
                        if (formatedText.length() == 0) {
                            formatedText = formatedText.concat("Mon");
                        } else {
                            formatedText = formatedText.concat(", Mon");
                        }
                    }
                    if (schedule.getTuesday()) {
                        if (formatedText.length() == 0) {
                            formatedText = formatedText.concat("Tues");
                        } else {
                            formatedText = formatedText.concat(", Tues");
                        }
                    }
                    if (schedule.getWednesday()) {
                        if (formatedText.length() == 0) {
                            formatedText = formatedText.concat("Wed");
                        } else {
                            formatedText = formatedText.concat(", Wed");
                        }
                    }
                    if (schedule.getThursday()) {
                        if (formatedText.length() == 0) {
                            formatedText = formatedText.concat("Thurs");
                        } else {
                            formatedText = formatedText.concat(", Thurs");
                        }
                    }
                    if (schedule.getFriday()) {
                        if (formatedText.length() == 0) {
                            formatedText = formatedText.concat("Fri");
                        } else {
                            formatedText = formatedText.concat(", Fri");
                        }
                    }
                    if (schedule.getSaturday()) {
                        if (formatedText.length() == 0) {
                            formatedText = formatedText.concat("Sat");
                        } else {
                            formatedText = formatedText.concat(", Sat");
                        }
                    }
                }
                break;
        }
        return formatedText;
    }

    /**
     * Used to disable all views within viewgroup
     *
     */
    public static void disableViews(ViewGroup container) {
        // Disables the container first, then every child, recursing into nested ViewGroups so
        // views at any depth are reached.
        container.setEnabled(false);

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                //yes, use recursion
                disableViews((ViewGroup) view);
            } else {
                view.setEnabled(false);
            }
        }
    }


    public static void enableViews(ViewGroup container) {
        // Enables every view under the container, including views that were disabled before
        // disableViews ran; earlier individual states are not restored.
        container.setEnabled(true);

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                //yes, use recursion
                enableViews((ViewGroup) view);
            } else {
                view.setEnabled(true);
            }
        }
    }
}
