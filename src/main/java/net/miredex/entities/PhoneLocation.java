package net.miredex.entities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import net.miredex.utilities.Utilities;

/**
 * Gets one location fix from GPS or network, whichever answers first, and falls back to the last
 * known fix after a timeout.
 */
public class PhoneLocation {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	LocationManager locationManager;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	Timer timer;
	LocationResult locationResult;
	/**
	 * Whichever listener fires first stops the timer and both listeners, so the other provider
	 * reports nothing more.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// timer is set only after the listeners are registered, so a very early fix would
			// find it null.
			timer.cancel();
			locationResult.gotLocation(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locationListenerNetwork);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer.cancel();
			locationResult.gotLocation(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locationListenerGps);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Returns the current location from the phone. It may not get the location
	 * if the user has the phone set not to share or if there is any issue
	 * getting GPS/Network location.
	 * 
	 * @param context
	 *            The activity content.
	 * @param result
	 *            The location result.
	 * @return false if no location provider is enabled, true otherwise
	 */
	@SuppressWarnings("unused")
	public boolean getLocation(Context context, LocationResult result) {
        try {

            // calls gotLocation on the result when a location is found
            locationResult = result;
            // The manager is created once and reused on later calls.
            if (locationManager == null) {
                locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
            }

            // exceptions will be thrown if provider is not permitted.
            try {
                // If the check throws, the flag keeps the value from an earlier call, which is
                // false on the first call.
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                Utilities.LogMessage(ex);
            }
            try {
                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                Utilities.LogMessage(ex);
            }

            // don't start listeners if no provider is enabled
            if (!isGPSEnabled && !isNetworkEnabled)
                return false;

            if (isGPSEnabled) {
                // Distance 0 and time 0 ask for updates as soon as the provider has them.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0,
                        locationListenerGps);

            }
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,
                        locationListenerNetwork);

            }
            // A fresh Timer is made on every call; the previous one is cancelled first.
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            // fall back to the last known location after 20 seconds
            timer.schedule(new GetLastLocation(), 20000L);
        } catch (Exception e) {
            Utilities.LogMessage(e);
        }

        // Also true when an exception was caught above, even if no listener started.
        return true;
    }

    /**
     * Runs after 20000 ms with no live fix. It stops both listeners and reports the newer of the
     * two last known fixes, or null.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            // ends the timer's thread once this task is done
            timer.cancel();
            locationManager.removeUpdates(locationListenerGps);
            locationManager.removeUpdates(locationListenerNetwork);

            Location netLoc = null;
            Location gpsLoc = null;
            if (isGPSEnabled)
                gpsLoc = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (isNetworkEnabled)
                netLoc = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (gpsLoc != null && netLoc != null) {
                // Ties go to the network fix.
                if (gpsLoc.getTime() > netLoc.getTime())
                    locationResult.gotLocation(gpsLoc);
                else
                    locationResult.gotLocation(netLoc);

            } else if (gpsLoc != null)
                locationResult.gotLocation(gpsLoc);
            else if (netLoc != null)
                locationResult.gotLocation(netLoc);
            else
                locationResult.gotLocation(null);
        }
    }

}
