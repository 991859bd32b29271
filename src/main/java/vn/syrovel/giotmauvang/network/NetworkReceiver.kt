package vn.syrovel.giotmauvang.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION: tells listener the state of the active
 * network on every change.
 */
@Suppress("DEPRECATION")
class NetworkReceiver(private val listener: INetworkChange, context: Context) : BroadcastReceiver() {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onReceive(context: Context, intent: Intent) {
        val network = connectivity.activeNetworkInfo
        listener.onNetworkChange(network?.isConnected == true, network?.type ?: -1)
    }
}
