/*
 * Holds a discovered service's identifier, IP addresses and port, all nullable.
 */
package com.valtenia.android.streamdeck.entity

data class ElgatoServiceEntity(
    var identifier: String?,
    var ip_addresses:List<String>?,
    var port:Int?
)
