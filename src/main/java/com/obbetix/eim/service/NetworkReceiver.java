/*
 * Reacts to connectivity broadcasts. Whenever an active network exists, it posts a
 * BT_NETWORK_CHANGED event on the default EventBus. When that network is a connected Wi-Fi or
 * mobile link, it also calls IMManager.initIm.
 */
package com.obbetix.eim.service;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obbetix.eim.event.PostEvent;
import com.obbetix.eim.manager.IMManager;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive#: " + intent.getAction());
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, for example when every link is down, nothing is posted and
        // initIm is not called.
        if (activeNetInfo != null) {
            EventBus.getDefault().post(new PostEvent(PostEvent.PostEventType.BT_NETWORK_CHANGED,null));
            if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
                if(activeNetInfo.isConnected()){
                    Log.d(TAG,"TYPE_WIFI# connected");
                    // The application context is passed because the receiver's own context is only
                    // valid while onReceive runs.
                    IMManager.getInstance().initIm(context.getApplicationContext());
                }
            }else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                if(activeNetInfo.isConnected()){
                    Log.d(TAG,"TYPE_MOBILE# connected");
                    IMManager.getInstance().initIm(context.getApplicationContext());
                }
            }
        }
    }
}
