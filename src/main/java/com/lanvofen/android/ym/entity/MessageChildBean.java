/*
 * Top-level message entry with public version and time strings and matching accessors; it is a
 * separate type from MessageBean's inner class of the same name.
 */
package com.lanvofen.android.ym.entity;

public class MessageChildBean{
    public String messageVersion;
    public String messageTime;

    public String getMessageVersion() {
        return messageVersion;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }
}
