/*
 * Plain update record: version number, url, md5 string and type.
 */
package com.qi.wyt.wechatvideo.bean;

public class UpdateInfo {
    public int version;
    public String url;
    public String md5;
    public String type;
}
