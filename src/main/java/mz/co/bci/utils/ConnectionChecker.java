/*
 * Reports whether Wi-Fi or mobile data is connected. It queries the system ConnectivityManager on
 * every call and stores the results in static fields that no other code here reads. Any exception
 * while reading the network info makes it report offline.
 */
package mz.co.bci.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionChecker {
    private static  ConnectivityManager connectivityManager ;
    private static  NetworkInfo wifiInfo,mobileInfo;

    public ConnectionChecker() {
    }

    public static boolean checkConnectivity(Context context) {
        boolean connected;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        try {
        // When the device has no mobile network entry, only Wi-Fi is checked; a null Wi-Fi entry
        // throws and ends in the catch as not connected.
        if (mobileInfo != null){
            connected = (wifiInfo.isConnected() || mobileInfo.isConnected()) ? true : false;
        }else{
            connected = wifiInfo.isConnected() ? true : false;
        }
        } catch (Exception e) {
            connected = false;
            Log.i("ERROR", "FAULTY CONNECTION MANAGER", e);
        }
        return connected;
    }
}
