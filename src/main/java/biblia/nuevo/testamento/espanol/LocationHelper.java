package biblia.nuevo.testamento.espanol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * One location fix through the framework's LocationManager (network, else GPS, whichever is
 * on), handed over as a Play services LocationResult. The fused client needs a device
 * service that is not here.
 */
public class LocationHelper implements LocationListener {

    /**
     * One shared instance: each request replaces the callback, so only the latest caller gets
     * fixes.
     */
    private static LocationHelper instance;
    private LocationManager manager;
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocationResult(LocationResult result);
    }

    public static LocationHelper getInstance() {
        if (instance == null) instance = new LocationHelper();
        return instance;
    }

    // Callers hold the location permission
    @SuppressLint("MissingPermission")
    public void requestLocation(Context context, LocationCallback callback) {
        this.callback = callback;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network is preferred over GPS. With both off the callback is never called.
        final String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) return;
        // The last known fix answers at once; the fresh one follows
        final Location last = manager.getLastKnownLocation(provider);
        if (last != null) onLocationChanged(last);
        // The main looper delivers the fix on the UI thread, whatever thread asked.
        manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
    }

    public void stopLocation() {
        // Cancels a pending single update; manager is null only before the first request.
        if (manager != null) manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix arrives alone, as a one-element LocationResult.
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    // Needed below API 30, where these have no default
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
