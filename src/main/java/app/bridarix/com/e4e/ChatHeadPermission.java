/*
 * Asks for the draw-over-other-apps permission and then either shows a chat head or falls back to
 * a notification. On API 23 and above, onCreate opens the system overlay settings for this package
 * with request code 100, and the answer arrives in onActivityResult, which checks whether the
 * permission is now granted. When it is, an already shown chat head is told about a new message by
 * local broadcast, and otherwise ChatHeadService is started. When it is not, the BODY extra is
 * posted as a notification that opens MainActivity on the chat.
 */
package app.bridarix.com.e4e;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.service.ChatHeadService;

import com.bridarix.roboto.R;

public class ChatHeadPermission extends AppCompatActivity {

    private LocalBroadcastManager localBroadcastManager;
    private Bundle extras;
    private NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_head_permission);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        extras = getIntent().getExtras();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Below API 23 no settings screen is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's result code is not used; whether overlays are allowed is read
        // again with canDrawOverlays.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    // While AppConfig.chatHeadShown is set, a local broadcast with this action is sent
                    // instead of starting ChatHeadService again.
                    if (AppConfig.chatHeadShown) {
                        Intent intent = new Intent("com.bridarix.app.NEW_MESSAGE_CHAT_HEAD");
                        localBroadcastManager.sendBroadcast(intent);
                    } else {
                        startService(new Intent(this, ChatHeadService.class));
                    }
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("OPEN", "chat");
                    // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 for
                    // the same target, so a tap carries this OPEN extra.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this).
                            setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getResources().getString(R.string.school_name) + " : ")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("BODY")))
                            .setContentText(extras.getString("BODY"));
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);
                    // Posting with id 1 replaces any notification this app already shows under id
                    // 1.
                    notificationManager.notify(1, builder.build());
                }
            }
        }
        // Runs for every request code, so the activity closes once the settings screen returns.
        finish();
    }
}
