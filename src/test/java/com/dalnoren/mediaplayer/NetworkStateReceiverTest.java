/*
 * Checks that NetworkStateReceiver reports only changes of connectivity. With no active network it
 * gets a broadcast without the noConnectivity extra, then the same broadcast with it twice, and
 * the listener must have heard exactly one false.
 */
package com.dalnoren.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void listenersHearOnlyTransitions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkStateReceiver receiver = new NetworkStateReceiver(context);
        List<Boolean> heard = new ArrayList<>();
        receiver.addListener(heard::add);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true);

        // From here on the manager reports no active network for every broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(context, change);
        receiver.onReceive(context, change);
        // The plain broadcast produced no call, and the repeated noConnectivity broadcast was
        // dropped as no change.
        assertEquals(List.of(false), heard);
    }
}
