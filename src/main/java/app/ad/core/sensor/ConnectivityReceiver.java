package app.ad.core.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.ad.listener.MraidViewCallback;
import app.logging.Logger;

/**
 * Watches connectivity while an MRAID ad is on screen and keeps the state in {@link #connected}.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /** The ad the receiver was registered for. */
    public MraidViewCallback callback;
    public boolean connected = true;

    public ConnectivityReceiver(MraidViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        boolean now = network != null && network.isConnected();
        Logger.debug("ad connectivity: " + (now ? "connected" : "disconnected"));
        connected = now;
    }
}
