/*
 * A bound service with no work of its own: binding returns a HideNotifBinder whose getService
 * hands the caller this service instance directly, so only in-process clients can use it.
 */
package com.qi.wyt.wechatvideo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class HideNotifService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new HideNotifBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class HideNotifBinder extends Binder {
        public HideNotifService getService(){
            return HideNotifService.this;
        }
    }
}
