/*
 * Moves itself to the foreground as soon as it is created and asks to be recreated after being
 * killed, which keeps the process at foreground priority.
 */
package com.qi.wyt.wechatvideo.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.qi.minshi.R;

/** Keeps the app's process in the foreground with a notification. */
public class GuardService extends Service {
    private static final String CHANNEL = "guard";

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist from API 26, and from then on a foreground notification
        // needs one; creating a channel that already exists does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // startForeground needs a non-zero id, and IMPORTANCE_LOW shows the notification without
        // sound.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed, possibly with a
        // null intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
