/*
 * Small helpers that build an implicit intent from a uri scheme and start it. None checks first
 * that some app can handle it, so startActivity may throw ActivityNotFoundException.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static void callNumber(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in; it places no call and needs no
        // call permission.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The arguments come longitude first, but the geo uri puts latitude first: openMap(ctx, 31.2,
     * 30.0) opens "geo:30.0,31.2?q=30.0,31.2".
     */
    public static void openMap(Context context, double longitude, double latitude) {
        openUrl(context, "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
    }

    public static void sendEmail(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
}
