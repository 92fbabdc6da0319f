// Working replacement for rx2dnssd's Rx2DnssdBindable: browse, resolve and queryRecords handed on to JmDNS.
package com.github.druk.rx2dnssd

import android.content.Context
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceInfo
import javax.jmdns.ServiceListener

/**
 * JmDNS answers on the interface of the system property "rx2dnssd.address", by default the
 * loopback one, where the desktop stand-in advertises.
 */
class Rx2DnssdBindable(@Suppress("UNUSED_PARAMETER") context: Context) {

    /**
     * Each service of [regType] in [domain] as it comes and, with isLost set, as it goes.
     */
    fun browse(regType: String, domain: String): Flowable<BonjourService> =
        Flowable.create({ emitter ->
            val type = "$regType.$domain"
            val listener = object : ServiceListener {
                override fun serviceAdded(event: ServiceEvent) =
                    emitter.onNext(BonjourService(event.name, regType, domain))

                override fun serviceRemoved(event: ServiceEvent) =
                    emitter.onNext(BonjourService(event.name, regType, domain, isLost = true))

                override fun serviceResolved(event: ServiceEvent) = Unit
            }
            jmdns.addServiceListener(type, listener)
            emitter.setCancellable { jmdns.removeServiceListener(type, listener) }
        }, BackpressureStrategy.BUFFER)

    /**
     * Adds the host name, port and TXT records; a service that can't be resolved is left out.
     */
    fun resolve(): FlowableTransformer<BonjourService, BonjourService> =
        lookUp { service, info ->
            service.copy(
                hostname = info.server,
                port = info.port,
                txtRecords = info.propertyNames.toList().associateWith { info.getPropertyString(it) ?: "" }
            )
        }

    /**
     * Adds the IPv4 address; a service without one is left out.
     */
    fun queryRecords(): FlowableTransformer<BonjourService, BonjourService> =
        lookUp { service, info -> info.inet4Addresses.firstOrNull()?.let { service.copy(inet4Address = it) } }

    private fun lookUp(
        complete: (BonjourService, ServiceInfo) -> BonjourService?
    ): FlowableTransformer<BonjourService, BonjourService> = FlowableTransformer { services ->
        services.flatMapMaybe { service ->
            if (service.isLost) {
                Maybe.just(service)
            } else {
                Maybe.fromCallable<BonjourService> {
                    jmdns.getServiceInfo("${service.regType}.${service.domain}", service.serviceName, TIMEOUT_MS)
                        ?.let { complete(service, it) }
                }.subscribeOn(Schedulers.io())
            }
        }
    }

    private companion object {
        const val TIMEOUT_MS = 3000L

        /** One responder for the process, as the platform's one daemon serves every app. */
        val jmdns: JmDNS by lazy {
            // The constructor's context is never used, whereas rx2dnssd's bindable class uses it
            // to reach the platform's DNS-SD daemon.
            JmDNS.create(System.getProperty("rx2dnssd.address")?.let(InetAddress::getByName)
                ?: InetAddress.getLoopbackAddress())
        }
    }
}
