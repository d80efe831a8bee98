// Stand-in for the Baidu location SDK's client: takes fixes from Android's LocationManager (which
// a run sets, e.g. Robolectric's ShadowLocationManager), converts them to the coordinate type of
// the option (bd09ll / gcj02), adds city and address from the places data when asked, and hands
// them to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.standin.Places;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The Baidu SDK locates through its own service, but this stub only relays fixes from
     * Android's LocationManager, so a run that sets none gives the listeners nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        Location last = null;
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String p : providers) {
            try {
                // With scanSpan 0 this asks for continuous updates, while the Baidu SDK takes 0 to
                // mean a single fix.
                lm.requestLocationUpdates(p, Math.max(0, option.scanSpan), 0f, systemListener, Looper.getMainLooper());
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (Exception e) {
                // provider missing or permission not granted: no fixes from it
            }
        }
        if (last != null) {
            final Location first = last;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(first);
                    }
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            try {
                lm.removeUpdates(systemListener);
            } catch (Exception e) {
                // nothing registered
            }
        }
    }

    private void deliver(Location l) {
        if (!started || l == null) {
            return;
        }
        BDLocation bd = new BDLocation();
        // Only the GPS or network type is ever set, since a failed fix is never delivered here,
        // whereas the SDK reports failures with types such as TypeNetWorkException.
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(l.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());
        if ("bd09ll".equalsIgnoreCase(option.coorType)) {
            ll = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(ll).convert();
        } else if ("gcj02".equalsIgnoreCase(option.coorType)) {
            ll = CoordinateConverter.wgsToGcj(ll);
        }
        bd.setLatitude(ll.latitude);
        bd.setLongitude(ll.longitude);
        bd.setRadius(l.hasAccuracy() ? l.getAccuracy() : 0f);
        if (option.needAddress) {
            Places.Place p = Places.nearest(ll.latitude, ll.longitude, 50000);
            if (p != null) {
                bd.setCity(p.city);
                bd.setAddrStr(p.address);
            }
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bd);
        }
    }
}
