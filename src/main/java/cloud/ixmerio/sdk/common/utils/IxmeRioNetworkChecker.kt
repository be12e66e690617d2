/*
 * Reports the transport type of the device's active network (Wi-Fi, cellular, Ethernet or none)
 * and pushes changes of the default network into a shared LiveData. getConnectedType reads the
 * active network's capabilities, and isConnect and isConnectWifi reduce that result to booleans.
 * registerDefaultNetworkCallback installs one callback held in the companion and replaces any
 * earlier one. A link-property change runs a debounced refresh, and a lost network publishes NONE,
 * both only when the context is a LifecycleOwner that is not destroyed. unregisterNetworkCallback
 * removes that callback and clears the task, so both calls share this process-wide state.
 */
package cloud.ixmerio.sdk.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.common.extension.debounce
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IxmeRioNetworkChecker {
    companion object {

        /**
         * Shared by every caller; IxmeRioStaticLiveData drops values set while it has no active
         * observer, so updates arriving before anyone observes are not kept.
         */
        val networkTypeLiveData = IxmeRioStaticLiveData<IxmeRioNetworkType>()
        /**
         * Only one registration exists at a time, because a new registration first unregisters the
         * callback stored here.
         */
        private var callback: ConnectivityManager.NetworkCallback? = null
        /**
         * Stays null when the registering context is not a LifecycleOwner, and then link-property
         * changes publish nothing.
         */
        private var networkTask : ((Unit) -> Unit)? = null
        /**
         * Returns null when the service, the active network or its capabilities are missing, and
         * NONE when a network exists but has none of the three checked transports. The checks run
         * in order, so a network reporting both Wi-Fi and cellular transports yields WIFI.
         */
        internal fun getConnectedType(context: Context): IxmeRioNetworkType? {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
            val activeNetwork = connectivityManager.activeNetwork ?: return null
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return null

            return when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    IxmeRioNetworkType.WIFI
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    IxmeRioNetworkType.CELLULAR
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    IxmeRioNetworkType.ETHERNET
                }
                else -> {
                    IxmeRioNetworkType.NONE
                }
            }
        }

        fun isConnect(context: Context): Boolean {
            // A null type, meaning no active network or the state could not be read, counts as not
            // connected here and in isConnectWifi.
            val networkType = getConnectedType(context) ?: return false
            return networkType != IxmeRioNetworkType.NONE
        }

        fun isConnectWifi(context: Context): Boolean {
            val networkType = getConnectedType(context) ?: return false
            return networkType == IxmeRioNetworkType.WIFI
        }

        fun registerDefaultNetworkCallback(context: Context) {
            // If the cast fails nothing happens, and any earlier callback stays registered.
            context.getSystemService(Context.CONNECTIVITY_SERVICE).run {
                this as? ConnectivityManager
            }?.also { connectivityManager ->

                // Debounced refresh of the network type; only available when the context has a lifecycle
                networkTask = (context as? LifecycleOwner)?.let { lifecycleOwner ->
                    debounce(500L, lifecycleOwner.lifecycleScope) { _: Unit ->
                        if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                            // Publishing is launched on the main dispatcher because setValue on
                            // LiveData must run on the main thread.
                            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                // A null type is not published, so the last value stays in place;
                                // only onLost sets NONE.
                                getConnectedType(context)?.let {
                                   networkTypeLiveData.value = it
                                }
                            }
                        }
                    }
                }
                // The previous callback is unregistered before it is replaced, so repeated
                // registration does not leave a stale callback with the system.
                callback?.run {
                    connectivityManager.unregisterNetworkCallback(this)
                }

                callback = object : ConnectivityManager.NetworkCallback() {
                    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties)
                        // Reads networkTask when the callback fires, so after unregistration
                        // clears it, late events do nothing.
                        networkTask?.invoke(Unit)
                    }
                    override fun onLost(network: Network) {
                        super.onLost(network)
                        (context as? LifecycleOwner)?.let { lifeCycle ->
                            if(lifeCycle.lifecycle.currentState != Lifecycle.State.DESTROYED){
                                // NONE is set at once, without the debounce or a capability check.
                                lifeCycle.lifecycleScope.launch(Dispatchers.Main) {
                                    networkTypeLiveData.value = IxmeRioNetworkType.NONE
                                }
                            }
                        }

                    }
                }
                // Registered only after networkTask and callback are assigned, so the first events
                // already see the new task.
                callback?.run {
                    connectivityManager.registerDefaultNetworkCallback(this)
                }


            }
        }

        /**
         * Does nothing when no callback is stored; otherwise it unregisters it and clears both
         * fields so a later registration starts fresh.
         */
        fun unregisterNetworkCallback(context: Context){
            context.getSystemService(Context.CONNECTIVITY_SERVICE).run {
                this as? ConnectivityManager
            }?.also { connectivityManager ->
                callback ?: return@also
                callback?.run {
                    connectivityManager.unregisterNetworkCallback(this)
                    networkTask = null
                    callback = null
                }
            }
        }
    }
}
