// Stand-in for the Baidu location SDK's client: hands on to Android's LocationManager (GPS if the
// options allow it, and the network) and names each fix with Android's Geocoder. With no provider
// enabled it reports type 62 (no fix possible). Results reach the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener updates = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161, address(location));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        boolean started = false;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if ((option.openGps || !provider.equals(LocationManager.GPS_PROVIDER)) && manager.isProviderEnabled(provider)) {
                // The SDK takes a scan span under 1000 ms as a single fix only; here any span
                // keeps updates coming until stop(), with the span passed as the minimum time
                // between them.
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
                started = true;
            }
        }
        if (!started) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    deliver(62, null);
                }
            });
        }
    }

    public void stop() {
        manager.removeUpdates(updates);
    }

    private String address(Location location) {
        if (!option.needAddress) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }

    private void deliver(int type, String address) {
        BDLocation location = new BDLocation(type, address);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
