/*
 * Handles incoming push payloads in the background. Each payload updates the selected student's
 * stored counters or badges, then either informs a visible screen through a local broadcast or
 * posts a system notification that opens MainActivity at the matching section. onHandleWork passes
 * the extras to handleNotification. That method reloads the current student and the student list
 * from storage, picks a feature from the TYPE or FEATURE extra, and runs that feature's branch.
 * Unless the branch set skipNotify, it then builds and posts the notification. Each counter and
 * badge helper updates AppConfig.currentStudent, saves it, copies the change into the matching
 * AppConfig.students entry and saves that list.
 */
package app.bridarix.com.e4e.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import app.bridarix.com.e4e.ChatHeadPermission;
import app.bridarix.com.e4e.MainActivity;
import app.bridarix.com.e4e.broadcastReceiver.GcmBroadcastReceiver;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.crashlytics.android.Crashlytics;
import com.bridarix.roboto.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import logging.util.Logger;

import java.util.Locale;

public class GcmIntentService extends JobIntentService {

    /**
     * Fetched at the start of each handleNotification call, before any branch can reach notify.
     */
    private NotificationManager notificationManager;

    private LocalBroadcastManager localBroadcast;

    /**
     * Reset to false on every handleNotification call; a branch that handles the push itself sets
     * it so the shared notification code at the end is skipped.
     */
    private boolean skipNotify;

    /**
     * Static so other classes can read it; it is set true only after a message-type push has been
     * handled and is never cleared here.
     */
    public static boolean gcmReceived;
    /**
     * Static and not reset between pushes. When a later push has neither TYPE nor FEATURE, it
     * keeps the previous value, and that value then chooses the notification layout.
     */
    public static String featureType;

    /**
     * Holds the REPORT_ID of the most recent Report or ReportComment push; until one arrives it
     * keeps this initial value.
     */
    public static long reportId = -1000;

    /**
     * Reads getNotificationsCount() and writes setNotificationsCount(). Each counter method below pairs its own getter and setter, so keep
     * the pairs exactly as written. The selected student is saved first, then its copy in students.
     */
    private void incrementNotificationCounter() {

            // Assumes currentStudent and students are loaded and non-null; handleNotification
            // loads both before calling any helper.
            int newCount = AppConfig.currentStudent.getNotificationsCount() + 1;
            AppConfig.currentStudent.setNotificationsCount(newCount);

            AppUtils.saveCurrentStudent(AppConfig.currentStudent);

            // Only the first entry whose getId() equals the selected student's is updated. With no
            // match the list is still saved unchanged.
            for (int i = 0; i < AppConfig.students.size(); i++) {
                if (AppConfig.currentStudent.getId().equals(AppConfig.students.get(i).getId())) {
                    AppConfig.students.get(i).setNotificationsCount(newCount);
                    break;
                }
            }

            AppUtils.saveStudentsList(AppConfig.students);

    }

    /**
     * Same pattern for the chat count. For example, a count of 4 becomes 5 on currentStudent,
     * which is saved; then the students entry with the same id gets 5 and the list is saved.
     */
    private void incrementMessageCounter() {

            int newCount = AppConfig.currentStudent.getChatCount() + 1;
            AppConfig.currentStudent.setChatCount(newCount);

            AppUtils.saveCurrentStudent(AppConfig.currentStudent);

            for (int i = 0; i < AppConfig.students.size(); i++) {
                if (AppConfig.currentStudent.getId().equals(AppConfig.students.get(i).getId())) {
                    AppConfig.students.get(i).setChatCount(newCount);
                    break;
                }
            }

            AppUtils.saveStudentsList(AppConfig.students);

    }

    /**
     * Raises the permission-note count by one, using the same save-then-copy order.
     */
    private void incrementPermissionCounter() {

            int newCount = AppConfig.currentStudent.getPermissionsCount() + 1;
            AppConfig.currentStudent.setPermissionsCount(newCount);

            AppUtils.saveCurrentStudent(AppConfig.currentStudent);

            for (int i = 0; i < AppConfig.students.size(); i++) {
                if (AppConfig.currentStudent.getId().equals(AppConfig.students.get(i).getId())) {
                    AppConfig.students.get(i).setPermissionsCount(newCount);
                    break;
                }
            }

            AppUtils.saveStudentsList(AppConfig.students);

    }


