/*
 * Broadcast receiver that tracks whether the active network is connected or connecting and tells
 * registered listeners only when that state changes. The constructor reads the initial state
 * without notifying; later broadcasts re-read it.
 */
package com.dalnoren.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;

public class NetworkStateReceiver extends BroadcastReceiver
{

    public interface ConnectivityListener
    {
        void onConnectivityChanged(boolean connected);
    }

    private ConnectivityManager connectivityManager;
    private boolean connected;
    /**
     * A set, so adding the same listener twice registers it once; notification order follows the
     * set's iteration order.
     */
    private HashSet<ConnectivityListener> listeners = new HashSet<>();

    public NetworkStateReceiver(Context context)
    {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        updateConnectionState();
    }

    private boolean updateConnectionState()
    {
        boolean wasConnected = connected;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // connected starts false, so a connected network at construction is recorded but not
        // reported.
        connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        return wasConnected != connected;
    }

    public void addListener(ConnectivityListener listener)
    {
        listeners.add(listener);
    }

    private void notifyListeners()
    {
        for(ConnectivityListener listener : listeners)
        {
            listener.onConnectivityChanged(connected);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts without extras are ignored and cause no re-read.
        if(intent != null && intent.getExtras() != null)
        {
            boolean stateChanged = updateConnectionState();
            if(stateChanged)
            {
                notifyListeners();
            }
        }
    }
}
