/*
 * Registers a caller-supplied callback for networks that offer internet access and removes it
 * again on demand.
 */
package app.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkMonitor(
    private val context: Context, private val networkCallback: ConnectivityManager.NetworkCallback
) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkRequest =
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()

    fun register() {
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    fun unregister() {
        // Removes the same callback object passed at construction, so it pairs with an earlier
        // register call.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
