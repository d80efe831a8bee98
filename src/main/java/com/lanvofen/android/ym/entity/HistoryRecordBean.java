/*
 * Sport history entry that stores every value as text in the display formats noted beside each
 * field. So date uses slashes, while startTime and endTime use dashes followed by a clock time.
 */
package com.lanvofen.android.ym.entity;

/****************************************************
 * @logo 运动历史记录实体
 ****************************************************/
public class HistoryRecordBean {
    public String day;  //1
    public String time; //7:05
    public String date; //2016/3/30
    public String startTime;  //运动开始时间  2016-04-25 20:43:45
    public String endTime;     //运动结束时间  2016-04-25 20:43:45
    public String type;  //运动类型
    public String distance; //距离 35公里
    public String calorie; //消耗卡路里
    public String sportMinit; //运动分钟数
    public String circle;  //公转数
}
