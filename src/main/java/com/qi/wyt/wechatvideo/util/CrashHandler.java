/*
 * Default uncaught-exception handler that keeps a persisted crash counter and shows a toast from a
 * helper thread. After a one-second wait it either schedules WechatActivity to relaunch through an
 * alarm or lets the app close, then calls exitApp. A null throwable is passed on to the previously
 * installed handler when there is one.
 */
package com.qi.wyt.wechatvideo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.qi.wyt.mingshi.service.UpdateService;
import com.qi.wyt.wechatvideo.activity.WechatActivity;
import com.qi.wyt.wechatvideo.base.WeChatVideoApp;
import com.qi.wyt.wechatvideo.service.GuardService;
import com.qi.wyt.wechatvideo.service.QrService;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private String restartHint = "即将重启.";
    private String errorHint = "很抱歉,程序出现异常,即将关闭.";
    private String toastText;
    private int crashCount;
    /**
     * Captured in the constructor, so it holds whatever handler was the default before
     * WeChatVideoApp installs this one.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    WeChatVideoApp app;

    public CrashHandler(WeChatVideoApp app) {
        this.app = app;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        if (!handleException(exception) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, exception);
        } else {
            try {
                // The one-second pause gives the toast thread time to show its message before the
                // process is killed.
                Thread.sleep(1000L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Every third crash in a row closes the app instead of restarting it
            if (crashCount % 3 != 0) {
                Intent intent = new Intent(this.app.getApplicationContext(),
                        WechatActivity.class);
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 for
                // this activity, so the new one replaces it.
                PendingIntent restartIntent = PendingIntent.getActivity(
                        app.getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) this.app.getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time without waking the device. The alarm fires one second
                // from now.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, restartIntent);
            }
            // The alarm is set before this call because exitApp kills the process.
            this.app.exitApp();
            this.app.getApplicationContext().stopService(new Intent(this.app.getApplicationContext(), GuardService.class));
            this.app.getApplicationContext().stopService(new Intent(this.app.getApplicationContext(), UpdateService.class));
            this.app.getApplicationContext().stopService(new Intent(this.app.getApplicationContext(), QrService.class));
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        ex.printStackTrace();
        // The count comes from preferences and is saved back, so it spans restarts: a stored 2
        // becomes 3, which picks the closing hint and skips the relaunch.
        this.crashCount = PrefsUtils.getExpTime();
        this.crashCount += 1;
        PrefsUtils.setExpTime(this.crashCount);
        if (this.crashCount % 3 == 0)
            this.toastText = this.errorHint;
        else
            this.toastText = this.restartHint;

        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on the thread that shows it; loop() then keeps this
                // helper thread alive so the toast can display.
                Looper.prepare();
                Toast.makeText(app.getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        return true;
    }

}
