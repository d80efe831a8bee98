package com.lanvofen.android.ym.entity;

import org.litepal.crud.DataSupport;

/**
 * A chat message kept in the local database. direct 1 = sent, 2 = received; status 1 = ready,
 * 2 = to be fetched, 3 = failed; content is the remote address, localUrl the downloaded file.
 */
public class Chat extends DataSupport {
    private int chatType;
    private int direct;
    private String localUrl;
    private int status;
    private boolean acked;
    private boolean listened;
    private String content;

    public int getChatType() {
        return chatType;
    }

    public int getDirect() {
        return direct;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public String getContent() {
        return content;
    }
}
