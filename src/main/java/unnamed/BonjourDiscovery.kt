package unnamed

import android.content.Context
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.Rx2DnssdBindable

class BonjourDiscovery(
    context: Context
) {
    private val bindable = Rx2DnssdBindable(context)

    /**
     * Browses this service type in the local domain, then resolves each hit and queries its
     * records.
     */
    fun browseDevices(): vw<BonjourService> {
        return bindable.browse("_vstreamdeck._tcp", "local.")
            .g(bindable.resolve())
            .g(bindable.queryRecords())
            .H(yy0.b())
            .w(u1.a())
    }
}