    /**
     * Raises the medical-care count by one, using the same save-then-copy order.
     */
    private void incrementMedicalCounter() {

        int newCount = AppConfig.currentStudent.getMedicalCareCount() + 1;
        AppConfig.currentStudent.setMedicalCareCount(newCount);

        AppUtils.saveCurrentStudent(AppConfig.currentStudent);

        for (int i = 0; i < AppConfig.students.size(); i++) {
            if (AppConfig.currentStudent.getId().equals(AppConfig.students.get(i).getId())) {
                AppConfig.students.get(i).setMedicalCareCount(newCount);
                break;
            }
        }

        AppUtils.saveStudentsList(AppConfig.students);

    }



    /**
     * Sets a badge text rather than counting, so repeated daily-report pushes leave it at "New"
     * instead of adding up.
     */
    private void markDailyReportNew() {

            AppConfig.currentStudent.setDailyReportBadge("New");

            AppUtils.saveCurrentStudent(AppConfig.currentStudent);

            for (int i = 0; i < AppConfig.students.size(); i++) {
                if (AppConfig.currentStudent.getId().equals(AppConfig.students.get(i).getId())) {
                    AppConfig.students.get(i).setDailyReportBadge("New");
                    break;
                }
            }

            AppUtils.saveStudentsList(AppConfig.students);

    }

