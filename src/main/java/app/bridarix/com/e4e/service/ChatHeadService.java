/*
 * Foreground service that shows a draggable floating chat bubble with the selected student's chat
 * count and opens the chat screen when tapped. onStartCommand builds the bubble once, registers a
 * local receiver that refreshes the count, and sets AppConfig.chatHeadShown. Tapping the bubble,
 * or dismissing it through the floating-view library, stops the service. onDestroy then removes
 * the view, clears the flag and unregisters the receiver.
 */
package app.bridarix.com.e4e.service;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.MainActivity;
import app.bridarix.com.e4e.config.AppConfig;

import com.bridarix.roboto.R;

import java.lang.ref.WeakReference;

public class ChatHeadService extends Service implements FloatingViewListener {


    /**
     * Holds the service only through a weak reference, so a bound client that keeps this binder
     * does not by itself keep the service object reachable.
     */
    public static class LocalBinder extends Binder {
        private final  WeakReference<ChatHeadService> serviceRef;

        LocalBinder(final ChatHeadService service) {
            serviceRef = new WeakReference<>(service);
        }

    }

    private IBinder binder;
    private Context hostContext;
    private FloatingViewManager chatHead;
    private BroadcastReceiver receiver;
    private TextView countView;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A repeated start while the bubble exists changes nothing, so one service instance adds
        // at most one bubble.
        if (chatHead!=null) {
            return START_STICKY;
        }

        AppConfig.chatHeadShown=true;

        hostContext = this;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (countView!=null) {
                    // The count is re-read from AppConfig.currentStudent on every broadcast. It is
                    // not taken from the intent.
                    countView.setText(Integer.toString(AppConfig.currentStudent.getChatCount()));
                }
            }
        };

        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // inside this app with this action update the count.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.bridarix.app.NEW_MESSAGE_CHAT_HEAD"));

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // binder is created only here, so onBind returns null for a bind that arrives before the
        // first start command.
        binder = new LocalBinder(this);

        final RelativeLayout chatHeadView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.widget_chathead, null, false);
        countView = (TextView) chatHeadView.findViewById(R.id.textView);
        // AppConfig.currentStudent must be set before the service starts, since both this line and
        // the receiver dereference it.
        countView.setText(Integer.toString(AppConfig.currentStudent.getChatCount()));

        chatHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostContext, MainActivity.class);
                // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
                // stopSelf then leads to onDestroy, which removes the bubble.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("OPEN", "chat");
                startActivity(intent);
                stopSelf();
            }
        });
        chatHead = new FloatingViewManager(this, this);
        chatHead.setFixedTrashIconImage(R.drawable.bubble_trash_background);
        chatHead.setActionTrashIconImage (R.drawable.bubble_trash_background);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        options.shape = 1;
        // Converts 16 density-independent pixels to pixels; for example, density 2.0 gives a
        // 32-pixel margin.
        options.overMargin = (int) (16 * metrics.density);
        chatHead.addViewToWindow(chatHeadView, options);

        // Runs the service in the foreground with an ongoing notification. START_REDELIVER_INTENT
        // asks the system to restart the service with the last intent if it is killed.
        startForeground(9083150, buildNotification());
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        teardown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onFinishFloatingView() {
        stopSelf();
    }

    /**
     * The null checks let this run even when onStartCommand never built the bubble or the
     * receiver.
     */
    private void teardown() {
        if (chatHead!= null) {
            chatHead.removeAllViewToWindow();
            chatHead = null;
        }

        AppConfig.chatHeadShown=false;

        if (receiver!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

    }

    private Notification buildNotification() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("Start chat setion");
        builder.setContentText("");
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity and
        // updates its extras on each build.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }
}
