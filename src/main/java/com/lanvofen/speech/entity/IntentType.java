package com.lanvofen.speech.entity;

/**
 * 意图类型
 */
public enum IntentType {
    ROUTE,//路线
    POI, //搜索
    CALL, //拨号
    PLAY, //播放音乐
    /**
     * Catch-all for intents other than route, search, call or play.
     */
    OTHER; //其他
}
