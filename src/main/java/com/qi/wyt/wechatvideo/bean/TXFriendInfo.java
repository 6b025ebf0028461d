/*
 * Mutable bean of nine private fields, each exposed through a plain getter and setter. The
 * accessors do no validation and add no defaults beyond Java's own, so strings start as null and
 * imageid starts as 0.
 */
package com.qi.wyt.wechatvideo.bean;

public class TXFriendInfo {

    /**
     * The only primitive field, so it reads as 0 rather than null until set.
     */
    private int imageid;
    private String device_name;
    private String wechat_img;
    private String wechat_name;
    private String jieping;
    private String zhuapai;
    private String quanxian;
    private String host;
    private String unionid;

    public String getDevice_name() {
        return device_name;
    }

    public String getHost() {
        return host;
    }

    public int getImageid() {
        return imageid;
    }

    public String getJieping() {
        return jieping;
    }

    public String getQuanxian() {
        return quanxian;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getWechat_img() {
        return wechat_img;
    }

    public String getWechat_name() {
        return wechat_name;
    }

    public String getZhuapai() {
        return zhuapai;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setImageid(int imageid) {
        this.imageid = imageid;
    }

    public void setJieping(String jieping) {
        this.jieping = jieping;
    }

    public void setQuanxian(String quanxian) {
        this.quanxian = quanxian;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setWechat_img(String wechat_img) {
        this.wechat_img = wechat_img;
    }

    public void setWechat_name(String wechat_name) {
        this.wechat_name = wechat_name;
    }

    public void setZhuapai(String zhuapai) {
        this.zhuapai = zhuapai;
    }
}
