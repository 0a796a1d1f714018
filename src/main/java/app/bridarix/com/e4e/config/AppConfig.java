/*
 * Holds the app's process-wide settings and session state in static fields: endpoint URLs built
 * from a base host, values read from resources (credentials, branch coordinates, image arrays),
 * and flags, lists and tokens that other code reads and replaces. Every initializer runs once, in
 * textual order, when the class is first loaded. Many of them read resources through
 * App.getAppContext(), so the class must not be touched before that context exists. setBaseUrl is
 * the only method, and it rebuilds the endpoint URLs for another host.
 */
package app.bridarix.com.e4e.config;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Environment;

import app.bridarix.com.e4e.NewAboutUs.AboutUs;
import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.notification.NamedItem;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.subscription.Subscription;

import com.bridarix.roboto.R;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppConfig {
    /**
     * These plain static booleans start as false and keep the last value assigned for the life of
     * the process; nothing in this class resets them.
     */
    public static boolean mainActivityVisible;

    public static boolean chatVisible;
    public static boolean channelBookVisible;
    public static boolean cameraEnabled;
    public static boolean busTrackerActive;

    public static boolean chatHeadShown;
    public static String macAddress;
    public static SharedPreferences preferences;

    /**
     * These lists start as Collections.emptyList(), which is immutable, so callers must assign a
     * new list rather than add to the default; calling add on it throws
     * UnsupportedOperationException.
     */
    public static List<AboutUs> branches = Collections.emptyList();
    public static List<Branch> menuItems = Collections.emptyList();

    public static Student currentStudent;
    public static List<Student> students;

    public static int pageSize = 1;
    public static int branchCount = 1;
    public static boolean syncing;

    public static String clientId = "YOUR_CLIENT_ID";
    public static String cachedValue = "";

    /**
     * This must stay above every initializer that reads resources, because static fields
     * initialize in textual order; a field declared earlier that used resources would see null and
     * throw a NullPointerException during class loading.
     */
    public static Resources resources = App.getAppContext().getResources();

    public static String notificationSoundKey = "notification_sound";

    public static String senderId = "YOUR_SENDER_ID";

    public static boolean permissionNotesVisible;

    /**
     * A missing resource makes getString or getInteger throw Resources.NotFoundException here,
     * which aborts class initialization and leaves AppConfig unusable for the rest of the process.
     */
    public static String schoolUserName = resources.getString(R.string.schoolUserName);
    public static String schoolUserPassword = resources.getString(R.string.schoolUserPassword);
    public static String usernameDomain = resources.getString(R.string.usernameFormatWithOutAt);
    public static String usernameWithAt = "@" + usernameDomain;
    public static Integer schoolAccountIdValue = resources.getInteger(R.integer.schoolAccountId);

    /**
     * These values start as empty strings rather than null, so string methods can be called on
     * them before anything is assigned.
     */
    public static String firstStoredValue = "";
    public static String secondStoredValue = "";
    public static String thirdStoredValue = "";
    public static String fourthStoredValue = "";
    public static String fifthStoredValue = "";
    public static String sixthStoredValue = "";
    public static String seventhStoredValue = "";
    public static String eighthStoredValue = "";
    public static String ninthStoredValue = "";
    public static String tenthStoredValue = "";
    public static String eleventhStoredValue = "";

    public static List<Subscription> customReports = Collections.emptyList();
    /**
     * This map is immutable by default like the lists above, so put throws until a mutable map is
     * assigned.
     */
    public static Map<Long, Integer> reportIndexes = Collections.emptyMap();

    public static List<NamedItem> tags = Collections.emptyList();

    /**
     * Removes spaces from the app name, lower-cases it under Locale.ENGLISH so the result does not
     * change with the device language, and adds a suffix: an app named My App gives
     * myapp_preference.
     */
    public final static String preferenceName = resources.getString(R.string.app_name).replace(" ", "").toLowerCase(Locale.ENGLISH) + "_preference";

    public static boolean medicalCareVisible;

    /**
     * Every URL below is joined to this value once, at class load. A URL field added here must
     * also be added to setBaseUrl, or it keeps pointing at this default host after a switch.
     */
    public static String baseUrl = "http://server.example";

    public static String authenticatorUrl = baseUrl + "/authenticator.ent";
    public static String authenticatorAuthUrl = baseUrl + "/authentication/authenticator.ent";

    public static String homeworkUrl = baseUrl + "/homework.ent";
    public static String homeworkAuthUrl = baseUrl + "/authentication/homework.ent";

    public static String notificationUrl = baseUrl + "/notification.ent";
    public static String tagUrl = baseUrl + "/tag.ent";

    public static String tagAuthUrl = baseUrl + "/authentication/tag.ent";
    public static String notificationAuthUrl = baseUrl + "/authentication/notification.ent";

    public static String gcmRegKeyUrl = baseUrl + "/gcmregkey.ent";
    public static String gcmRegKeyAuthUrl = baseUrl + "/authentication/gcmregkey.ent";

    public static String uploadDownloadUrl = baseUrl + "/uploadDownload.ent?operationId=1&fileName=";
    public static String uploadDownloadAuthUrl = baseUrl + "/authentication/uploadDownload.ent?operationId=1&fileName=";

    public static String mobileAppStudentUrl = baseUrl + "/authentication/student.ent/mobileApp.ent?operationId=";
    public static String mobileAppUploadUrl = baseUrl + "/uploadDownload.ent/mobileApp.ent";
    public static String mobileAppUploadAuthUrl = baseUrl + "/authentication/uploadDownload.ent/mobileApp.ent";

    public static String dailyReportAnswerUrl = baseUrl + "/authentication/dailyReport.ent/dailyReportQuestionAnswer.ent";
    public static String dailyReportFinalizedUrl = baseUrl + "/authentication/dailyReport.ent/dailyReportFinalized.ent";

    public static String foodMenuUrl = baseUrl + "/foodMenu.ent";
    public static String foodMenuAuthUrl = baseUrl + "/authentication/foodMenu.ent";

    public static String permissionNoteUrl = baseUrl + "/permissionNote.ent";
    public static String permissionNoteAuthUrl = baseUrl + "/authentication/permissionNote.ent";

    public static String permissionNoteReceiverUrl = baseUrl + "/permissionNote.ent/receiver.ent";
    public static String permissionNoteReceiverAuthUrl = baseUrl + "/authentication/permissionNote.ent/receiver.ent";

    public static String cameraUrl = baseUrl + "/camera.ent";
    public static String cameraAuthUrl = baseUrl + "/authentication/camera.ent";

    public static String chatUrl = baseUrl + "/chat.ent";
    public static String chatAuthUrl = baseUrl + "/authentication/chat.ent";

    public static String notificationReceiverUrl = baseUrl + "/notification.ent/receiver.ent";
    public static String notificationReceiverAuthUrl = baseUrl + "/authentication/notification.ent/receiver.ent";

    public static String commentsUrl = baseUrl + "/comments.ent";
    public static String galleryImagesUrl = baseUrl + "/authentication/account.ent/Branch/GalleryImages.ent";
    public static String aboutUrl = baseUrl + "/authentication/account.ent/Branch/About.ent";
    public static String contactUsUrl = baseUrl + "/authentication/account.ent/Branch/ContactUs.ent";

    public static String commentsAuthUrl = baseUrl + "/authentication/comments.ent";

    /**
     * Each value is parsed at class load. A resource that is not a decimal number makes
     * Double.parseDouble throw NumberFormatException, which fails initialization of the whole
     * class.
     */
    public static double branch1Latitude = Double.parseDouble(App.getAppContext().getString(R.string.latitude));
    public static double branch1Longitude = Double.parseDouble(App.getAppContext().getString(R.string.longtitude));
    public static double branch2Latitude = Double.parseDouble(App.getAppContext().getString(R.string.latitude2));
    public static double branch2Longitude = Double.parseDouble(App.getAppContext().getString(R.string.longtitude2));
    public static double branch3Latitude = Double.parseDouble(App.getAppContext().getString(R.string.latitude3));
    public static double branch3Longitude = Double.parseDouble(App.getAppContext().getString(R.string.longtitude3));
    public static double branch4Latitude = Double.parseDouble(App.getAppContext().getString(R.string.latitude4));
    public static double branch4Longitude = Double.parseDouble(App.getAppContext().getString(R.string.longtitude4));
    public static double branch5Latitude = Double.parseDouble(App.getAppContext().getString(R.string.latitude5));
    public static double branch5Longitude = Double.parseDouble(App.getAppContext().getString(R.string.longtitude5));

    /**
     * This pair reads the same resources as branch 5, so it starts equal to branch5Latitude and
     * branch5Longitude and differs only after something reassigns it.
     */
    public static double alternateBranch5Latitude = Double.parseDouble(App.getAppContext().getString(R.string.latitude5));
    public static double alternateBranch5Longitude = Double.parseDouble(App.getAppContext().getString(R.string.longtitude5));

    /**
     * The path is the public Downloads directory plus the app name and a fixed suffix, ending in a
     * slash so a file name can be appended directly; an app named My App gives a path ending in My
     * App Downloads/. Building the File on the next line does not create the directory on disk.
     */
    public static String downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + App.getAppContext().getResources().getString(R.string.app_name) + " Downloads/";

    public static File downloadDirectoryFile = new File(downloadDirectory);

    /**
     * Each TypedArray is obtained once and shared by every reader, so no single reader should
     * recycle it.
     */
    public static TypedArray galleryImagesArray = resources.obtainTypedArray(R.array.galleryImages);

    public static TypedArray splashImagesArray = resources.obtainTypedArray(R.array.splashImages);

    public static String downloadLabel = resources.getString(R.string.download);
    public static String textPlainMime = "text/plain";
    public static String imageMime = "image/*";
    public static String anyMime = "*/*";

    /**
     * This is evaluated once at load; an app named My App gives Sent by My App.
     */
    final static public String shareSignature = "Sent by " + AppConfig.resources
            .getString(R.string.app_name);

    final static public String appName = resources
            .getString(R.string.app_name);

    public static String accessToken = "";
    /**
     * This string is joined once while accessToken is still empty, so it holds only the bearer
     * prefix and a space. Assigning accessToken later does not change it, so it must be rebuilt
     * from the new token.
     */
    public static String authorizationHeader = "bearer " + accessToken;
    public static String tokenUrl = baseUrl + "/oauth/token";

    public static String refreshTokenValue = "";
    public static String refreshTokenKey = "RefreshToken";

    public static String extraCachedValue = "";
    public static String otherCachedValue = "";
    public static Boolean rideChangeEnabled = false;
    public static Boolean requestCheckupEnabled = false;

    public static void setBaseUrl(String baseUrl) {
        AppConfig.authenticatorUrl = baseUrl + "/authenticator.ent";
        AppConfig.authenticatorAuthUrl = baseUrl + "/authentication/authenticator.ent";

        AppConfig.homeworkUrl = baseUrl + "/homework.ent";
        AppConfig.homeworkAuthUrl = baseUrl + "/authentication/homework.ent";

        AppConfig.notificationUrl = baseUrl + "/notification.ent";
        AppConfig.tagUrl = baseUrl + "/tag.ent";

        AppConfig.tagAuthUrl = baseUrl + "/authentication/tag.ent";
        AppConfig.notificationAuthUrl = baseUrl + "/authentication/notification.ent";

        AppConfig.gcmRegKeyUrl = baseUrl + "/gcmregkey.ent";
        AppConfig.gcmRegKeyAuthUrl = baseUrl + "/authentication/gcmregkey.ent";

        AppConfig.uploadDownloadUrl = baseUrl + "/uploadDownload.ent?operationId=1&fileName=";
        AppConfig.uploadDownloadAuthUrl = baseUrl + "/authentication/uploadDownload.ent?operationId=1&fileName=";

        AppConfig.mobileAppStudentUrl = baseUrl + "/authentication/student.ent/mobileApp.ent?operationId=";
        AppConfig.mobileAppUploadUrl = baseUrl + "/uploadDownload.ent/mobileApp.ent";
        AppConfig.mobileAppUploadAuthUrl = baseUrl + "/authentication/uploadDownload.ent/mobileApp.ent";


        AppConfig.dailyReportAnswerUrl = baseUrl + "/authentication/dailyReport.ent/dailyReportQuestionAnswer.ent";
        AppConfig.dailyReportFinalizedUrl = baseUrl + "/authentication/dailyReport.ent/dailyReportFinalized.ent";

        AppConfig.foodMenuUrl = baseUrl + "/foodMenu.ent";
        AppConfig.foodMenuAuthUrl = baseUrl + "/authentication/foodMenu.ent";

        AppConfig.permissionNoteUrl = baseUrl + "/permissionNote.ent";
        AppConfig.permissionNoteAuthUrl = baseUrl + "/authentication/permissionNote.ent";

        AppConfig.permissionNoteReceiverUrl = baseUrl + "/permissionNote.ent/receiver.ent";
        AppConfig.permissionNoteReceiverAuthUrl = baseUrl + "/authentication/permissionNote.ent/receiver.ent";

        AppConfig.cameraUrl = baseUrl + "/camera.ent";
        AppConfig.cameraAuthUrl = baseUrl + "/authentication/camera.ent";

        AppConfig.chatUrl = baseUrl + "/chat.ent";
        AppConfig.chatAuthUrl = baseUrl + "/authentication/chat.ent";

        AppConfig.notificationReceiverUrl = baseUrl + "/notification.ent/receiver.ent";
        AppConfig.notificationReceiverAuthUrl = baseUrl + "/authentication/notification.ent/receiver.ent";

        AppConfig.commentsUrl = baseUrl + "/comments.ent";

        AppConfig.galleryImagesUrl = baseUrl + "/authentication/account.ent/Branch/GalleryImages.ent";
        AppConfig.aboutUrl = baseUrl + "/authentication/account.ent/Branch/About.ent";
        AppConfig.contactUsUrl = baseUrl + "/authentication/account.ent/Branch/ContactUs.ent";


        AppConfig.commentsAuthUrl = baseUrl + "/authentication/comments.ent";

        AppConfig.tokenUrl = baseUrl + "/oauth/token";
    }

    public static boolean dailyReportCommentsEnabled;

    // the user's password as the profile screen checks it, and the camera's last output file
    public static String password;
    public static String lastImagePath;


}
