/*
 * Reports the type of the active network when the device is connected, and -1 when there is no
 * active network or it is not connected.
 */
package com.fenrivex.sannidhanam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * 
 * Network status check used by MainActivity before the stream is played
 * 
 */
public class NetworkUtil {

    // no network type has this value
    public static final int TYPE_NOT_CONNECTED = -1;

    // type of the active network when it is connected, else TYPE_NOT_CONNECTED
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null result means there is no default network; one that is present but not connected
        // also gives TYPE_NOT_CONNECTED.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType();
        }
        return TYPE_NOT_CONNECTED;
    }
}
