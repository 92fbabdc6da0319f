/*
 * Watches Wi-Fi connectivity and publishes it as an observable. WifiListener, while registered,
 * passes each connectivity broadcast to the OnWifiEventHandler it gets from Koin; OnWifiEventImpl
 * then asks WifiCheck whether the active network is a connected Wi-Fi network and pushes the
 * answer into its subject. Subscribers of observe() see only answers that differ from the one
 * before.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.koin.core.KoinComponent
import org.koin.core.get

interface WifiCheck {
    fun isConnected(context: Context): Boolean

    /**
     * By default check asks isConnected and adds nothing.
     */
    fun check(context: Context): Boolean = isConnected(context)
}

/**
 * Reads the platform's connectivity: connected through Wi-Fi or not.
 */
fun WifiCheck(): WifiCheck = object : WifiCheck {
    @Suppress("DEPRECATION")
    override fun isConnected(context: Context): Boolean {
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // No active network gives false, and so does a connected network of another type such as
        // mobile data.
        return network != null && network.isConnected && network.type == ConnectivityManager.TYPE_WIFI
    }
}

/**
 * Hears the platform's connectivity changes while registered and hands them to the OnWifiEvent handler.
 */
class WifiListener : BroadcastReceiver(), KoinComponent {
    @Suppress("DEPRECATION")
    fun register(context: Context) {
        // The receiver stays registered until unregister is called with the same context.
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregister(context: Context) {
        // The platform throws IllegalArgumentException for a receiver that is not registered, so
        // this must follow register.
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The handler is looked up on each broadcast, so it is whatever Koin holds at that moment.
        get<OnWifiEventHandler>().onWifiEvent(context)
    }
}

interface OnWifiEventHandler {
    fun onWifiEvent(context: Context)
}

interface OnWifiEventReceiver {
    fun onWifiStateChanged(connected: Boolean)
}

interface OnWifiEventProvider {
    fun observe(): Observable<Boolean>
}

interface OnWifiEvent : OnWifiEventHandler, OnWifiEventReceiver, OnWifiEventProvider

typealias WifiObservable = OnWifiEventProvider
typealias WifiStateSource = OnWifiEventProvider

/**
 * The Wi-Fi state: taken from the platform's connectivity on each event, handed out on each change.
 */
class OnWifiEventImpl : OnWifiEvent {
    /**
     * A PublishSubject keeps no past value, so a subscriber sees only events sent after it
     * subscribes.
     */
    private val states = PublishSubject.create<Boolean>()

    override fun onWifiEvent(context: Context) = onWifiStateChanged(WifiCheck().isConnected(context))

    override fun onWifiStateChanged(connected: Boolean) = states.onNext(connected)

    /**
     * Repeats are dropped per subscriber: true, true, false reaches it as true, false.
     */
    override fun observe(): Observable<Boolean> = states.distinctUntilChanged()
}
