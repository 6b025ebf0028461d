/*
 * Plain app record holding a type code, a package name and an rtime string that starts as 0.
 */
package com.qi.wyt.wechatvideo.bean;

public class ServerAppInfo {
    public int type;
    public String pkgName; // 包名
    public String rtime = "0";
}
