/*
 * Builds one ACTION_SEND intent, kept in a static field, and shows a custom dialog listing the
 * apps that can receive it. share puts the notice text on the intent and then chooses a file to
 * attach. The file is an existing one in the download directory, a bitmap saved through
 * StorageUtils, or an attachment fetched in two asynchronous steps: shareFromUrl gets a download
 * URL and downloadAndShare writes the file. Each route ends in showShareChooser, which reads the
 * static intent, so share must have built it first. When the user taps an entry, the extras and
 * type are adjusted for that package and the intent is launched.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.bridarix.com.e4e.adapters.IconArrayAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.notification.Attachment;
import app.bridarix.com.e4e.notification.NotificationMessage;

import com.bridarix.roboto.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This utility mainly deals with sharing content via different media.
 *
 */

public class ShareHelper {

    /**
     * Built by share, then queried and changed by showShareChooser and its click handler; each
     * call to share replaces it.
     */
    static Intent shareIntent;

    /**
     * Always returns false. Non-text MIME types need a file. fileName is looked up in the download
     * directory and reused if present. Otherwise an image is saved from bitmap, and any other type
     * is downloaded from the notice attachment at position. For a download, the chooser only
     * appears after the network calls finish.
     */
    public static boolean share(final Activity activity, String mime, final NotificationMessage notice, Bitmap bitmap, final String fileName, final int position) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        //add the notice's title and body, or only the signature when there is no notice
        if (notice != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, notice.getTitle() + "\n");
            shareIntent.putExtra(Intent.EXTRA_TEXT, notice.getBody() + "\n" + AppConfig.shareSignature);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\n" + AppConfig.shareSignature);
        }
        shareIntent.setType(mime);
        File file;
        String path;
        if (mime != AppConfig.textPlainMime) {

            path = AppConfig.downloadDirectory + "/" + fileName;
            file = new File(path);

            // When the file is missing, an image MIME saves bitmap under fileName and opens the
            // chooser with the returned path. Any other MIME starts the download chain, which
            // opens the chooser itself later.
            if (!file.exists()) {
                if (mime.equals(AppConfig.imageMime)) {
                    path = StorageUtils.saveBitmap(bitmap, fileName);
                    showShareChooser(activity, notice, path);
                } else {
                    //Download and save the file, then share it.
                    shareFromUrl(activity, notice, position);
                }
                file = new File(path);
            } else {
                showShareChooser(activity, notice, path);
            }


        } else {
            // The text MIME branch passes a null path, so no stream is attached and the choice of
            // packages follows the no-file rules in showShareChooser.
            showShareChooser(activity, notice, null);
        }


        return false;
    }

    public static void shareFromUrl(final Activity activity, final NotificationMessage notice, final int position) {
        // Appends the attachment name to the upload/download URL and sends AppConfig.accessToken
        // as the Authorization header. The response body is then used as the download URL. A
        // failed request gives a null result, so no download starts and no chooser opens.
        Ion.with(activity)
                .load(AppConfig.uploadDownloadAuthUrl + notice.getAttachmentsList().get(position).getName())
                .setHeader("Authorization", AppConfig.accessToken)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            //Begin download and share
                            downloadAndShare(activity, notice, position, result);

                        }
                    }
                });
    }

    public static void downloadAndShare(final Activity activity, final NotificationMessage notice, final int position, String url) {
        // Creates the download directory when it is missing, then names the target file after the
        // attachment's display name.
        File dir = new File(AppConfig.downloadDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File target = new File(AppConfig.downloadDirectory + "/" + notice.getAttachmentsList().get(position).getDisplayName());
        // Compares canonical paths so that a display name resolving outside the download
        // directory, such as one containing "../", is refused. In that case nothing is downloaded
        // and only an error is logged.
        if (!isInsideDirectory(dir, target)) {
            Log.e("Share Util", "Attachment name does not resolve inside the download directory");
            return;
        }

        // Ion writes the response to target and calls back with the file, or with null on failure.
        // Only a successful write opens the chooser.
        Ion.with(activity)
                .load(url)
                .write(target)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        if (file != null) {
                            //Show chooser by passing in file path
                            showShareChooser(activity, notice, file.getPath());
                        }
                    }
                });
    }

    public static void showShareChooser(final Activity activity, final NotificationMessage notice, final String path) {
        //Extract all activities in intent and show them in alert dialog
        final List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        List<String> packageNames = new ArrayList<String>();
        List<Drawable> packageIcons = new ArrayList<Drawable>();
        final List<ResolveInfo> allowedPackages = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : activities) {
            String affinity = info.activityInfo.taskAffinity;
            // Leaves out an activity whose task affinity is the package named in the condition
            // when there is no file path, or when the notice's attachment is a document type.
            // Otherwise it is listed. For example, a text-only share omits it, while a share with
            // an image attachment keeps it.
            if (!(path != null && (notice == null || notice.getAttachment() == null || !isDocumentType(notice.getAttachment()))) && affinity != null && affinity.equals("com.facebook.katana")) {
                Log.e("Share Util", "Cannot share text only on Facebook so don't show it as a share option");
            } else {
                allowedPackages.add(info);
                packageNames.add(info.loadLabel(activity.getPackageManager()).toString());
                packageIcons.add(info.loadIcon(activity.getPackageManager()));
            }

        }
        // Replacing the query result with the filtered list keeps positions aligned: dialog item
        // i, built from packageNames in the same order, matches activities.get(i) in the click
        // handler.
        activities.clear();
        activities.addAll(allowedPackages);
        IconArrayAdapter adapter = new IconArrayAdapter(activity, packageNames, packageIcons);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

