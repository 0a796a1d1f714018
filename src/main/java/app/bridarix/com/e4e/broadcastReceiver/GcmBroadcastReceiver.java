/*
 * Takes an incoming push broadcast, points its intent explicitly at GcmIntentService in this app's
 * package, and queues it as JobIntentService work. The service reads the message from the
 * forwarded intent, because the receiver does no processing of its own.
 */
package app.bridarix.com.e4e.broadcastReceiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.WakefulBroadcastReceiver;

import app.bridarix.com.e4e.service.GcmIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Job id 99 is passed on every call, and JobIntentService expects one fixed id per service
     * class, so any other enqueue for GcmIntentService must also use 99.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Enqueue the intent as work for the service.
        JobIntentService.enqueueWork(context, GcmIntentService.class, 99, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
