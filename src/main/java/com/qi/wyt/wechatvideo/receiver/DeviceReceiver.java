package com.qi.wyt.wechatvideo.receiver;

import android.app.admin.DeviceAdminReceiver;

/** The app's device-admin component, under which apps are allowed or disallowed to run. */
public class DeviceReceiver extends DeviceAdminReceiver {
}
