/*
 * Row model for a list with three row kinds; type defaults to the binder kind and id to 0.
 */
package com.qi.wyt.wechatvideo.bean;

public class ListItemInfo {

    public static final int LISTITEM_TYPE_BINDER = 1;
    public static final int LISTITEM_TYPE_FRIEND = 2;
    public static final int LISTITEM_TYPE_ADD_FRIEND = 3;
    public long id = 0;
    public int type = LISTITEM_TYPE_BINDER;
    public String nick_name;
    public String head_url;

    ListItemInfo() {}
}
