/*
 * Hashes bytes with SHA-1 and formats each byte as two-digit lowercase hex, negative bytes
 * included.
 */
package unnamed

import java.security.MessageDigest
import java.util.Formatter

fun ByteArray.sha1Hex() = MessageDigest.getInstance("SHA-1")
    .digest(this).toHexString()

fun ByteArray.toHexString() = Formatter().run {
    forEach { b -> format("%02x", b) }
    toString()
}
