// Stand-in for Huawei push kit's HmsMessageService (com.huawei.hms.push), not served by any registry: a plain base service with empty hooks.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /**
     * Nothing calls these hooks here; HMS delivers pushes to them.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
