/*
 * Groups message entries under a week label. The nested MessageChildBean is a non-static inner
 * class with private fields and is distinct from the top-level MessageChildBean. Inside this file
 * the name resolves to the inner class, so creating one needs an enclosing MessageBean instance.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class MessageBean {
    public String week;
    public List<MessageChildBean> childBean;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public class MessageChildBean{
        private String messageVersion;
        private String messageTime;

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


}
