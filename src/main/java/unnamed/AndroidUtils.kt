/*
 * Small Android helpers for opening links and this app's settings page, copying text, asking for
 * permissions, debouncing calls and telling tablets apart. They keep no shared state; each
 * function that debounce returns holds its own pending job.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.github.florent37.runtimepermission.kotlin.askPermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun Fragment.openUrl(url: String) {
    // When no app can view the URI, startActivity throws ActivityNotFoundException.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun Fragment.openLink(url: String) = openUrl(url)

/**
 * Renamed on the JVM because this function and the Fragment.openLink extension would both compile
 * to a static openLink(Fragment, String).
 */
@JvmName("openLinkFrom")
fun openLink(fragment: Fragment, url: String) = fragment.openUrl(url)

fun openAppSettings(context: Context) {
    // The URI has the form package:<this app's package name>, which the settings screen uses to
    // pick the app.
    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
}

/**
 * The text is also used as the clip's label.
 */
fun Context.copyToClipboard(text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(text, text))
}

/**
 * Runs [onGranted] once every permission is granted, asking for the missing ones first.
 */
fun Fragment.askPermissions(permissions: Array<String>, onGranted: () -> Unit) {
    askPermission(*permissions) { onGranted() }
}

/**
 * Each call cancels the pending one, so only the last call within [waitMs] runs.
 */
fun <T> debounce(waitMs: Long, scope: CoroutineScope = MainScope(), action: (T) -> Unit): (T) -> Unit {
    // Shared by every call of the returned function. Example with waitMs 300: calls at 0 ms and
    // 100 ms leave only the second, which runs at 400 ms.
    var pending: Job? = null
    return { value: T ->
        pending?.cancel()
        pending = scope.launch {
            delay(waitMs)
            action(value)
        }
    }
}

class DeviceInfo private constructor(private val context: Context) {
    /**
     * The smallest width does not change with orientation, so the answer stays the same when the
     * device turns; 600 dp or more counts as a tablet.
     */
    fun isTablet(): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    companion object {
        fun from(context: Context) = DeviceInfo(context)
    }
}
