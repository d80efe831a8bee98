/*
 * Carries one recognition outcome: a payload of caller-chosen type T plus the raw text, skill and
 * intent categories, a score, and two int identifiers. It only stores values set through its
 * setters and does no checks.
 */
package com.lanvofen.speech.entity;

public class SpeechResult<T> {

    private int appid;// 数据标示
    private int errorid;
    /**
     * Stays null until setData is called; the type T is fixed by whoever creates the result, for
     * example a NavBean or a PhoneBean.
     */
    private T data;
    private String rawTxt;
    private DomainType domainType;//技能类型
    /**
     * Defaults to 0.0 when never set; the class neither bounds nor interprets the value.
     */
    private double score;
    private IntentType intentType;  //意图类型

    public IntentType getIntentType() {
        return intentType;
    }

    public void setIntentType(IntentType intentType) {
        this.intentType = intentType;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public DomainType getDomainType() {
        return domainType;
    }

    public void setDomainType(DomainType domainType) {
        this.domainType = domainType;
    }

    public String getRawTxt() {
        return rawTxt;
    }

    public void setRawTxt(String rawTxt) {
        this.rawTxt = rawTxt;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getErrorid() {
        return errorid;
    }

    public void setErrorid(int errorid) {
        this.errorid = errorid;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
