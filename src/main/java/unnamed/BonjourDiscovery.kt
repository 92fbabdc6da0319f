/*
 * Finds devices that advertise the "_vstreamdeck._tcp" service in the "local." domain, resolving
 * each service and querying its records before emitting it. The work runs on the IO scheduler and
 * results arrive on the Android main thread.
 */
package unnamed

import android.content.Context
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.Rx2DnssdBindable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

typealias BonjourDiscover = BonjourDiscovery

class BonjourDiscovery(
    context: Context
) {
    private val bindable = Rx2DnssdBindable(context)

    fun browseDevices(): Flowable<BonjourService> {
        return bindable.browse("_vstreamdeck._tcp", "local.")
            .compose(bindable.resolve())
            .compose(bindable.queryRecords())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
