/*
 * Record for one app's entry, stamped with this device's serial when the object is built.
 */
package com.qi.wyt.wechatvideo.bean;

import com.qi.wyt.wechatvideo.util.SystemUtils;

public class AppInfo {
    public String pkgname;
    public String imgurl;
    public int rtime = 0;
    public String title;
    public String pkgstatus;
    public String sn = SystemUtils.getDeviceSerial();
}
