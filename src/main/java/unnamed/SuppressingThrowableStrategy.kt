/*
 * Attaches one throwable to another as suppressed, using Throwable.addSuppressed on API 19 and
 * later and the parent implementation otherwise. The SDK level is read once by reflection, and an
 * unreadable or non-positive level counts as new enough.
 */
package unnamed

import android.os.Build

open class SuppressingThrowableStrategy : PlatformImplementations() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private fun isSdkAtLeast(version: Int): Boolean =
        SdkVersion.sdkInt?.let {
            it >= version
        } ?: true

    private object SdkVersion {
        val sdkInt by lazy {
            try {
                val clazz = Class.forName("android.os.Build\$VERSION")
                val sdkIntField = clazz.getField("SDK_INT")
                (sdkIntField.get(null) as? Int)
            } catch (ignored: Throwable) {
                null
            }?.takeIf { it > 0 }
        }
    }
}
