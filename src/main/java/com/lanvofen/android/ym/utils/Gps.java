/*
 * Singleton that, when first built, registers a GPS location listener with an 8-second minimum
 * interval and no distance filter, and also a satellite-status listener. The location listener
 * keeps the latest fix in location, and the status listener refills numSatelliteList on each
 * event. getLocation and getSatelliteCount read those two fields. closeLocation unregisters both
 * listeners and drops the manager. A counter-driven step, uploadData, appends tab-separated fix
 * rows to gpsSb, hands the buffer on and empties it every batch, and at its own interval triggers
 * the fail-data task.
 */
package com.lanvofen.android.ym.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanvofen.android.ym.db.GpsDBOper;
import com.lanvofen.android.quavator.App;
import com.lanvofen.commcenter.utils.CommCenterLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Gps {

    private final String TAG = "gps_info";
    private static Gps instance;
    private Location location = null;
    /**
     * Stays -1 until set once, in minutes since boot: an elapsedRealtime of 90,000 ms gives 1.5.
     */
    public float firstLocationTimeMin = -1;// 第一次成功获取GPS经纬度的时间点,单位分钟
    private LocationManager locationManager = null;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    Object mLock = new Object();
    static int  sameCount = 0;
    /**
     * Milliseconds between updates requested from the GPS provider; minDistance 0 means updates
     * are not filtered by movement.
     */
    private int minTime = 8000;
    private int minDistance = 0;
    private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();

    private LocationListener locationListener = new LocationListener() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onLocationChanged(Location newLocation) {
            StringBuilder sb = new StringBuilder();

            // A null fix clears location, and a non-null fix replaces it after the block below has
            // used the previous one.
            if(newLocation != null) {
                if(location != null) {
                    sb.append("Latitude:").append(location.getLatitude()).append("\t\n");
                    sb.append("Longitude:").append(location.getLongitude()).append("\t\n");
                    sb.append("Altitude:").append(location.getAltitude()).append("\t\n");
                    sb.append("Speed:").append(location.getSpeed()).append("\t\n");
                    sb.append("gpsTime:").append(location.getTime()).append("\t\n");
                    sb.append("getAccuracy:").append(location.getAccuracy()).append("\t\n");
                    sb.append("getBearing:").append(location.getBearing()).append("\t\n");
                    sb.append("writeTime:").append(sdf.format(new Date(System.currentTimeMillis()))).append("\t\n");
                    sb.append("-----------------------------------------------\n");
                    sb.append("Latitude:").append(newLocation.getLatitude()).append("\t\n");
                    sb.append("Longitude:").append(newLocation.getLongitude()).append("\t\n");
                    sb.append("Altitude:").append(newLocation.getAltitude()).append("\t\n");
                    sb.append("Speed:").append(newLocation.getSpeed()).append("\t\n");
                    sb.append("gpsTime:").append(newLocation.getTime()).append("\t\n");
                    sb.append("getAccuracy:").append(newLocation.getAccuracy()).append("\t\n");
                    sb.append("getBearing:").append(newLocation.getBearing()).append("\t\n");
                    sb.append("writeTime:").append(sdf.format(new Date(System.currentTimeMillis()))).append("\t\n");
                    sb.append("-----------------------------------------------\n");
                    // The check reads the previous fix, so the first callback never sets the time;
                    // the second can, and then only when that earlier fix had a positive latitude
                    // and a positive longitude.
                    if(firstLocationTimeMin == -1 && location.getLatitude() > 0 && location.getLongitude() >0)
                        firstLocationTimeMin = SystemClock.elapsedRealtime() / 1000.0F / 60.0F;
                    location = newLocation;
                } else {
                    location = newLocation;
                }
            } else {
                location = newLocation;
            }
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onProviderEnabled(String provider) {
            // Seeds location from the provider's last known fix, which can be null.
            location = locationManager.getLastKnownLocation(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Passing null asks the framework to allocate a fresh GpsStatus on each event.
            updateGpsStatus(event, locationManager.getGpsStatus(null));
        }
    };

    /**
     * The Context is used only on the first call; later calls return the same instance whatever
     * they pass, and that includes an instance already shut down by closeLocation.
     */
    public static Gps getInstance(Context context) {
        if(instance == null)
            instance = new Gps(context);
        return instance;
    }

    private Gps(Context context) {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Seeds location so getLocation has a value before the first callback; it is null when the
        // provider has no last fix.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Without a Looper argument, the calling thread must have a Looper, and callbacks arrive
        // on that thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
        // Keeps numSatelliteList filled, so the fix rows carry the satellite count.
        locationManager.addGpsStatusListener(gpsStatusListener);
    }

    /**
     * 判断GPS是否打开
     * @return true表示开启
     */
    private boolean isGPSOPen(Context context) {
        boolean gps = false;
        if (locationManager != null) {
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return gps;
    }

    /**
     * GPS状态监听
     * @param event
     * @return
     */
    private int updateGpsStatus(int event, GpsStatus status) {
        // Clearing first means any event other than a satellite-status event, or a null status,
        // leaves the count at 0.
        numSatelliteList.clear();
        if (status == null)
            return numSatelliteList.size();
        else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> it = status.getSatellites().iterator();
            int count = 0;
            while (it.hasNext() && count <= maxSatellites) {
                GpsSatellite s = it.next();
                numSatelliteList.add(s);
                count++;
            }
        }
        return numSatelliteList.size();
    }

    public Location getLocation() {
        return location;
    }

    public int getSatelliteCount() {
        return numSatelliteList.size();
    }

    /**
     * After this the manager reference is null, so a second call does nothing, and getInstance
     * keeps returning this closed object.
     */
    public void closeLocation() {
        if(locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager = null;
        }
    }

	/**
	 * uploadCount starts at 1 and gpsAddUnit is 1, so each call appends one row; the count reaches
	 * 60 after 59 calls, the buffer is flushed and the count goes back to 1, giving a batch every
	 * 59 calls. The second counter triggers the fail-data task every 5 calls once isGpsFailData is
	 * true, otherwise every 147 calls (60*2+27). The task is skipped when a flush just happened,
	 * but the counter is reset anyway.
	 */
	private void uploadData() {
        uploadCount ++;
        if(uploadCount%gpsAddUnit==0) {
            addGPSData(gpsSb);
        }
        if(uploadCount>=gpsUploadUnit) {
            startUploadData();
            uploadCount = 1;
        }

        uploadFailPositionCount++;
        if(isGpsFailData==true) {
            if(uploadFailPositionCount%5==0) {
                if (uploadCount != 1) {
                    uploadFialGPSData();
                    Log.d(TAG, "isGpsFailData == true+++++++++++++++++++++");
                }
                uploadFailPositionCount = 0;
            }
        }else{
            if(uploadFailPositionCount%(gpsUploadUnit*2+27)==0) {
                if (uploadCount != 1) {
                    uploadFialGPSData();
                    CommCenterLog.d(TAG, "isGpsFailData == false+++++++++++++++++++++");
                }
                uploadFailPositionCount = 0;
            }
        }
    }

    /**
     * Emptying after hand-off makes the next batch start with no rows from the previous one.
     */
    private void startUploadData() {
        uploadGPSData(gpsSb);
        if (!TextUtils.isEmpty(gpsSb)) {
            gpsSb.delete(0, gpsSb.length());
        }
    }

    /**
     * Appends nothing when there is no fix. A row holds fix date, fix time, altitude, longitude,
     * latitude, speed in km/h (10 m/s becomes 36.0), bearing, write date, write time, accuracy and
     * satellite count, with tabs between fields and CRLF at the end.
     */
    private void addGPSData(StringBuffer sb) {
        Location location = getLocation();
        int satellite = getSatelliteCount();
        if(location != null) {
            String[] t = sdf.format(new Date(location.getTime())).split(" ");
            sb.append(t[0]).append("\t");
            sb.append(t[1]).append("\t");
            sb.append(location.getAltitude()).append("\t");
            sb.append(location.getLongitude()).append("\t");
            sb.append(location.getLatitude()).append("\t");
            sb.append(location.getSpeed()*3.6).append("\t");
            sb.append(location.getBearing()).append("\t");
            String[] t2 = sdf.format(new Date(System.currentTimeMillis())).split(" ");
            sb.append(t2[0]).append("\t");
            sb.append(t2[1]).append("\t");
            sb.append(location.getAccuracy()).append("\t");
            sb.append(satellite).append("\r\n");
        }
    }

    int gpsAddUnit = 1;// gps数据写入缓存的计数间隔
    int gpsUploadUnit = 60;// gps数据上传的计数间隔
    int uploadCount = 1;
    StringBuffer gpsSb = new StringBuffer();
    Random random = new Random();
    /**
     * The single space in this pattern is what the split in addGPSData relies on to get the date
     * into t[0] and the time into t[1]; a pattern without a space would make t[1] throw.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
    private void uploadGPSData(StringBuffer sb) {
        if(!TextUtils.isEmpty(sb.toString())) {
            StringBuffer temp = new StringBuffer();
            temp.delete(0,temp.length());
            temp.append(sb.toString());
        }
    }

    boolean uploadPostitionFirst = true;
    int uploadFailPositionCount = 0;

    /**
     * A positive insert result sets isGpsFailData, which shortens the fail-data interval in
     * uploadData from 147 calls to 5.
     */
    private void saveGpsData(StringBuffer sb) {
        int result = GpsDBOper.getInstance(App.self()).insert(sb.toString());
        if (result > 0) {
            isGpsFailData = true;
        }
        CommCenterLog.d("GPS", "gps-----------------" + result + "--------------------fail");
        CommCenterLog.d("GPS", sb.toString());
        CommCenterLog.d("GPS", "-------------------------------------");
    }

    private boolean isGpsFailData = false;
    /**
     * Each call starts a new thread, which logs the start message.
     */
    private void uploadFialGPSData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommCenterLog.d("GPS", "startUploadFailGPSData");
            }
        }).start();
    }

}