    /**
     * Works like markDailyReportNew but sets the report badge used by Report and ReportComment
     * pushes.
     */
    private void markReportNew() {

            AppConfig.currentStudent.setReportBadge("New");

            AppUtils.saveCurrentStudent(AppConfig.currentStudent);

            for (int i = 0; i < AppConfig.students.size(); i++) {
                if (AppConfig.currentStudent.getId().equals(AppConfig.students.get(i).getId())) {
                    AppConfig.students.get(i).setReportBadge("New");
                    break;
                }
            }

            AppUtils.saveStudentsList(AppConfig.students);

    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Looked up for each job because the msg branch of handleNotification sends through it.
        localBroadcast = LocalBroadcastManager.getInstance(this);

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // The work intent must carry extras; an empty bundle skips all handling.
        if (!extras.isEmpty()) {
            // Send-error, deleted and message types all go through handleNotification; any other
            // type is ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(
                    messageType)) {
                handleNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(
                    messageType)) {
                handleNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(
                    messageType)) {

                handleNotification(extras);
                // Set after handling, so it stays false if handleNotification throws, for example
                // on a non-numeric REPORT_ID.
                gcmReceived = true;


            }
        }
        // Runs for every type, including ignored ones and empty extras, so the wakeful start is
        // completed on each path that returns normally.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }



    private void handleNotification(Bundle extras) {


        skipNotify = false;

        // Get a reference to the NotificationManager:
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both are reloaded from storage on every push rather than using whatever AppConfig held
        // before.
        AppUtils.loadCurrentStudent(this);

        AppUtils.loadStudentsList(this);

        // With no selected student, nothing is shown. The push's type, title and body are instead
        // saved to the app preferences, together with LAST_STUDENT_ID, or -1 when that key is
        // missing.
        if (AppConfig.currentStudent == null) {
            skipNotify = true;

            SharedPreferences sharedPrefs = AppUtils.getAppPreferences(this);

            sharedPrefs.edit().putInt("LAST_NOTIFICATION_STUDENT_ID", sharedPrefs.getInt("LAST_STUDENT_ID", -1)).apply();
            sharedPrefs.edit().putString("LAST_NOTIFICATION_TYPE", extras.getString("TYPE")).apply();
            sharedPrefs.edit().putString("LAST_NOTIFICATION_BODY",extras.getString("BODY")).apply();
            sharedPrefs.edit().putString("LAST_NOTIFICATION_TITLE",extras.getString("TITLE")).apply();

            return;
        }

        Intent intent = null;

        // When both are blank, intent stays null; if creating the PendingIntent then fails, the
        // catch below records the intent as "null".
        if (StringUtils.isBlank(extras.getString("TYPE")) && StringUtils.isBlank(extras.getString("FEATURE"))) { // no type or feature: intent stays null
        } else {
            // FEATURE is read after TYPE, so it wins when both are present. For example, TYPE
            // "msg" with FEATURE "Report" selects the Report branch.
            if (!StringUtils.isBlank(extras.getString("TYPE"))) {
                featureType = extras.getString("TYPE");
            }
            if (!StringUtils.isBlank(extras.getString("FEATURE"))) {
                featureType = extras.getString("FEATURE");
            }

            Logger.debug("sendNotification: getFeatureType = " + featureType);
            if ("msg".equals(featureType)) {

                // AppConfig.chatVisible is ChatFragment's visible flag (true from its onResume to its
                // onPause): the chat shown takes the message through its own broadcast.
                if (AppConfig.chatVisible) {
                    Intent chatHeadIntent = new Intent("com.bridarix.app.NEW_MESSAGE");
                    localBroadcast.sendBroadcast(chatHeadIntent);
                    skipNotify = true;
                    return;
                }



                // With MainActivity showing, the count is raised and a broadcast with TYPE "msg"
                // lets that screen update its badge; no notification is posted.
                if (AppConfig.mainActivityVisible) {
                    incrementMessageCounter();
                    Intent badgeIntent = new Intent("com.bridarix.app.MainActivty");
                    badgeIntent.putExtra("TYPE", "msg");
                    localBroadcast.sendBroadcast(badgeIntent);
                    skipNotify = true;
                    return;
                }

                // Background case: the count rises before the bubble or notification, and the
                // student is reloaded from storage afterwards.
                incrementMessageCounter();

                AppUtils.loadCurrentStudent(this);

                if (AppConfig.currentStudent == null) {
                    skipNotify = true;
                    return;
                }

                // The bubble shows the message, or ChatHeadPermission's notification without the
                // overlay permission (which only API 23 and later ask for).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(new Intent(this, ChatHeadPermission.class).putExtras(extras)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    skipNotify = true;
                    return;
                }

                // Devices below API 23 get a plain notification that opens the chat section.
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("OPEN", "chat");
                intent.setAction("dum");
            } else if ("DailyReport".equals(featureType)) {
                // Each feature branch reloads the student and skips the notification if no student
                // is found on that load.
                AppUtils.loadCurrentStudent(this);
                if (AppConfig.currentStudent == null) {
                    skipNotify = true;
                    return;
                }

                // The badge is marked only when the channel book screen is not showing; the
                // notification is posted either way.
                if (!AppConfig.channelBookVisible) {
                    markDailyReportNew();
                }
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("OPEN", "DR");
                intent.setAction("dum");
            } else if ("DailyReportComment".equals(featureType)) {
                AppUtils.loadCurrentStudent(this);
                if (AppConfig.currentStudent == null) {
                    skipNotify = true;
                    return;
                }

                if (!AppConfig.channelBookVisible) {
                    markDailyReportNew();
                }
                // Unlike the DailyReport intent, this one gets no action.
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("OPEN", "DR");
            } else if ("Report".equals(featureType) || "ReportComment".equals(featureType)) {
                Logger.debug("getFeatureType = " + featureType);

                // parseLong throws NumberFormatException for a missing or non-numeric REPORT_ID,
                // and the exception leaves handleNotification before anything is shown.
                reportId = Long.parseLong(extras.getString("REPORT_ID"));

                AppUtils.loadCurrentStudent(this);
                if (AppConfig.currentStudent == null) {
                    skipNotify = true;
                    return;
                }

                if (!AppConfig.channelBookVisible) {
                    markReportNew();
                }
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("OPEN", "DR");
                intent.setAction("dum");
            } else if ("permissionNote".equals(featureType)) {
                AppUtils.loadCurrentStudent(this);
                if (AppConfig.currentStudent == null) {
                    skipNotify = true;
                    return;
                }

                if (!AppConfig.permissionNotesVisible) {
                    incrementPermissionCounter();
                }
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("OPEN", "permission");
                intent.setAction("dum");
            } else if ("Notification".equals(featureType)) {

                // This branch checks the student loaded at the top of the method and reloads only
                // after incrementing, the reverse of the order in the other branches.
                if (AppConfig.currentStudent == null) {
                    skipNotify = true;
                    return;
                }

                // The counter is skipped while MainActivity is visible, but the notification is
                // still posted.
                if (!AppConfig.mainActivityVisible) {
                    incrementNotificationCounter();
                }

                AppUtils.loadCurrentStudent(this);
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("OPEN", "notification");

            } else if ("MedicalCare".equals(featureType)) {
                AppUtils.loadCurrentStudent(this);
                if (AppConfig.currentStudent == null) {
                    skipNotify = true;
                    return;
                }

                if (!AppConfig.medicalCareVisible) {
                    incrementMedicalCounter();
                }

                // MedicalCare and unknown features open MainActivity with no OPEN extra.
                intent = new Intent(this, MainActivity.class);

            } else  {
                intent = new Intent(this, MainActivity.class);
            }
        }


        if (skipNotify) {
            return;
        }

        // build a PendingIntent to open MainActivity
        int notificationId = (int) System.currentTimeMillis();

        // Notification channels exist only from API 26; creating the same channel id again on
        // later pushes does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "E4E";
            String channelName = "Schoolnet";
            String desc = "Schoolnet For Education";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(desc);

            notificationManager.createNotificationChannel(notificationChannel);

        }

        PendingIntent pendingIntent;
        try {
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        } catch (Exception e) {
            Log.e("null intent", "", e);

            // Tags the crash report with the student and language the same way App does at
            // startup, then attaches the intent and extras and returns without posting a
            // notification.
            if (AppConfig.currentStudent != null) {
                Crashlytics.setUserIdentifier(AppConfig.currentStudent.getId().toString());
                Crashlytics.setUserName(AppConfig.currentStudent.getUsername());
                Crashlytics.setString("Language",
                        AppConfig.preferences != null ? AppConfig.preferences.getString("lang", App.language)
                                : !TextUtils.isEmpty(App.language) ? App.language : Locale.getDefault().getLanguage());
            }

            Crashlytics.setString("intentContent", intent == null ? "null" : intent.toString());
            Crashlytics.setString("extra", extras.toString());
            Crashlytics.logException(e);
            return;
        }

        // Build the notification:
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notification;
        // The layout depends on featureType. msg uses the school name as title and BODY as text;
        // DailyReport, Report and ReportComment use the app name and TITLE; DailyReportComment
        // uses fixed text; other features use TITLE and BODY.
        if (!StringUtils.isBlank(featureType)) {
            if ("msg".equals(featureType)) {
                notification = new NotificationCompat.Builder(this, "E4E")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.school_name) + " : ")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("BODY")))
                        .setContentText(extras.getString("BODY"));
            } else if ("DailyReport".equals(featureType)) {
                notification = new NotificationCompat.Builder(this, "E4E")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("TITLE")))
                        .setContentText(extras.getString("TITLE"));
            } else if ("ReportComment".equals(featureType)) {
                notification = new NotificationCompat.Builder(this, "E4E")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("TITLE")))
                        .setContentText(extras.getString("TITLE"));
            } else if ("Report".equals(featureType)) {
                notification = new NotificationCompat.Builder(this, "E4E")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("TITLE")))
                        .setContentText(extras.getString("TITLE"));
            } else if ("DailyReportComment".equals(featureType)) {
                notification = new NotificationCompat.Builder(this, "E4E")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Daily Report comment!"))
                        .setContentText("Daily Report comment!");
            } else if ("permissionNote".equals(featureType)){
                notification = new NotificationCompat.Builder(this, "E4E")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(extras.getString("TITLE"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("BODY")))
                        .setContentText(extras.getString("BODY"));
            } else if ("MedicalCare".equals(featureType)){

                // Built on channel "default", but setChannelId("E4E") below replaces it, so this
                // notification also posts on E4E.
                notification = new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.school_name) + " : " + extras.getString("TITLE"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("BODY")))
                        .setContentText(extras.getString("BODY"));
                // A title containing "incident" in any letter case, such as "Incident in class",
                // stores student_mood "sad". AppConfig.preferences must be non-null on this path.
                if(extras.getString("TITLE") != null && extras.getString("TITLE").toLowerCase().contains("incident"))
                    AppConfig.preferences.edit().putString("student_mood","sad").apply();
            } else {
                 notification = new NotificationCompat.Builder(this, "E4E")
                         .setSmallIcon(R.drawable.ic_launcher)
                         .setContentTitle(getResources().getString(R.string.school_name) + " : " + extras.getString("TITLE"))
                         .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("BODY")))
                         .setContentText(extras.getString("BODY"));
            }
        } else {
            // Reached only while featureType has never been set in this process, since it is
            // static, only ever assigned non-blank values, and never cleared.
            notification = new NotificationCompat.Builder(this, "E4E")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(extras.getString("TITLE"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("BODY")))
                    .setContentText(extras.getString("BODY"));
        }
        // The default sound is added only when the user's preference allows it.
        if (isSoundEnabled()) {
            notification.setSound(defaultSoundUri);
        }

        notification.setContentIntent(pendingIntent);
        notification.setAutoCancel(true);
        // Puts every notification on the "E4E" channel created above, whatever channel its builder
        // was given.
        notification.setChannelId("E4E");

        notificationManager.notify(notificationId, notification.build());
    }

    boolean isSoundEnabled() {
        // Sound is on when the key was never set.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppConfig.notificationSoundKey, true);
    }
}
