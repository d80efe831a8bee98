package com.lanvofen.speech.entity;

/**
 * 技能类型
 */
public enum DomainType {
    MAP,   //地图
    MUSIC, //音乐
    TELPHONE, //电话
    /**
     * OTHER covers every skill the three kinds above do not.
     */
    OTHER; //其他类型
}
