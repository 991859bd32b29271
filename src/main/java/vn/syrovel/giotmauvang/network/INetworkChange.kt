package vn.syrovel.giotmauvang.network

interface INetworkChange {
    /**
     * typeNetwork is a ConnectivityManager.TYPE_* value, -1 with no active network.
     */
    fun onNetworkChange(isConnected: Boolean, typeNetwork: Int)
}
