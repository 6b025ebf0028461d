/*
 * Wraps one message object. The nested fields have only getters and keep their defaults, null or
 * 0, unless they are filled.
 */
package com.qi.wyt.wechatvideo.bean;

/** A push message's data: the command id, the time it was sent (ms) and its value. */
public class HuaweiPushBean {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public static class Message {
        private String id;
        private long time;
        private String value;

        public String getId() {
            return id;
        }

        public long getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }
    }
}
