/*
 * Reports the device's connectivity state through the platform ConnectivityManager and the
 * airplane-mode setting, and can switch mobile data by calling a hidden platform method through
 * reflection. Every method is static and stateless, and fetches the ConnectivityManager from the
 * Context it is given on each call, so nothing is cached or shared between calls. The two status
 * checks branch on API level. From Marshmallow up they read the NetworkCapabilities of the active
 * network, and below that they use the older NetworkInfo. isConnectingToInternet accepts only
 * cellular or Wi-Fi, while isOnline also accepts Ethernet and Bluetooth transports.
 */
package com.jd.registration.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.jd.registration.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";


    /**
     * Every reflective failure is passed up as a checked exception rather than caught, so callers
     * must handle each of the five declared types; the enabled flag goes straight to the hidden
     * method.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled)
            throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {

        // relies on a hidden platform method reached through reflection
        LogUtil.w(TAG, "in showCustNetworkDialog(). This method"
                + "may not work in future!");

        final ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Looking up the runtime class by name gives the concrete ConnectivityManager class, and
        // getDeclaredField searches only fields declared on that exact class, not inherited ones.
        final Class conmanClass = Class.forName(conman.getClass().getName());

        final Field iConnectivityManagerField = conmanClass
                .getDeclaredField("mService");
        // setAccessible must run before get, or reading the private field throws
        // IllegalAccessException.
        iConnectivityManagerField.setAccessible(true);

        final Object iConnectivityManager = iConnectivityManagerField.get(conman);

        // The search now moves to the concrete class of the object held in mService, because the
        // method is looked up there rather than on ConnectivityManager.
        final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());

        // Boolean.TYPE matches a primitive boolean parameter; looking it up with Boolean.class
        // would not match and would throw NoSuchMethodException.
        final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

        setMobileDataEnabledMethod.setAccessible(true);
        // If the invoked method itself throws, invoke wraps that exception in
        // InvocationTargetException.
        setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
    } // metodo setMobileDataEnabled

    /**
     * Returns true only when the active network uses cellular or Wi-Fi; no active network, or any
     * other transport, gives false. Example: an Ethernet-only network returns false here but true
     * from isOnline.
     */
    @SuppressWarnings({"deprecation"})
    public static boolean isConnectingToInternet(Context context) {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The capabilities object is null-checked below, so having no usable active network
            // leads to the false branch.
            @SuppressLint("MissingPermission")
            NetworkCapabilities activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (activeNetwork != null) {

                // The warning is logged for every non-null active network, before any transport is
                // tested.
                LogUtil.w(TAG, "in isConnectingToInternet. strange thing! Looks like there's some other kind of network except mobile and wifi");
                // connected to the internet
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    // connected to mobile data
                    return true;
                } else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    // connected to WIFI
                    return true;
                } else {
                    // neither mobile data nor WIFI
                    return false;
                }

            } else {
                // not connected to the internet
                return false;
            }

        } else {
            // do something for below marshmallow devices
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Below API 23 only the legacy type decides: TYPE_MOBILE or TYPE_WIFI give true and
            // anything else false; unlike isOnline, connection state is not checked here.
            if (activeNetworkInfo != null) {
                LogUtil.w(TAG, "in isConnectingToInternet. strange thing! Looks like there's some other kind of network except mobile and wifi");
                // connected to the internet
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // connected to mobile data
                    return true;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // connected to WIFI
                    return true;
                } else {
                    // neither mobile data nor WIFI
                    return false;
                }

            } else {
                // not connected to the internet
                return false;
            }

        }
    }

    /**
     * From Marshmallow up, true when the active network has Wi-Fi, cellular, Ethernet or Bluetooth
     * transport; on older devices, true when the active NetworkInfo reports connected, whatever
     * its type.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Network network = connectivityManager.getActiveNetwork();

            // Returning early means capabilities are never requested when there is no active
            // network.
            if (network == null) {
                return false;
            }
            NetworkCapabilities nwCapabilities =
                    connectivityManager.getNetworkCapabilities(network);
            // The null test short-circuits before hasTransport, so missing capabilities yield
            // false instead of a NullPointerException.
            return nwCapabilities != null && (
                    //check if it has these transport
                    nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        } else {
            final NetworkInfo activeNetwork =
                    connectivityManager.getActiveNetworkInfo();
            // The legacy path tests isConnected rather than the type, so a network that is still
            // connecting counts as offline.
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }


    /**
     * Falls back to 0 when the setting is absent, so a missing value reads as off; any non-zero
     * value counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
} // class