//set the adapter with items and image resources.
        builder.setTitle("Share Via")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ResolveInfo resolveInfo = activities.get(i);
                        if (resolveInfo.activityInfo.packageName.equals("com.facebook.katana")) {
                            if (path != null) {
                                shareIntent.setType("image/*");

                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(path)));
                            }
                        } else if (resolveInfo.activityInfo.packageName.equals("com.twitter.android")) {

                            if (notice != null) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, notice.getTitle() + "\n" + notice.getBody() + "\n" + AppConfig.shareSignature);
                            }
                            if (path != null) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(path)));
                            }

                        } else if (resolveInfo.activityInfo.packageName.equals("com.whatsapp")) {
                            if (notice != null) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, notice.getTitle() + "\n" + notice.getBody() + "\n" + AppConfig.shareSignature);
                            }
                            if (path != null) {
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(path)));
                            }
                        } else if (resolveInfo.activityInfo.packageName.equals("com.instagram.android")) {
                            if (notice != null) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, notice.getTitle() + "\n" + notice.getBody() + "\n" + AppConfig.shareSignature);
                            }
                            if (path != null) {
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(path)));
                            }
                        } else {
                            // Any other package gets the body and signature, without the title.
                            // Every branch attaches the file through the FileProvider authority
                            // from resources whenever path is set.
                            if (notice != null) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, notice.getBody() + "\n" + AppConfig.shareSignature);
                            }
                            if (path != null) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(path)));
                            }
                        }

                        // setPackage limits the intent to the chosen app. From Marshmallow on it
                        // is started directly; earlier versions wrap it in a system chooser titled
                        // with R.string.share.
                        shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                        if (AppUtils.SdkCheck.isAtLeastMarshmallow()) {
                            activity.startActivity(shareIntent);
                        } else {
                            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
                        }
                    }
                });
        builder.create().show();
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // Adding the trailing separator stops a sibling with the same prefix from passing:
            // with base "/data/dl", the file "/data/dl2/x" would match without it. Canonical paths
            // resolve ".." and links, and an IOException counts as outside.
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isDocumentType(Attachment attachment) {
        // Calling equals on the literal makes a null type return false instead of throwing; any
        // type other than these five returns false.
        return "PDF".equals(attachment.getType())
                || "WORD".equals(attachment.getType())
                || "EXCEL".equals(attachment.getType())
                || "POWERPOINT".equals(attachment.getType())
                || "TXT".equals(attachment.getType());
    }
}
