/*
 * Serializable so that it can travel as an Intent extra. Every field, the time included, is a
 * public string, and the setters only assign.
 */
package com.qi.wyt.wechatvideo.bean;

import java.io.Serializable;

/** A pushed command, broadcast to the app as an Intent extra. */
public class TXDataPoint implements Serializable {
    public String id;
    public String time;
    public String value;

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
