/*
 * Sport detail record: an sn and rowKey plus a Serializable HomeSpecialInfoBean carrying summary
 * figures and a list of CicleInfoBean segments. Many values appear twice, as a raw string and a
 * ...Format string, and nothing here keeps each pair in step. Only the two nested classes
 * implement Serializable; the outer HomeSpecialBean does not.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeSpecialBean {

    public HomeSpecialInfoBean info;
    public String sn;
    public String rowKey;

    public static class HomeSpecialInfoBean implements Serializable{
        private static final long serialVersionUID = 1L;
        public String startTime;   //开始时间
        public String endTime;      //结束时间
        public String sportMinit;    //运动分钟数
        /**
         * type is an int here, while HistoryRecordBean keeps its sport type as a String.
         */
        public int type;   //运动类型
        public String distance;    //距离
        public String distanceFormat;    //距离
        public String upDistance;   //上升距离
        public String downDistance;    //下降距离
        public String time; //用时 7:05
        public String maxSpeed; //最速配速
        /**
         * Both the kilometre and mile forms of the fastest pace are stored as separate strings,
         * not computed from maxSpeed.
         */
        public String maxSpeedFormatKM; //最速配速 公里
        public String maxSpeedFormatHM; //最速配速 英里
        public String averageSpeed;    //平均速度
        public String minHight;      //最低点高度
        public String averageHight; //平均海拔
        public String maxHight;    //最高点
        public String stepRate;     //步频
        public String stepPerDis;   //步幅
        public String averagePace;  //平均配速
        public String averagePaceFormat;  //平均配速
        public String averageHeartRate;  //平均心率
        public String maxHeartRate;  //最大心率
        public String sportMinitFormat;
        public String calorie;
        public String calorieFormat;
        public String circle; //公转数
        /**
         * The list is created empty, so it is non-null after construction and can be appended to
         * at once.
         */
        public List<CicleInfoBean> cicleInfoList = new ArrayList<CicleInfoBean>();
    }

    public static class CicleInfoBean implements Serializable{
        private static final long serialVersionUID = 1L;
        public String startTime;
        public String endTime;
        public String speed;
        public String speedFormat;
        public String stepNum;
        public String distance;  //距离
        /**
         * The sleep and wake minute fields share this segment type with the speed, step and
         * distance fields.
         */
        public String sleepMinit;
        public String wakeMinit;
        public String deepSleepMinit;

    }
}
