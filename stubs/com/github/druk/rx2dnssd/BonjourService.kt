// Stand-in for rx2dnssd's BonjourService: one service found over Bonjour, as the JmDNS replacement reports it.
package com.github.druk.rx2dnssd

import java.net.Inet4Address

/**
 * Has no IPv6 address, unlike rx2dnssd's BonjourService.
 */
data class BonjourService(
    val serviceName: String,
    val regType: String,
    val domain: String,
    /** The service went away (browse reports it once more with this set). */
    val isLost: Boolean = false,
    /** Set by resolve. */
    val hostname: String? = null,
    val port: Int = 0,
    val txtRecords: Map<String, String> = emptyMap(),
    /** Set by queryRecords. */
    val inet4Address: Inet4Address? = null
)
